/*
 * Shows the UI for a forced update. UpdateDownloader calls it from a worker thread, and each
 * callback posts its work to the UI thread, where one lazily created progress dialog is reused. On
 * completion it resumes initialization through DynamicHandler.callEnd. An error shows a dialog
 * that finishes the activity, and the cancel button stops the shared downloader and finishes the
 * activity too.
 */
package com.jaldara.sdk.dynamic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.text.format.Formatter;
import android.widget.Toast;

import com.jaldara.sdk.core.callback.MzwInitCallback;

public class DynamicUpdateListener implements UpdateListener{
	
	private Activity mActivity;
	private ProgressDialog mProgressDialog;
	private Dialog mErrorDialog;
	private MzwInitCallback mCallback;
	private ServiceConnection serviceConnection;
	public DynamicUpdateListener(Activity mActivity,MzwInitCallback callback,ServiceConnection serviceConnection) {
		super();
		this.mActivity = mActivity;
		this.mCallback = callback;
		this.serviceConnection = serviceConnection;
	}

	@Override
	public void onStart() {
		mActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				showProgressDialog("...", 0);
			}
		});
	}

	@Override
	public void onProgress(long current_length, long content_length) {
		// The cast to double avoids integer division. Example: 512 of 2048 bytes gives 0.25 × 100
		// = 25.
		final int percent = (int)((double)current_length/content_length*100);
		// The text is formatted on the worker thread; only the final strings are captured for the
		// UI runnable.
		final String progressText = Formatter.formatFileSize(mActivity, current_length);
		final String sizeText = Formatter.formatFileSize(mActivity, content_length);
		mActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				showProgressDialog("("+progressText+"/"+sizeText+")", percent);
			}
		});
	}

	@Override
	public void onError() {
		mActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				showErrorDialog(mActivity);
			}
		});
	}

	@Override
	public void onComplete() {
		mActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				dismissProgress();
				Toast.makeText(mActivity, "更新完成!", Toast.LENGTH_LONG).show();
				// Passes a null path so callEnd does not start a second background download.
				DynamicHandler.callEnd(mActivity, mCallback,null,serviceConnection);
			}
		});
	}
	
	public void showErrorDialog(final Activity activity){
		dismissProgress();
		// Built once and reused. The isShowing check stops repeated errors from stacking dialogs.
		if(mErrorDialog == null){
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage("下载更新出错，请检查网络后重试！");
			builder.setTitle("提示");
			builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					activity.finish();
				}
			});
			mErrorDialog = builder.create();
		}
		if(!mErrorDialog.isShowing()){
			mErrorDialog.show();
		}
		
	}
	
	private void dismissProgress(){
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
	}
	
	private void showProgressDialog(String sizeText,int progress){
		if(mProgressDialog == null){
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setTitle("提示");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setButton("取消更新", new FreshDialogInterface());
			// Only the cancel button can close it; the back key cannot.
			mProgressDialog.setCancelable(false);
		}
		mProgressDialog.setProgress(progress);
		// Progress is a percentage, so the maximum is fixed at 100.
		mProgressDialog.setMax(100);
		mProgressDialog.setMessage("正在下载更新"+sizeText);

		if(!mProgressDialog.isShowing()){
			mProgressDialog.show();
		}
	}
	
	private class FreshDialogInterface implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// stop only sets the flag. The download loop ends at its next check and reports
			// onStop, which does nothing here because this handler has already closed the UI.
			UpdateDownloader.stop();
			dismissProgress();
			Toast.makeText(mActivity, "已取消更新，请进入游戏后继续更新", Toast.LENGTH_LONG).show();
			mActivity.finish();
		}
		
	}

	@Override
	public void onStop() {
		
	}
	
}
