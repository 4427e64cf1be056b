/*
 * Fetches the remote init configuration and checks the network type. loadConfig builds the request
 * URL with getURL, reads the whole response as UTF-8 text and hands it to parseConfig. parseConfig
 * fills a DynamicConfig and, through jsonToLocal, also stores the pay_once fields in
 * SharedPreferences. Every failure in loadConfig is printed and turns into a null result.
 */
package com.jaldara.sdk.shell.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jaldara.sdk.dynamic.DynamicConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 初始化.工具
 */
public class HttpUtils {

	/**
	 * 获取当前是否有wifi网络连接
	 * 
	 * @param activity
	 * @return
	 */
	public static boolean isWifiEnable(final Activity activity) {
		// Any exception, including the one raised when there is no active network and
		// getActiveNetworkInfo returns null, ends in false.
		try {
			ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo nInfo = cm.getActiveNetworkInfo();
			if (nInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 通过网络加载配置.
	 * 
	 * @param activity
	 * @return
	 */
	public static DynamicConfig loadConfig(final Activity activity) {
		HttpURLConnection conn = null;
		InputStream ins = null;
		ByteArrayOutputStream os = null;
		try {
			String url = getURL(activity);
			System.out.println("url : " + url);
			conn = (HttpURLConnection) new URL(url).openConnection();
			// getInputStream sends the request; a connection failure or an HTTP error status
			// throws here, and loadConfig then returns null.
			ins = conn.getInputStream();
			byte[] buff = new byte[1024];
			os = new ByteArrayOutputStream();
			int len = 0;
			while ((len = ins.read(buff)) != -1) {
				os.write(buff, 0, len);
			}
			buff = os.toByteArray();
			String json = new String(buff, "UTF-8");
			return parseConfig(json, activity);
		} catch (Throwable e) {
			e.printStackTrace();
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
		return null;
	}

	/**
	 * Every field uses opt lookups, so missing keys give empty strings, force 0 and empty lists
	 * instead of exceptions; only malformed JSON throws. Array entries that are not numbers become
	 * 0, so [3,"x"] in payChannel gives [3, 0].
	 */
	private static DynamicConfig parseConfig(final String json, final Activity activity) throws Throwable {
		DynamicConfig config = new DynamicConfig();
		JSONObject jObj = new JSONObject(json);
		JSONArray array = jObj.optJSONArray("payChannel");
		String updatePath = jObj.optString("updatePath");
		int force = jObj.optInt("force");
		String deviceId = jObj.optString("deviceid");
		// 保存pay_once参数到本地SharedPreferences.
		jsonToLocal(jObj, activity);
		config.setDeviceid(deviceId);
		config.setForce(force);
		config.setUpdatepath(updatePath);
		List<Integer> channels = new ArrayList<Integer>();
		if (array != null) {
			for (int i = 0; i < array.length(); ++i) {
				channels.add(array.optInt(i));
			}
		}
		config.setPayChannel(channels);
		config.setMd5_val(jObj.optString("md5_val"));
		config.setWebsite(jObj.optString("website"));
		JSONArray icons = jObj.optJSONArray("init_icon");
		List<Integer> initIcon = new ArrayList<Integer>();
		if (icons != null) {
			for (int i = 0; i < icons.length(); ++i) {
				initIcon.add(icons.optInt(i));
			}
		}
		config.setInit_icon(initIcon);
		JSONArray externs = jObj.optJSONArray("config_extern");
		List<String> configExtern = new ArrayList<String>();
		if (externs != null) {
			for (int i = 0; i < externs.length(); ++i) {
				configExtern.add(externs.optString(i));
			}
		}
		config.setConfig_extern(configExtern);
		return config;
	}

	/**
	 * 保存pay_once参数到本地SharedPreferences.
	 * 
	 * @param jsonObject
	 * @param activity
	 */
	private static void jsonToLocal(final JSONObject jsonObject, final Activity activity) {
		// Without a pay_once object nothing is written, and any previously stored values stay as
		// they were.
		if (jsonObject.optJSONObject("pay_once") == null) {
			return;
		}
		// Only the title is URL-decoded; originalurl is stored exactly as received.
		String title = URLDecoder.decode(jsonObject.optJSONObject("pay_once").optString("title"));

		String originalurl = jsonObject.optJSONObject("pay_once").optString("originalurl");

		SharedPreferences preferences = activity.getSharedPreferences("pay_once", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("title", title);
		editor.putString("originalurl", originalurl);
		// commit writes synchronously, so the values are saved before parseConfig continues.
		editor.commit();
	}

	/**
	 * 获取初始化请求url.
	 * 
	 * @param activity
	 * @return
	 * @throws Throwable
	 */
	private static String getURL(final Activity activity) throws Throwable {
		HashMap<String, String> generalParams = ParamsUtils.getGeneralParams(activity);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.putAll(generalParams);
		// The jaldara.init.url system property, when set, replaces the built-in endpoint.
		String url = System.getProperty("jaldara.init.url", "https://sdk.gamevendor.example/init_config.php");
		// The key is computed from the URL and the general params before it is added, so it never
		// covers itself.
		String key = ParamsUtils.initGeneralKey(url, params);
		params.put("key", key);
		String paramString = ParamsUtils.encodeParams(params);
		return url + "?" + paramString;
	}

}
