/*
 * Downloads the update into a temp file, then verifies it and copies it to the dest path that
 * DynamicHandler binds the service from. Streaming ends at end of stream, on the static stop flag,
 * or when DynamicHandler.context no longer matches the caller's context. A stopped or superseded
 * download reports onStop. Any failure reports onError. Success copies temp to dest, clears
 * LApkManager and reports onComplete.
 */
package com.jaldara.sdk.dynamic;

import android.content.Context;
import android.util.Log;

import com.jaldara.plugin.manager.LApkManager;
import com.jaldara.sdk.shell.utils.FileMD5;
import com.jaldara.sdk.shell.utils.IOUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

public class UpdateDownloader {
	/**
	 * Static, so one flag is shared by every download and every instance.
	 */
	private static AtomicBoolean stopped = new AtomicBoolean(false);

	public static void stop(){
		stopped.set(true);
	}
	
	public void downloadFile(String updatePath,Context context,UpdateListener updateListener) {
		// Reset at the start so an earlier stop does not abort this download.
		stopped.set(false);
		
		if(updateListener != null){
			updateListener.onStart();
		}
		
		HttpURLConnection conn = null;
		InputStream ins = null;
		FileOutputStream os = null;
		
		String tempPath = IOUtils.getTempPath(context);
		String destPath = IOUtils.getDestPath(context);
		boolean error = false;
		try {
			conn = (HttpURLConnection) new URL(updatePath).openConnection();
			ins = conn.getInputStream();
			// HttpURLConnection returns -1 when the length is unknown. In that case the early-end
			// check below never fires, because current is never below -1.
			long contentLength = conn.getContentLength();
			os = new FileOutputStream(tempPath);
			byte[] buff = new byte[1024];
			int len = 0;
			long current = 0;
			// Context and stop are checked before each read, so no further bytes are read once
			// either changes.
			while(DynamicHandler.context == context && !stopped.get() && (len=ins.read(buff))!=-1){
				os.write(buff,0,len);
				current+=len;
				Log.i("mzw_progress", "len:"+current+",flag:"+stopped.get());
				if(updateListener != null && !stopped.get()){
					updateListener.onProgress(current,contentLength);
				}
			}
			// len is -1 only when the stream really ended, not when the loop was stopped. Example:
			// 900 of 1024 announced bytes throws, which leads to onError.
			if(len == -1 && current < contentLength){
				throw new IOException("download ended early");
			}
		} catch (Throwable e) {
			error = true;
			e.printStackTrace();
		} finally{
			if(os !=null){
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(ins != null){
				try {
					ins.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reported only after both streams are closed in the finally block.
		if(error){
			if(updateListener!=null){
				updateListener.onError();
			}
			return;
		}
		
		try {
			// The temp file is left as is and the dest file is untouched.
			if(stopped.get() || DynamicHandler.context != context){
				if(updateListener != null){
					updateListener.onStop();
				}
				return;
			}
			
			DynamicConfig config = DynamicHandler.dynamicConfig;
			String expectedMd5 = config != null ? config.getMd5_val() : null;
			// Checked only when the config has a non-blank MD5. Both sides are trimmed and
			// compared case-insensitively.
			if(expectedMd5 != null && expectedMd5.trim().length() > 0
					&& !expectedMd5.trim().equalsIgnoreCase(FileMD5.getFileMD5String(tempPath))){
				throw new IOException("md5 mismatch for downloaded file");
			}
			
			// The dest file is overwritten only after the file passes the MD5 check.
			IOUtils.writeToFile(tempPath, destPath);
			LApkManager.clearApk();
			if(updateListener!=null){
				updateListener.onComplete();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			if(updateListener!=null){
				updateListener.onError();
			}
		}
	}
	
}
