/*
 * Runnable wrapper so an update download can be handed to a thread or executor: run creates a
 * fresh UpdateDownloader for each execution and passes it the stored path, activity and listener,
 * which receives the outcome.
 */
package com.jaldara.sdk.shell.dynamic.command;

import android.app.Activity;

import com.jaldara.sdk.dynamic.UpdateDownloader;
import com.jaldara.sdk.dynamic.UpdateListener;

/**
 * 下载线程，下载更新文件.
 */
public class DownloadCommand implements Runnable {

	private String mUpdatepath;
	private Activity mActivity;
	private UpdateListener mListener;

	public DownloadCommand(final String updatepath, final Activity activity, final UpdateListener listener) {
		this.mActivity = activity;
		this.mUpdatepath = updatepath;
		this.mListener = listener;
	}

	@Override
	public void run() {
		// 下载更新，回调listener.
		new UpdateDownloader().downloadFile(this.mUpdatepath, this.mActivity, this.mListener);
	}
}
