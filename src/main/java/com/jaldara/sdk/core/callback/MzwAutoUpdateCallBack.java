/*
 * Abstract IMzwAutoUpdateCallBack stub; subclasses implement onResult to receive a result flag and
 * message.
 */
package com.jaldara.sdk.core.callback;

import com.jaldara.sdk.service.IMzwAutoUpdateCallBack;

public abstract class MzwAutoUpdateCallBack extends IMzwAutoUpdateCallBack.Stub {

	@Override
	public abstract void onResult(int flag, String message) ;

}
