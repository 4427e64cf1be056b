package com.jaldara.example;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.jaldara.sdk.core.MzwSdkController;
import com.jaldara.sdk.core.callback.MzwInitCallback;
import com.jaldara.sdk.dynamic.DynamicHandler;

/**
 * The example game (the host's part, not the SDK): sets the game auto-update as the README
 * says (-Dexample.updateAuto, -Dexample.updateForced), calls DynamicHandler.initConfig and
 * prints what comes back.
 */
public class ExampleActivity extends Activity {

	public volatile String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MzwSdkController.setUPDATE_AUTO(Integer.getInteger("example.updateAuto", 0));
		MzwSdkController.setUPDATE_ISFORCED(Integer.getInteger("example.updateForced", 0));
		DynamicHandler.initConfig(new MzwInitCallback() {
			@Override
			public void onResult(int code, String message) {
				report("MzwInitCallback.onResult: code=" + code + ", message=" + message);
			}
		}, this, new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				report("onServiceConnected: " + name.getClassName() + ", binder " + service);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				report("onServiceDisconnected: " + name.getClassName());
			}
		});
	}

	private void report(String line) {
		System.out.println("[game] " + line);
		result = line;
	}
}
