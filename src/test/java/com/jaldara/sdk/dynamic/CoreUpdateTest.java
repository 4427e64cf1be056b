/*
 * Tests core-file updates offered by the init config through force, updatePath and md5_val. On
 * Wi-Fi, a forced update downloads, checks and installs the core before binding; off Wi-Fi it asks
 * first. An optional update binds first and downloads only on Wi-Fi. A wrong md5, a short
 * download, a superseded download and a cancel all leave the installed core unchanged.
 */
package com.jaldara.sdk.dynamic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.jaldara.sdk.SdkTestSupport;
import com.jaldara.sdk.common.utils.MzwSDKManagerUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class CoreUpdateTest extends SdkTestSupport {

	private byte[] offerUpdate(int force) throws Exception {
		// updatePath names a file in the data folder, which the config server serves.
		writeConfig("force", force, "updatePath", "olsdk_core");
		// Version 3 is newer than the assets core, so installing it shows through getSDKVersion.
		return Files.readAllBytes(writeCore(new File(data, "olsdk_core"), 3).toPath());
	}

	@Test
	public void forcedUpdateOnWifiDownloadsCheckedCoreThenBinds() throws Exception {
		byte[] served = offerUpdate(1);
		wifi();
		initConfig();
		runUntil(() -> bound != null);
		// Binding happens only after the new core is in place, so dest already holds the served
		// bytes.
		assertArrayEquals(served, Files.readAllBytes(dest().toPath()));
		assertEquals("更新完成!", ShadowToast.getTextOfLatestToast());
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(String.valueOf(shadowOf(progress).getMessage()).startsWith("正在下载更新("));
		// The progress dialog's positive button is its cancel button.
		assertEquals("取消更新", progress.getButton(DialogInterface.BUTTON_POSITIVE).getText());
	}

	@Test
	public void optionalUpdateBindsFirstThenDownloadsOnWifiOnly() throws Exception {
		offerUpdate(0);
		initConfig();
		runUntil(() -> bound != null);
		// Off Wi-Fi an optional update is not downloaded, so the core stays at the assets version
		// 2.
		Thread.sleep(300);
		assertEquals(2, MzwSDKManagerUtils.getSDKVersion(activity));

		newGame();
		wifi();
		initConfig();
		// On Wi-Fi the download runs after binding, so the test waits for both.
		runUntil(() -> bound != null && MzwSDKManagerUtils.getSDKVersion(activity) == 3);
	}

	@Test
	public void confirmOffWifiCancelFinishesAndUpdateDownloads() throws Exception {
		byte[] served = offerUpdate(1);
		initConfig();
		AlertDialog confirm = dialog("有部分内容需要更新，您当前为非WIFI网络，是否确定更新？");
		assertEquals("提示", shadowOf(confirm).getTitle());
		click(confirm, DialogInterface.BUTTON_NEGATIVE);
		// Declining finishes the activity without copying any core.
		assertTrue(activity.isFinishing());
		assertFalse(dest().exists());

		newGame();
		initConfig();
		click(dialog("有部分内容需要更新"), DialogInterface.BUTTON_POSITIVE);
		runUntil(() -> bound != null);
		assertArrayEquals(served, Files.readAllBytes(dest().toPath()));
	}

	@Test
	public void md5MismatchShowsErrorAndKeepsCore() throws Exception {
		offerUpdate(1);
		// force and updatePath are repeated because every writeConfig call starts from the example
		// file; this md5_val matches no file.
		writeConfig("force", 1, "updatePath", "olsdk_core", "md5_val", "0123456789abcdef0123456789abcdef");
		byte[] core = Files.readAllBytes(writeCore(dest(), 1).toPath());
		wifi();
		initConfig();
		AlertDialog error = dialog("下载更新出错，请检查网络后重试！");
		click(error, DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		assertArrayEquals(core, Files.readAllBytes(dest().toPath()));
		// A failed check never binds the service.
		assertNull(bound);
	}

	@Test
	public void shortOrSupersededDownloadKeepsCore() throws Exception {
		// shortFile sends half of the 8192 bytes it announces.
		writeConfig("force", 1, "updatePath", shortFile(8192));
		byte[] core = Files.readAllBytes(writeCore(dest(), 3).toPath());
		wifi();
		initConfig();
		click(dialog("下载更新出错，请检查网络后重试！"), DialogInterface.BUTTON_POSITIVE);
		assertArrayEquals(core, Files.readAllBytes(dest().toPath()));

		writeConfig("force", 1, "updatePath", slowFile(8192));
		newGame();
		initConfig();
		// Waits until half the slow file has arrived, then leaves that download blocked.
		dialog("正在下载更新(4");
		// The next launch gets the example config, which has no updatePath, and binds with no
		// update.
		writeConfig();
		newGame();
		initConfig();
		runUntil(() -> bound != null);
		// Releasing lets the first download finish after the newer launch; the installed core must
		// still be the version 3 written above.
		release.countDown();
		Thread.sleep(500);
		assertArrayEquals(core, Files.readAllBytes(dest().toPath()));
	}

	@Test
	public void cancelStopsDownloadAndKeepsCore() throws Exception {
		writeConfig("force", 1, "updatePath", slowFile(8192));
		byte[] core = Files.readAllBytes(writeCore(dest(), 1).toPath());
		wifi();
		initConfig();
		// Cancel is the positive button; pressed while the read blocks, it stops the download once
		// data arrives.
		click(dialog("正在下载更新(4"), DialogInterface.BUTTON_POSITIVE);
		release.countDown();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已取消更新，请进入游戏后继续更新", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		assertArrayEquals(core, Files.readAllBytes(dest().toPath()));
		// Cancelling finishes the activity without binding.
		assertNull(bound);
	}
}
