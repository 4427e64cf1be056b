package com.jaldara.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Stand-in for the SDK core plug-in (another program, shipped as olsdk_core or downloaded):
 * a plain service whose onBind returns a Binder.
 */
public class MzwService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return new Binder();
	}
}
