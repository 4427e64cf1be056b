/*
 * Runs SDK initialization off the UI thread. initConfig clears the shared config, records the
 * activity, and queues InitConfigCommand, which loads the remote config, pushes its values into
 * MzwSdkController and decides whether to update. A forced update downloads the core file before
 * calling callEnd: directly on Wi-Fi, otherwise after a confirm dialog. An optional update calls
 * callEnd at once and downloads in the background on Wi-Fi only. callEnd makes sure the core file
 * exists and is current, binds the service from it, and triggers the auto-update prompt.
 */
package com.jaldara.sdk.dynamic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.text.TextUtils;
import android.util.Log;

import com.jaldara.plugin.LPluginOpener;
import com.jaldara.sdk.common.utils.MzwSDKManagerUtils;
import com.jaldara.sdk.common.utils.StringManagerUtils;
import com.jaldara.sdk.core.MzwSdkController;
import com.jaldara.sdk.core.callback.MzwInitCallback;
import com.jaldara.sdk.dynamic.command.DownloadCommand;
import com.jaldara.sdk.shell.utils.HttpUtils;
import com.jaldara.sdk.shell.utils.IOUtils;
import com.jaldara.sdk.utils.CallbackCode;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DynamicHandler {
	public static final String TAG = DynamicHandler.class.getSimpleName();

	/**
	 * Null while loading or after a failed load. UpdateDownloader reads it to get the expected
	 * MD5.
	 */
	public static DynamicConfig dynamicConfig;
	/**
	 * UpdateDownloader compares this by identity. Each initConfig replaces it, so a download
	 * started for an earlier activity stops at its next read.
	 */
	public static Context context;
	
	private static ExecutorService executor = Executors.newCachedThreadPool();
	
	public static void initConfig(final MzwInitCallback callback, Activity mActivity,ServiceConnection serviceConnection){
		// Cleared first so a failed load can never leave the previous config for UpdateDownloader
		// to check against.
		dynamicConfig = null;
		context = mActivity; 
		executor.execute(new InitConfigCommand(mActivity, callback,serviceConnection));
	}
	
	private static class InitConfigCommand implements Runnable{

		private Activity mActivity;
		private MzwInitCallback mCallback;
		private ServiceConnection serviceConnection;
		public InitConfigCommand(Activity mActivity,MzwInitCallback mCallback,ServiceConnection serviceConnection) {
			super();
			this.mActivity = mActivity;
			this.mCallback = mCallback;
			this.serviceConnection = serviceConnection;
		}

		@Override
		public void run() {
			try {
				dynamicConfig = HttpUtils.loadConfig(mActivity);
				if(dynamicConfig != null){
					MzwSdkController.setChannels(dynamicConfig.getPayChannel());
					MzwSdkController.setMenus(dynamicConfig.getInit_icon());
					MzwSdkController.setWebsite(dynamicConfig.getWebsite());
					MzwSdkController.setConfig_extern(dynamicConfig.getConfig_extern());
					//1.校验是否需要更新
					final String updatepath = dynamicConfig.getUpdatepath();
					// Updates only when a path exists and either the app key equals "YOUR_APP_KEY"
					// or the app is not in debug mode. For example, a debug build with any other
					// key skips the update and goes straight to callEnd.
					if(!StringManagerUtils.isNull(updatepath) && (MzwSDKManagerUtils.getAppKey(mActivity).equals("YOUR_APP_KEY") || !MzwSDKManagerUtils.isDebug(mActivity))){
						update(dynamicConfig.isForce(),updatepath,mActivity, mCallback,serviceConnection);
					}else{
						callEnd(mActivity, mCallback,null,serviceConnection);
					}
					// Skips the error callback below. An exception thrown from update or callEnd
					// still falls into the catch and reports ERROR.
					return;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			// Reached when the config came back null or any step threw.
			mCallback.onResult(CallbackCode.ERROR, null);
		}
		
	}
	
	private static void update(boolean force,String updatepath, Activity activity,MzwInitCallback callback,ServiceConnection serviceConnection){
		// Passes the path to callEnd so it can download in the background without a listener. A
		// forced update instead uses a listener that shows progress and calls callEnd when the
		// download completes.
		if(!force){
			callEnd(activity, callback,updatepath,serviceConnection);
		}else{
			if(HttpUtils.isWifiEnable(activity)){
				// Runs synchronously on the current pool thread, so initialization waits for the
				// download.
				download(updatepath, activity, new DynamicUpdateListener(activity,callback,serviceConnection));
			}else{
				// update runs on a pool thread, and the dialog must be built on the UI thread.
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						showConfirmDialog(activity, updatepath, new DynamicUpdateListener(activity,callback,serviceConnection));
					}
				});
			}
		}
	}
	
	private static void download(String updatepath,Activity activity,UpdateListener listener){
		new UpdateDownloader().downloadFile(updatepath, activity, listener);
	}
	
	public static void showConfirmDialog(final Activity activity,final String updatepath,final UpdateListener listener){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("有部分内容需要更新，您当前为非WIFI网络，是否确定更新？");
		builder.setTitle("提示");
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// onClick runs on the UI thread, so the blocking download is moved to the pool.
				executor.execute(new DownloadCommand(updatepath, activity, listener));
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Declining finishes the activity, so initialization never reaches callEnd.
					activity.finish();
				}
		});
		// Back or an outside tap cannot dismiss it, so the user has to choose a button.
		builder.setCancelable(false);
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public static void cancelDownload(){
		// Sets the one static flag, so it stops whichever download is currently running.
		UpdateDownloader.stop();
	}
	
	public static void callEnd(final Activity mActivity,final MzwInitCallback callback,final String updatePath,ServiceConnection serviceConnection){
		try {
			/** check core jar */
			String dest = IOUtils.getDestPath(mActivity);
			File file = new File(dest);
			if(!file.exists()){
				// On first run the core file is copied from assets.
				IOUtils.copyCore(mActivity);
			}
			
			int assetsVersion = MzwSDKManagerUtils.getAssetsVersion(mActivity);
			int runningVersion = MzwSDKManagerUtils.getSDKVersion(mActivity);
			Log.i(TAG, "assetsVersion-->"+assetsVersion+";runningVersion-->"+runningVersion);
			// Example: assetsVersion 5 and runningVersion 4 recopies the core. Equal or lower
			// versions keep the existing file.
			if(assetsVersion>runningVersion){
				IOUtils.copyCore(mActivity);
			}
			
			// Binding loads the service from the core file, so it must come after the copies
			// above.
			bindService(mActivity,serviceConnection);
			//自动更新提示
			mActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					if(MzwSdkController.getUPDATE_AUTO() == 1){
						MzwSdkController.getInstance().doUpdateAuto(MzwSdkController.getUPDATE_ISFORCED());
					}
				}
			});
			
			// This background download has a null listener: there is no progress UI and no
			// callEnd, and on success it simply overwrites the core file.
			if(!TextUtils.isEmpty(updatePath) && HttpUtils.isWifiEnable(mActivity)){
				executor.execute(new DownloadCommand(updatePath, mActivity, null));
			}
		} catch (Throwable e) {
			e.printStackTrace();
			// The error path is the only place in this method that reports to the callback.
			callback.onResult(CallbackCode.ERROR, null);
		}
	}
	
	private static void bindService(Activity mActivity,ServiceConnection serviceConnection){
		Intent intent = new Intent();
		// The action and package keep the intent within this app. LPluginOpener is given the core
		// file path and the service class name to bind from.
		intent.setAction("com.jaldara.sdk.service.MzwService");
		intent.setPackage(mActivity.getPackageName());
		
		LPluginOpener.bindService(mActivity, IOUtils.getDestPath(mActivity), 
				"com.jaldara.sdk.service.MzwService", intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
}
