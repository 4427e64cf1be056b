/*
 * Holds the init config and the auto-update flags as static fields, and runs the game-apk update.
 * doUpdateAuto takes DynamicHandler.context as the Activity and downloads website through
 * InnerController. It downloads at once when forced, and otherwise only after the player confirms.
 * All state is static, so getInstance serves only doUpdateAuto.
 */
package com.jaldara.sdk.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.jaldara.sdk.dynamic.AppDownloadListener;
import com.jaldara.sdk.dynamic.DynamicHandler;

import java.util.List;

/**
 * 保存初始化下发的配置, 处理游戏自动更新.
 */
public class MzwSdkController {

	/** 自动更新: 1 开启 */
	private static int UPDATE_AUTO = 0;
	/** 强制更新: 1 开启 */
	private static int UPDATE_ISFORCED = 0;

	/**
	 * These are set by the init flow; InitConfigTest expects them to match the server config, for
	 * example channels [1, 3].
	 */
	private static List<Integer> channels;
	private static List<Integer> menus;
	private static String website;
	private static List<String> config_extern;

	/**
	 * Created lazily under the class lock.
	 */
	private static MzwSdkController instance;

	public static synchronized MzwSdkController getInstance() {
		if (instance == null) {
			instance = new MzwSdkController();
		}
		return instance;
	}

	public static int getUPDATE_AUTO() {
		return UPDATE_AUTO;
	}

	public static void setUPDATE_AUTO(int updateAuto) {
		UPDATE_AUTO = updateAuto;
	}

	public static int getUPDATE_ISFORCED() {
		return UPDATE_ISFORCED;
	}

	public static void setUPDATE_ISFORCED(int updateIsForced) {
		UPDATE_ISFORCED = updateIsForced;
	}

	public static List<Integer> getChannels() {
		return channels;
	}

	public static void setChannels(List<Integer> channels) {
		MzwSdkController.channels = channels;
	}

	public static List<Integer> getMenus() {
		return menus;
	}

	public static void setMenus(List<Integer> menus) {
		MzwSdkController.menus = menus;
	}

	public static String getWebsite() {
		return website;
	}

	public static void setWebsite(String website) {
		MzwSdkController.website = website;
	}

	public static List<String> getConfig_extern() {
		return config_extern;
	}

	public static void setConfig_extern(List<String> config_extern) {
		MzwSdkController.config_extern = config_extern;
	}

	/**
	 * 下载游戏新版本: 强制更新直接下载, 否则先询问玩家.
	 * 
	 * @param isForced
	 */
	public void doUpdateAuto(int isForced) {
		// DynamicHandler.context must be an Activity, or this cast throws ClassCastException.
		final Activity activity = (Activity) DynamicHandler.context;
		// Only 1 counts as forced; any other value shows the prompt.
		if (isForced == 1) {
			// website is read here, so init must already have set it; AppDownloadListener receives
			// the progress.
			InnerController.download(website, activity, new AppDownloadListener(activity));
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("提示");
		builder.setMessage("游戏有新版本，是否更新？");
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// website is read when the button is clicked, not when the dialog was built.
				InnerController.download(website, activity, new AppDownloadListener(activity));
			}
		});
		// Cancel only closes the dialog; nothing is downloaded and nothing is scheduled for later.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Building and showing a dialog needs the UI thread, so callers must run this method
		// there.
		builder.create().show();
	}
}
