/*
 * Tests the game-apk update that MzwSdkController runs during init. A forced update downloads
 * website and starts the package installer. A declined prompt, a cancelled download, a missing
 * file and a short file install nothing. An MzwAutoUpdateCallBack binder unpacks a transaction
 * into onResult.
 */
package com.jaldara.sdk.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.jaldara.sdk.SdkTestSupport;
import com.jaldara.sdk.common.utils.FileManagerUtils;
import com.jaldara.sdk.core.callback.MzwAutoUpdateCallBack;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class AutoUpdateTest extends SdkTestSupport {

	private File startAutoUpdate(int forced, Object... config) throws Exception {
		// Both flags are set before init so the init flow sees them; the config pairs, such as
		// website, override the example config.
		MzwSdkController.setUPDATE_AUTO(1);
		MzwSdkController.setUPDATE_ISFORCED(forced);
		writeConfig(config);
		initConfig();
		// This is the path InnerController writes to.
		return new File(FileManagerUtils.getAppDownloadPath(activity));
	}

	@Test
	public void forcedAutoUpdateDownloadsGameAndStartsInstaller() throws Exception {
		File apk = startAutoUpdate(1);
		// By default website is the served game.apk, and the toast marks the end of the download.
		runUntil(() -> ShadowToast.showedToast("下载完成，跳转安装！"));
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		// The downloaded file matches the served apk byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(data, "game.apk").toPath()), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void promptCancelStopAndMissingOrShortFileInstallNothing() throws Exception {
		File apk = startAutoUpdate(0);
		click(dialog("游戏有新版本，是否更新？"), DialogInterface.BUTTON_NEGATIVE);
		// Gives any download thread that did start time to create the file.
		Thread.sleep(300);
		assertFalse(apk.exists());

		newGame();
		startAutoUpdate(1, "website", slowFile(8192));
		// The "(4" prefix waits until 4096 of 8192 bytes have arrived; cancel sets the stop flag
		// while the read is blocked.
		click(dialog("下载进度(4"), DialogInterface.BUTTON_NEGATIVE);
		// Releasing the second half lets the blocked read return, so the loop sees the stop and
		// reports onStop.
		release.countDown();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已取消下载，请下次继续下载！", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		// The partial file stays, but it is shorter than the full size.
		assertTrue(apk.length() < 8192);

		newGame();
		startAutoUpdate(1, "website", "missing.apk");
		click(dialog("下载出错，请退出重试！"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		newGame();
		// The short file trips the early-end check, which reports onError just as a missing file
		// does.
		startAutoUpdate(1, "website", shortFile(8192));
		click(dialog("下载出错，请退出重试！"), DialogInterface.BUTTON_POSITIVE);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void callbackReceivesResultThroughItsBinder() throws Exception {
		final Object[] got = new Object[2];
		IBinder binder = new MzwAutoUpdateCallBack() {
			@Override
			public void onResult(int flag, String message) {
				got[0] = flag;
				got[1] = message;
			}
		};
		Parcel request = Parcel.obtain();
		// The binder reads the interface token, then the flag, then the message;
		// FIRST_CALL_TRANSACTION selects onResult.
		request.writeInterfaceToken("com.jaldara.sdk.service.IMzwAutoUpdateCallBack");
		request.writeInt(1);
		request.writeString("更新完成");
		assertTrue(binder.transact(IBinder.FIRST_CALL_TRANSACTION, request, Parcel.obtain(), 0));
		assertArrayEquals(new Object[] {1, "更新完成"}, got);
	}
}
