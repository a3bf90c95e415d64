/*
 * Walks the app from its splash screen to the class App reports as home, printing the visible
 * texts of each screen it reaches. Intro screens get a tap on their page first. Each next activity
 * is built from the intent the previous one started. A dialog still showing at the end is printed
 * too. The walk stops early when no activity starts within nextStarted's wait.
 */
package com.prirevio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.prirevio.activity.BaseIntroActivity;
import com.prirevio.activity.SplashActivity;
import com.prirevio.core.App;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start (README): launches SplashActivity under Robolectric as a phone would, with the stand-in
 * server running, and prints each screen it reaches until the home screen. Not part of the test run.
 */
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		Activity screen = start(SplashActivity.class);
		show(screen);
		// The home class is read from App on every pass and compared by exact class, so a subclass
		// of the home screen would not end the loop.
		while (screen.getClass() != App.getInstance().getHome()) {
			if (screen instanceof BaseIntroActivity) {
				System.out.println("  (tap the intro)");
				screen.findViewById(R.id.ui_intro_page).performClick();
			}
			Intent next = nextStarted();
			if (next == null) {
				System.out.println("no further screen");
				return;
			}
			// The next screen is built from the started intent's component class and given that
			// same intent, so its extras reach onCreate as they would on a phone.
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			// The condition is never true, so this just runs the main looper for three seconds,
			// letting the new screen's requests and delayed posts finish before it is printed.
			waitFor(() -> false, 3000);
			show(screen);
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog: " + texts(dialog.getWindow().getDecorView()));
		}
	}

	private static void show(Activity screen) {
		System.out.println("screen " + screen.getClass().getSimpleName() + ": " + texts(screen.getWindow().getDecorView()));
	}
}
