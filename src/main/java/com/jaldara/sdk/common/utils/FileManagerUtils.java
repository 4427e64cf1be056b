/*
 * Gives the download path for a new game apk: the package name plus ".apk", in the external files
 * directory.
 */
package com.jaldara.sdk.common.utils;

import android.content.Context;

import java.io.File;

public class FileManagerUtils {

	/**
	 * 游戏新版本apk的下载路径.
	 */
	public static String getAppDownloadPath(final Context context) {
		return new File(context.getExternalFilesDir(null), context.getPackageName() + ".apk").getAbsolutePath();
	}
}
