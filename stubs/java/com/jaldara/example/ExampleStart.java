package com.jaldara.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.jaldara.stubs.ConfigServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The start (see README): the stand-in config server on a free port with the data folder
 * -Dexample.data, the example game under Robolectric, the main looper run until init ends or a
 * dialog waits for the player, then what the player would see.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleStart {

	@Test
	public void start() throws Exception {
		ConfigServer server = new ConfigServer(0, new File(System.getProperty("example.data", "stubs/example/data")));
		System.setProperty("jaldara.init.url", server.url() + "init_config.php");
		ExampleActivity game = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		// quiet for half a second: init has ended with no download running, or a dialog waits
		for (int quiet = 0, round = 0; quiet < 25 && round < 1500 && !game.isFinishing(); round++, Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			boolean showing = dialog != null && dialog.isShowing();
			quiet = (showing ? !(dialog instanceof ProgressDialog) : game.result != null) ? quiet + 1 : 0;
		}
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			AlertDialog alert = (AlertDialog) dialog;
			String buttons = "";
			for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
				Button button = alert.getButton(which);
				buttons += button != null && button.getVisibility() == View.VISIBLE ? " [" + button.getText() + "]" : "";
			}
			System.out.println("[dialog" + (dialog.isShowing() ? ", showing" : "") + "] " + shadowOf(alert).getTitle()
					+ " / " + shadowOf(alert).getMessage() + buttons);
		}
		if (ShadowToast.shownToastCount() > 0) {
			System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
		}
		for (Intent intent; (intent = shadowOf(game).getNextStartedActivity()) != null;) {
			System.out.println("[intent] " + intent);
		}
		System.out.println("[game] finishing: " + game.isFinishing());
		server.stop();
	}
}
