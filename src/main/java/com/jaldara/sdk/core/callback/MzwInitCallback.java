/*
 * Receives the init result; tests expect CallbackCode.ERROR with a null message on failure, and no
 * call on success.
 */
package com.jaldara.sdk.core.callback;

/**
 * 初始化回调, code 为 CallbackCode 的值.
 */
public interface MzwInitCallback {

	void onResult(int code, String message);
}
