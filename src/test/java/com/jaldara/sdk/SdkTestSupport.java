/*
 * Base for the Robolectric tests. Each test gets a fresh temporary data folder holding game.apk
 * and the config, a ConfigServer serving that folder on a free port, the init URL property pointed
 * at it, and a new Activity. Callbacks store their results in volatile fields, which tests poll
 * with runUntil while the main looper is idled. Helpers write configs and core jars, report Wi-Fi,
 * find and click dialogs, and serve slow or short files from extra local servers.
 */
package com.jaldara.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Looper;

import com.jaldara.sdk.core.MzwSdkController;
import com.jaldara.sdk.core.callback.MzwInitCallback;
import com.jaldara.sdk.dynamic.DynamicHandler;
import com.jaldara.sdk.shell.utils.IOUtils;
import com.jaldara.stubs.ConfigServer;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/** The example game's app under Robolectric, with the stand-in config server on a temp data folder. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestSupport {
	/**
	 * The data folder is deleted after each test, so served files never carry over.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected File data;
	protected ConfigServer server;
	protected Activity activity;
	/**
	 * These fields are written on other threads and read by runUntil's polling, hence volatile.
	 */
	protected volatile Integer code;
	protected volatile String message;
	protected volatile ComponentName bound;
	protected volatile Thread boundOn;

	/**
	 * Count 1, shared by every slowFile server in the test; one countDown lets all of them send
	 * their second half.
	 */
	protected final CountDownLatch release = new CountDownLatch(1);

	protected final MzwInitCallback callback = new MzwInitCallback() {
		public void onResult(int c, String m) {
			// message is written before code, so a test that sees code set also sees this message.
			message = m;
			code = c;
		}
	};
	protected final ServiceConnection connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			boundOn = Thread.currentThread();
			// bound is set last, so boundOn is already visible when a test sees bound.
			bound = name;
		}

		public void onServiceDisconnected(ComponentName name) {
		}
	};

	@Before
	public void startServer() throws Exception {
		data = folder.newFolder();
		Files.copy(new File("stubs/example/data/game.apk").toPath(), new File(data, "game.apk").toPath());
		// Port 0 lets the system choose a free port; server.url() gives the base URL.
		server = new ConfigServer(0, data);
		// InitConfigTest changes this property to send init to another server, so init requests
		// follow it.
		System.setProperty("jaldara.init.url", server.url() + "init_config.php");
		// UPDATE_AUTO is static and AutoUpdateTest sets it to 1, so it is reset here to keep other
		// tests from starting an app download.
		MzwSdkController.setUPDATE_AUTO(0);
		newGame();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Called again inside a test to simulate a fresh launch; clearing code and bound makes the
	 * next wait see only new results.
	 */
	protected void newGame() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		code = null;
		bound = null;
	}

	/** The example's config, with the given names set (null removes). */
	protected void writeConfig(Object... nameValues) throws Exception {
		JSONObject config = new JSONObject(new String(Files.readAllBytes(new File("stubs/example/data/example_app_key.json").toPath()), "UTF-8"));
		for (int i = 0; i < nameValues.length; i += 2) {
			// Pairs are a name then a value, as in ("force", 1, "updatePath", "olsdk_core").
			// putOpt ignores a null value, so the name is then removed outright. Each call starts
			// again from the example file, so writeConfig() with no arguments restores it.
			config.putOpt((String) nameValues[i], nameValues[i + 1]);
			if (nameValues[i + 1] == null) {
				config.remove((String) nameValues[i]);
			}
		}
		Files.write(new File(data, "example_app_key.json").toPath(), config.toString().getBytes("UTF-8"));
	}

	protected void initConfig() {
		DynamicHandler.initConfig(callback, activity, connection);
	}

	protected static File writeCore(File file, int version) throws Exception {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, String.valueOf(version));
		// Creates the parent folders, so dest() can be written before the SDK has made them.
		file.getParentFile().mkdirs();
		// The jar holds only the manifest, whose Implementation-Version is what MzwSDKManagerUtils
		// reads.
		new JarOutputStream(new FileOutputStream(file), manifest).close();
		return file;
	}

	protected File dest() {
		return new File(IOUtils.getDestPath(activity));
	}

	protected static String md5(File file) throws Exception {
		// Signum 1 keeps the digest positive, and %032x restores leading zeros, giving the same 32
		// lowercase digits as FileMD5.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))));
	}

	protected void wifi() {
		// Makes the shadow ConnectivityManager report a connected Wi-Fi network; tests that skip
		// this see the non-Wi-Fi prompt.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	protected static void runUntil(BooleanSupplier condition) throws InterruptedException {
		// 1000 passes of 10 ms cap the wait at about 10 s, and each pass first runs every task
		// posted to the main looper.
		for (int i = 0; i < 1000; i++, Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
		}
		fail("timed out");
	}

	/** Runs the main looper until a dialog with this message shows, and returns it. */
	protected static AlertDialog dialog(final String message) throws InterruptedException {
		runUntil(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Dialogs are matched by prefix because progress dialogs add a changing count after
			// the shared text, as in "正在下载更新(4".
			return dialog != null && dialog.isShowing() && String.valueOf(shadowOf(dialog).getMessage()).startsWith(message);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Clicks the button, as the player does, and runs what it posts. */
	protected static void click(AlertDialog dialog, int which) {
		// performClick runs the button's listener, and idling then runs anything that listener
		// posted.
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A file of the given size, served from a local server: its second half waits for release. */
	protected String slowFile(final int size) throws Exception {
		return local(exchange -> {
			// Announcing the full size makes the client expect every byte. Flushing the first half
			// (4096 of 8192) lets progress reach half while the rest waits.
			exchange.sendResponseHeaders(200, size);
			OutputStream os = exchange.getResponseBody();
			os.write(new byte[size / 2]);
			os.flush();
			try {
				// Waits 10 s at most; errors raised after the client has closed are ignored.
				release.await(10, TimeUnit.SECONDS);
				os.write(new byte[size - size / 2]);
				os.close();
			} catch (Exception e) {
			}
		}) + "slow.bin";
	}

	/** A file that announces the given size and ends at its half. */
	protected String shortFile(final int size) throws Exception {
		return local(exchange -> {
			// Closing after half the announced bytes gives the client an early end of stream.
			exchange.sendResponseHeaders(200, size);
			exchange.getResponseBody().write(new byte[size / 2]);
			exchange.close();
		}) + "short.bin";
	}

	/** A local server for the given handler; returns its base URL. */
	protected static String local(HttpHandler handler) throws Exception {
		// Binds to loopback on port 0; the "/" context answers every path, so the names the
		// callers append only label the URL.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", handler);
		http.start();
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}
}
