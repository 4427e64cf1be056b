/*
 * Reads facts about the host app: the MZW_APPKEY meta-data, the debuggable flag, and the
 * Implementation-Version of the core jar. That version is read either from the copy built into
 * assets or from the copy in use at IOUtils.getDestPath.
 */
package com.jaldara.sdk.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.jaldara.sdk.shell.utils.IOUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.jar.JarInputStream;

public class MzwSDKManagerUtils {

	/**
	 * 游戏在manifest的meta-data中配置的MZW_APPKEY.
	 */
	public static String getAppKey(final Context context) throws Throwable {
		return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("MZW_APPKEY");
	}

	public static boolean isDebug(final Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * 内置核心文件的版本.
	 */
	public static int getAssetsVersion(final Context context) {
		try {
			// Any failure to open or parse, including a missing asset, gives 0, so 0 means there
			// is no readable version.
			return getVersion(IOUtils.openCore(context));
		} catch (Throwable e) {
			return 0;
		}
	}

	/**
	 * 正在使用的核心文件的版本.
	 */
	public static int getSDKVersion(final Context context) {
		try {
			// A missing or unreadable installed core also gives 0.
			return getVersion(new FileInputStream(IOUtils.getDestPath(context)));
		} catch (Throwable e) {
			return 0;
		}
	}

	/**
	 * 核心文件(jar)的manifest中的Implementation-Version, 没有则为0.
	 */
	private static int getVersion(final InputStream ins) throws Throwable {
		JarInputStream jar = new JarInputStream(ins);
		try {
			// Throws when the manifest or the attribute is absent or not an integer, and the
			// callers turn that into 0; "3 " trims to 3.
			return Integer.parseInt(jar.getManifest().getMainAttributes().getValue("Implementation-Version").trim());
		} finally {
			jar.close();
		}
	}
}
