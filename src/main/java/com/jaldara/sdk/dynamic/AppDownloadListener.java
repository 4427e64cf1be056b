/*
 * Shows an app package download's progress in dialogs on the given activity, then opens the
 * downloaded file for install when it completes. Every callback except onStop posts its work
 * through runOnUiThread, so the dialog fields are only touched there. One progress dialog is
 * reused across updates. Its cancel button stops the download through InnerController and finishes
 * the activity, and the error dialog's confirm button also finishes it.
 */
package com.jaldara.sdk.dynamic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.format.Formatter;
import android.widget.Toast;

import com.jaldara.sdk.common.utils.FileManagerUtils;
import com.jaldara.sdk.core.InnerController;

import java.io.File;

/**
 * 内部下载监听器
 * 
 */
public class AppDownloadListener implements UpdateListener{

	//进度对话框
	private ProgressDialog updateProgressDialog;

	//错误对话框
	private Dialog updateErrorDialog;
	
	private Activity mainActivity;
	
	public AppDownloadListener(Activity mainActivity){
		this.mainActivity = mainActivity;
	}
	
	
	/**
	 * Reuses the cached dialog if present but resets its title, style, message, progress and
	 * button on each call. It shows the dialog only when it is not already visible, so repeated
	 * progress updates don't stack dialogs.
	 */
	private void showProgressDialog(String message, int progress){
		if(updateProgressDialog == null){
			updateProgressDialog = new ProgressDialog(mainActivity);
		}
		updateProgressDialog.setTitle("下载进度");
		updateProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		updateProgressDialog.setIndeterminate(false);
		updateProgressDialog.setCancelable(false);
		updateProgressDialog.setMessage(message);
		updateProgressDialog.setProgress(progress);
		updateProgressDialog.setMax(100);
		updateProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE , "取消下载", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				InnerController.stop();
				dismissProgressDialog();
				Toast.makeText(mainActivity, "已取消下载，请下次继续下载！", Toast.LENGTH_SHORT).show();
				mainActivity.finish();
			}
		});
		if (!updateProgressDialog.isShowing()){
			updateProgressDialog.show();
		}
	}
	
	private void dismissProgressDialog(){ 
		if (updateProgressDialog != null&&updateProgressDialog.isShowing()){
			updateProgressDialog.dismiss();
			// Clearing the field makes the next showProgressDialog build a new dialog; a dialog
			// that exists but isn't showing is kept.
			updateProgressDialog = null;
		}
	}
	
	private void showErrorDialog(){
		dismissProgressDialog();
		// Builds and shows the dialog only while the field is still null; nothing here clears the
		// field again.
		if (updateErrorDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
			builder.setTitle("错误提示");
			builder.setMessage("下载出错，请退出重试！");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					mainActivity.finish();
				}
			});
			updateErrorDialog = builder.create();
			if(!updateErrorDialog.isShowing()){
				updateErrorDialog.show();
			}
		}	
	}
	
	
	@Override
	public void onStart() {
		mainActivity.runOnUiThread(new Runnable () {
			public void run() {
				showProgressDialog("准备下载...", 0);
			}
		});
	}

	@Override
	public void onProgress(long progress, long max) {
		// Divides as double before scaling so the fraction is not lost to integer division; for
		// example, 512 of 2048 bytes gives 0.25 * 100 = 25.
		final int percent = (int) (progress / (double) max * 100);
		final String progressText = Formatter.formatFileSize(mainActivity, progress);
		final String sizeText = Formatter.formatFileSize(mainActivity, max);
		mainActivity.runOnUiThread(new Runnable () {
			public void run() {
				showProgressDialog("下载进度(" + progressText + "/" + sizeText + ")", percent);
			}
		});
	}

	@Override
	public void onError() {
		mainActivity.runOnUiThread(new Runnable () {
			public void run() {
				showErrorDialog();
			}
		});
	}

	@Override
	public void onComplete() {
		mainActivity.runOnUiThread(new Runnable () {
			public void run() {
				dismissProgressDialog();
				Toast.makeText(mainActivity, "下载完成，跳转安装！", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Points at the SDK download path with the APK MIME type so an installer for that
				// type can open it.
				intent.setDataAndType(Uri.fromFile(new File(FileManagerUtils.getAppDownloadPath(mainActivity))), "application/vnd.android.package-archive");
				mainActivity.startActivity(intent);
			}
		});
	}

	@Override
	public void onStop() {
		//不处理
	}
}
