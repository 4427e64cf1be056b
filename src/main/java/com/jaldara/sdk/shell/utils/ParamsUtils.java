/*
 * Builds request parameters and their signing key. getGeneralParams collects the common fields,
 * encodeParams sorts and URL-encodes them into one string, and initGeneralKey hashes the URL path
 * joined to that string with FileMD5.
 */
package com.jaldara.sdk.shell.utils;

import android.app.Activity;
import android.provider.Settings;

import com.jaldara.sdk.common.utils.MzwSDKManagerUtils;

import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求参数工具.
 */
public class ParamsUtils {

	/**
	 * 通用参数: appkey, packagename, versioncode, sdkversion, deviceid.
	 * 
	 * @param activity
	 * @return
	 * @throws Throwable
	 */
	public static HashMap<String, String> getGeneralParams(final Activity activity) throws Throwable {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appkey", MzwSDKManagerUtils.getAppKey(activity));
		params.put("packagename", activity.getPackageName());
		params.put("versioncode", String.valueOf(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode));
		// This becomes "0" when the core jar cannot be read.
		params.put("sdkversion", String.valueOf(MzwSDKManagerUtils.getSDKVersion(activity)));
		params.put("deviceid", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
		return params;
	}

	/**
	 * 按参数名排序, 以UTF-8编码为 name=value&name=value.
	 * 
	 * @param params
	 * @return
	 * @throws Throwable
	 */
	public static String encodeParams(final Map<String, ?> params) throws Throwable {
		StringBuilder sb = new StringBuilder();
		// The TreeMap sorts keys, so the result does not depend on the map's order; a null key
		// throws NullPointerException here, and a null value encodes as "null".
		for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(params).entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// URLEncoder turns a space into "+" and "&" into "%26", so {b=2, a="x y&"} gives
			// "a=x+y%26&b=2".
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
		}
		return sb.toString();
	}

	/**
	 * 请求的校验key: url路径 + "?" + 编码后参数 的MD5.
	 * 
	 * @param url
	 * @param params
	 * @return
	 * @throws Throwable
	 */
	public static String initGeneralKey(final String url, final Map<String, ?> params) throws Throwable {
		return FileMD5.getMD5String(new URL(url).getPath() + "?" + encodeParams(params));
	}
}
