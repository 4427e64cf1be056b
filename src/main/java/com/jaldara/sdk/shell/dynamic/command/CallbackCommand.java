/*
 * Runnable that initializes a core class reached only by name through the activity's class loader,
 * then reports to the callback. run invokes that class's static init with the activity, the
 * factory's orientation and the config's channels. Whether or not that succeeds, onResult follows
 * with the stored code and null.
 */
package com.jaldara.sdk.shell.dynamic.command;

import android.app.Activity;

import com.jaldara.sdk.login.MzwApiCallback;
import com.jaldara.sdk.login.MzwApiFactory;
import com.jaldara.sdk.shell.dynamic.DynamicConfig;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 通过反射初始化核心SDK，然后回调结果.
 */
public class CallbackCommand implements Runnable {

	private MzwApiCallback mCallback;
	private Activity mActivity;
	private int mCode;
	private DynamicConfig mConfig;

	public CallbackCommand(final MzwApiCallback callback, final Activity activity, final DynamicConfig config, final int code) {
		this.mCallback = callback;
		this.mCode = code;
		this.mConfig = config;
		this.mActivity = activity;

	}

	@Override
	public void run() {
		try {
			Class clz = this.mActivity.getClassLoader().loadClass("com.jaldara.sdk.core.MzwSDKController");
			Method method = clz.getMethod("init", Activity.class, Integer.TYPE, List.class);
			// The target is null because init is invoked as a static method.
			method.invoke(null, this.mActivity, MzwApiFactory.getInstance().getOrientation(), this.mConfig.getChannels());
		} catch (Throwable e) {
			e.printStackTrace();
		}
		this.mCallback.onResult(this.mCode, null);
	}
}
