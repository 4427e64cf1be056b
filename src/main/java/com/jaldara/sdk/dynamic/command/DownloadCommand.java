/*
 * Packages one update download as a Runnable: the constructor stores the path, activity and
 * listener, and run passes them to a new UpdateDownloader's downloadFile.
 */
package com.jaldara.sdk.dynamic.command;

import android.app.Activity;

import com.jaldara.sdk.dynamic.UpdateDownloader;
import com.jaldara.sdk.dynamic.UpdateListener;

public class DownloadCommand implements Runnable {

    private Activity mActivity;
    private String mUpdatepath;
    private UpdateListener mListener;

    public DownloadCommand(String updatepath, Activity activity, UpdateListener listener) {
        this.mActivity = activity;
        mUpdatepath = updatepath;
        this.mListener = listener;
    }

    @Override
    public void run() {
        // Each run builds a fresh UpdateDownloader, so no downloader instance is shared between
        // runs.
        new UpdateDownloader().downloadFile(mUpdatepath, mActivity, mListener);
    }

}
