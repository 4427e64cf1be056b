/*
 * Streams a URL to the game-apk download path on a new thread and reports through an
 * UpdateListener. A shared volatile flag, set by stop(), ends the read loop. Each run calls
 * onStart, then ends in exactly one of onError, onStop or onComplete, all on that worker thread.
 */
package com.jaldara.sdk.core;

import android.app.Activity;

import com.jaldara.sdk.common.utils.FileManagerUtils;
import com.jaldara.sdk.dynamic.UpdateListener;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 游戏新版本apk的下载.
 */
public class InnerController {

	/**
	 * The flag is static, so stop() affects whichever download is running; download() clears it at
	 * start, so a stop() made before the call is forgotten.
	 */
	private static volatile boolean stopped = false;

	/**
	 * 停止正在进行的下载.
	 */
	public static void stop() {
		stopped = true;
	}

	/**
	 * 在后台线程下载url到FileManagerUtils.getAppDownloadPath, 回调listener.
	 * 
	 * @param url
	 * @param activity
	 * @param listener
	 */
	public static void download(final String url, final Activity activity, final UpdateListener listener) {
		stopped = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				InputStream ins = null;
				OutputStream os = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					ins = conn.getInputStream();
					// This is -1 when the server sends no length.
					long max = conn.getContentLength();
					os = new FileOutputStream(FileManagerUtils.getAppDownloadPath(activity));
					byte[] buff = new byte[1024];
					int len = 0;
					long current = 0;
					// The flag is checked before each read, so a stop during a blocked read only
					// takes effect once that read returns.
					while (!stopped && (len = ins.read(buff)) != -1) {
						os.write(buff, 0, len);
						current += len;
						listener.onProgress(current, max);
					}
					// len is -1 only when the stream ended, not when the loop stopped. With 8192
					// bytes announced and 4096 received, 4096 < 8192 gives an error; with an
					// unknown length, max is -1 and this check never trips.
					if (len == -1 && current < max) {
						throw new IOException("download ended early");
					}
				} catch (Throwable e) {
					e.printStackTrace();
					listener.onError();
					return;
				} finally {
					try {
						if (os != null) {
							os.close();
						}
						if (ins != null) {
							ins.close();
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
				// A stopped download leaves the partial file in place.
				if (stopped) {
					listener.onStop();
				} else {
					listener.onComplete();
				}
			}
		}).start();
	}
}
