/*
 * Tests core-file setup and plug-in opening. The first init copies the assets core to
 * IOUtils.getDestPath and binds MzwService on the main thread. An older core is replaced while a
 * newer one is kept. checkLocalRaw accepts the installed file or a temp file that matches the md5,
 * and a missing file or a non-Service class fails to open.
 */
package com.jaldara.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import com.jaldara.plugin.exception.NotFoundPluginException;
import com.jaldara.plugin.exception.PluginCreateFailedException;
import com.jaldara.sdk.SdkTestSupport;
import com.jaldara.sdk.common.utils.MzwSDKManagerUtils;
import com.jaldara.sdk.dynamic.DynamicHandler;
import com.jaldara.sdk.shell.utils.IOUtils;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class CorePluginTest extends SdkTestSupport {

	@Test
	public void firstStartCopiesAssetsCoreAndBindsOnMainThread() throws Exception {
		assertFalse(dest().exists());
		writeConfig();
		initConfig();
		// Binding is posted to the main looper, so the test idles it until the connection fires.
		runUntil(() -> bound != null);
		assertEquals("com.jaldara.sdk.service.MzwService", bound.getClassName());
		assertSame(Looper.getMainLooper().getThread(), boundOn);
		assertArrayEquals(Files.readAllBytes(new File("target/example/assets/olsdk_core").toPath()), Files.readAllBytes(dest().toPath()));
	}

	@Test
	public void olderCoreIsReplacedByAssetsAndNewerKept() throws Exception {
		writeCore(dest(), 1);
		DynamicHandler.callEnd(activity, callback, null, connection);
		// Version 1 gives way to the assets core, which the test expects to carry version 2;
		// version 3 is newer and stays.
		assertEquals(2, MzwSDKManagerUtils.getSDKVersion(activity));
		writeCore(dest(), 3);
		DynamicHandler.callEnd(activity, callback, null, connection);
		assertEquals(3, MzwSDKManagerUtils.getSDKVersion(activity));
	}

	@Test
	public void checkLocalRawAcceptsDestOrMatchingTemp() throws Exception {
		writeCore(dest(), 1);
		File temp = writeCore(new File(IOUtils.getTempPath(activity)), 3);
		assertTrue(IOUtils.checkLocalRaw(activity, md5(dest())));
		// A digest that matches neither file is refused.
		assertFalse(IOUtils.checkLocalRaw(activity, "0123456789abcdef0123456789abcdef"));
		assertTrue(IOUtils.checkLocalRaw(activity, md5(temp)));
		// Accepting the temp file copies its bytes over the installed core.
		assertArrayEquals(Files.readAllBytes(temp.toPath()), Files.readAllBytes(dest().toPath()));
	}

	@Test
	public void missingFileAndNonServiceClassFailToOpen() throws Exception {
		final String path = dest().getPath();
		NotFoundPluginException notFound = assertThrows(NotFoundPluginException.class,
				() -> LPluginOpener.bindService(activity, path, "com.jaldara.sdk.service.MzwService", new Intent(), connection, 0));
		assertTrue(notFound.getMessage().contains(path));
		writeCore(dest(), 1);
		// The file exists and String loads through the parent loader, so the failure comes from
		// the cast to Service.
		assertThrows(PluginCreateFailedException.class,
				() -> LPluginOpener.bindService(activity, path, "java.lang.String", new Intent(), connection, 0));
	}
}
