/*
 * Computes the MD5 of a file's bytes or of a string's UTF-8 bytes, as 32 lowercase hex digits.
 */
package com.jaldara.sdk.shell.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5工具, 结果为小写十六进制.
 */
public class FileMD5 {

	public static String getFileMD5String(final String path) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(path);
		try {
			// Reading in 4096-byte chunks never holds the whole file in memory; the stream is
			// closed even when a read fails.
			byte[] buff = new byte[4096];
			int len;
			while((len = in.read(buff)) != -1){
				digest.update(buff, 0, len);
			}
		} finally {
			in.close();
		}
		return toHex(digest.digest());
	}

	public static String getMD5String(final String str) throws Exception {
		return toHex(MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8")));
	}

	private static String toHex(final byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for(byte b : bytes){
			// Masking with 0xff keeps negative bytes at two digits: byte -1 becomes 255 and prints
			// "ff", and %02x pads 5 to "05".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
