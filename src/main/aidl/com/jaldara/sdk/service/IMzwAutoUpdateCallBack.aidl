package com.jaldara.sdk.service;

interface IMzwAutoUpdateCallBack {
	void onResult(int flag, String message);
}
