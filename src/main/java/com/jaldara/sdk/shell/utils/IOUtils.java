/*
 * File helpers for the core package kept under files/mzwres/updates: temp.patch receives
 * downloads, mzw.jar is the active copy and dexes is a load directory. copyCore seeds mzw.jar from
 * the bundled asset or raw resource. checkLocalRaw validates mzw.jar or temp.patch against an
 * expected MD5 and promotes a matching temp.patch to mzw.jar. Every copy goes through in2out,
 * which closes both streams itself.
 */
package com.jaldara.sdk.shell.utils;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * IO工具.
 */
public class IOUtils {

	/**
	 * 从输入流写到输出流.
	 * 
	 * @param ins
	 * @param os
	 */
	public static void in2out(final InputStream ins, final OutputStream os) throws IOException {
		// Both streams are closed in finally even when reading fails, so callers such as
		// writeToFile never close the output themselves.
		try {
			byte[] buff = new byte[1024];
			int len = 0;
			while ((len = ins.read(buff)) != -1) {
				os.write(buff, 0, len);
			}
		} catch (Throwable e) {
			throw e;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 写入文件.
	 * 
	 * @param src
	 * @param dest
	 * @throws Throwable
	 */
	public static void writeToFile(final String src, final String dest) throws Throwable {
		InputStream ins = null;
		FileOutputStream os = null;
		try {
			ins = new FileInputStream(src);
			File outFile = new File(dest);
			File dir = outFile.getParentFile();
			// Missing parent directories are created, and FileOutputStream replaces any existing
			// file at dest.
			if (!dir.exists()) {
				dir.mkdirs();
			}
			os = new FileOutputStream(dest);
			in2out(ins, os);
		} catch (Throwable e) {
			// Only the input needs closing here; if in2out has already run, it has closed both
			// streams.
			if (ins != null) {
				ins.close();
			}
			throw e;
		}
	}

	/**
	 * 拷贝核心文件到应用私有目录.
	 * 
	 * @param activity
	 */
	public static void copyCore(final Activity activity) {
		InputStream ins = null;
		FileOutputStream os = null;
		try {
			ins = openCore(activity);
			String dest = getDestPath(activity);
			File file = new File(dest);
			File dir = file.getParentFile();
			if (!dir.exists()) {
				dir.mkdirs();
			}
			os = new FileOutputStream(dest);
			in2out(ins, os);
		} catch (Throwable e) {
			// Failures are printed and not rethrown, so copyCore gives callers no signal of
			// success.
			e.printStackTrace();
			if (ins != null) {
				try {
					ins.close();
				} catch (IOException ex) {
				}
			}
		}
	}

	/**
	 * 打开内置的核心文件: assets中的olsdk_core, 没有则用raw资源.
	 * 
	 * @param context
	 * @return
	 * @throws Throwable
	 */
	public static InputStream openCore(final Context context) throws Throwable {
		try {
			return context.getAssets().open("olsdk_core");
		} catch (Throwable e) {
			// This is the fallback when the asset is absent: the raw resource is looked up by
			// name. If it is missing too, getIdentifier gives 0 and openRawResource throws to the
			// caller.
			int id = context.getResources().getIdentifier("olsdk_core", "raw", context.getPackageName());
			return context.getResources().openRawResource(id);
		}
	}

	public static String getTempPath(final Context context) {
		// mkdirs on the temp path creates it as a directory, which also creates the updates
		// directory the returned file lives in.
		File fakeFile = new File(context.getFilesDir().getAbsolutePath() + "/mzwres/updates/temp");
		if (!fakeFile.getParentFile().exists()) {
			fakeFile.mkdirs();
		}
		return context.getFilesDir().getAbsolutePath() + "/mzwres/updates/temp.patch";
	}

	public static String getDestPath(final Context context) {
		File fakeFile = new File(context.getFilesDir().getAbsolutePath() + "/mzwres/updates/temp");
		if (!fakeFile.getParentFile().exists()) {
			fakeFile.mkdirs();
		}
		return context.getFilesDir().getAbsolutePath() + "/mzwres/updates/mzw.jar";
	}

	public static String getLoadPath(final Context context) {
		File fakeFile = new File(context.getFilesDir().getAbsolutePath() + "/mzwres/updates/temp");
		if (!fakeFile.getParentFile().exists()) {
			fakeFile.mkdirs();
		}
		return context.getFilesDir().getAbsolutePath() + "/mzwres/updates/dexes";
	}

	/**
	 * 检测已经内置的或已经下载的raw是否合法.
	 * 
	 * @param context
	 * @param md5
	 * @return
	 */
	public static boolean checkLocalRaw(final Context context, final String md5) {
		String destMD5 = "";
		String tempMD5 = "";
		if (new File(getDestPath(context)).exists()) {
			try {
				destMD5 = FileMD5.getFileMD5String(getDestPath(context));
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		// mzw.jar is checked first; temp.patch is consulted only if mzw.jar does not match.
		if (destMD5.equals(md5)) {
			return true;
		}
		if (new File(getTempPath(context)).exists()) {
			try {
				tempMD5 = FileMD5.getFileMD5String(getTempPath(context));
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		// A matching download is copied over mzw.jar; if that copy fails, the method falls through
		// to false.
		if (tempMD5.equals(md5)) {
			try {
				writeToFile(getTempPath(context), getDestPath(context));
				return true;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return false;
	}
}
