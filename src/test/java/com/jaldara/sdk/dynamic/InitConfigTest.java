/*
 * Tests the init request. A good config reaches DynamicHandler.dynamicConfig, MzwSdkController's
 * static fields and the pay_once preferences before binding, with no callback. The signing key is
 * checked against a worked example. A tampered request, an updates folder that cannot take the
 * core, and a stopped server each end in CallbackCode.ERROR.
 */
package com.jaldara.sdk.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;

import com.jaldara.sdk.SdkTestSupport;
import com.jaldara.sdk.core.MzwSdkController;
import com.jaldara.sdk.shell.utils.ParamsUtils;
import com.jaldara.sdk.utils.CallbackCode;

import org.junit.Test;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;

public class InitConfigTest extends SdkTestSupport {

	@Test
	public void configReachesHandlerControllerAndPreferencesThenBinds() throws Exception {
		writeConfig();
		initConfig();
		runUntil(() -> bound != null);
		DynamicConfig config = DynamicHandler.dynamicConfig;
		assertEquals(Arrays.asList(1, 3), config.getPayChannel());
		assertEquals(Arrays.asList(101, 102), config.getInit_icon());
		assertEquals(server.url() + "game.apk", config.getWebsite());
		assertEquals(Arrays.asList("bbs", "gift"), config.getConfig_extern());
		assertEquals(Arrays.asList(1, 3), MzwSdkController.getChannels());
		assertEquals(Arrays.asList(101, 102), MzwSdkController.getMenus());
		assertEquals(server.url() + "game.apk", MzwSdkController.getWebsite());
		assertEquals(Arrays.asList("bbs", "gift"), MzwSdkController.getConfig_extern());
		SharedPreferences payOnce = activity.getSharedPreferences("pay_once", 0);
		assertEquals("首充礼包", payOnce.getString("title", null));
		assertEquals("http://pay.gamevendor.example/once", payOnce.getString("originalurl", null));
		// A successful init never calls the callback.
		assertNull(code);
	}

	@Test
	public void keySignsPathAndSortedEncodedParams() throws Throwable {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("b", "2");
		params.put("a", "x y&");
		// Keys are sorted (a before b), a space becomes "+", "&" becomes "%26", and only the URL
		// path is kept.
		String signed = "/init_config.php?a=x+y%26&b=2";
		assertEquals(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8")))),
				ParamsUtils.initGeneralKey("http://h:1/init_config.php", params));
	}

	@Test
	public void tamperedKeyUncopiedCoreAndServerDownEndInError() throws Exception {
		writeConfig();
		// Redirects the signed request to the real server with versioncode changed from 1 to 2, so
		// the key no longer matches the parameters.
		String tamper = local(exchange -> {
			exchange.getResponseHeaders().add("Location", server.url() + "init_config.php?"
					+ exchange.getRequestURI().getRawQuery().replace("versioncode=1", "versioncode=2"));
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		System.setProperty("jaldara.init.url", tamper + "init_config.php");
		assertInitFails();

		System.setProperty("jaldara.init.url", server.url() + "init_config.php");
		// After its temp file is deleted, the updates folder is replaced by a plain file of the
		// same name, so the core cannot be copied.
		File updates = dest().getParentFile();
		new File(updates, "temp").delete();
		updates.delete();
		updates.createNewFile();
		assertInitFails();

		// With the server down, the init request itself fails.
		server.stop();
		assertInitFails();
	}

	/**
	 * Each attempt is a fresh launch; failure must give ERROR, a null message and no bound
	 * service.
	 */
	private void assertInitFails() throws Exception {
		newGame();
		initConfig();
		runUntil(() -> code != null);
		assertEquals(CallbackCode.ERROR, (int) code);
		assertNull(message);
		assertNull(bound);
	}
}
