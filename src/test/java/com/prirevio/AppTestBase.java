/*
 * Base for the Robolectric tests. Before each test it resets the open-request counter, starts
 * ApiServer with its store reset and marks external storage mounted. waitFor pumps the main looper
 * against real time, so answers from HTTP threads get delivered. start builds a fully set-up
 * activity, and nextStarted and login wait for the app's own reactions. texts flattens a view tree
 * into one string for assertions. StrongResponder's counter tells tests when every request has had
 * its answer handled.
 */
package com.prirevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.prirevio.activity.LoginActivity;

import com.prirevio.stub.ApiServer;
import com.utils.SaveUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the stand-in server with a fresh store, mounts the card as on a phone, and waits on the main looper. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.StrongResponder.class, instrumentedPackages = "com.loopj.android.http")
public abstract class AppTestBase {

	/**
	 * loopj 1.4.4 holds a response handler only weakly while its answer waits in the main looper, so
	 * a garbage collection in between drops the answer (loopj issue #453); this holds it strongly and
	 * counts the requests not yet finished.
	 */
	@Implements(className = "com.loopj.android.http.AsyncHttpResponseHandler$ResponderHandler", isInAndroidSdk = false)
	public static class StrongResponder {
		/**
		 * Goes up once per handler constructed and down on each finish message, so zero means
		 * every request begun has finished. It is static, so startServer resets it before each
		 * test. A handler that never receives its finish message keeps the count above zero.
		 */
		static int open;
		/**
		 * The strong reference keeps the response handler reachable until its messages have been
		 * handled.
		 */
		private AsyncHttpResponseHandler responder;

		@Implementation
		protected void __constructor__(AsyncHttpResponseHandler responder) {
			this.responder = responder;
			open++;
		}

		@Implementation
		public void handleMessage(Message msg) {
			// Forwards to AsyncHttpResponseHandler's own handleMessage by reflection, so the app's
			// success and failure callbacks run unchanged and the counter only observes.
			ReflectionHelpers.callInstanceMethod(AsyncHttpResponseHandler.class, responder, "handleMessage",
					ClassParameter.from(Message.class, msg));
			if (msg.what == 3) {
				open--; // FINISH_MESSAGE
			}
		}
	}

	@Before
	public void startServer() throws Exception {
		// Reset first, since an earlier test may have left requests unfinished.
		StrongResponder.open = 0;
		ApiServer.start();
		// Reset after start, so every test sees the seed data even when the server was already
		// running.
		ApiServer.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Runs the main looper, its clock moving with real time, until the condition holds or ten seconds pass. */
	public static boolean waitFor(BooleanSupplier condition) {
		return waitFor(condition, 10000);
	}

	public static boolean waitFor(BooleanSupplier condition, long millis) {
		// The deadline is in wall time. Each pass moves the looper clock 20 ms and runs what is
		// due, then sleeps 20 ms so HTTP threads can post their answers. The default 10000 ms
		// allows about 250 passes. The condition is checked only after idling, so even one that
		// already holds costs one step.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as if the time had run out.
				return false;
			}
		}
		return false;
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() drives the activity through create, start, post-create, resume and visible
		// before it is returned.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static <T extends Activity> T start(Class<T> type) {
		// The intent names the class itself, so getIntent() inside the activity is never null.
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** Logs in through the app's own LoginActivity (seed user tester, uid 1). */
	public static void login() {
		LoginActivity screen = start(LoginActivity.class);
		((EditText) screen.findViewById(R.id.ui_login_name)).setText("tester");
		((EditText) screen.findViewById(R.id.ui_login_password)).setText("123456");
		screen.findViewById(R.id.ui_login_submit).performClick();
		// Success is judged by SaveUtil's login state on the login screen, not by any screen
		// change.
		if (!waitFor(() -> SaveUtil.isLogin(screen))) {
			throw new AssertionError("login failed");
		}
	}

	/** Waits for the next activity the app starts and returns its intent, or null. */
	public static Intent nextStarted() {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns from the queue, and the array
		// carries it out of the lambda. The result is null when nothing starts within ten seconds.
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The shown page fragment of that class for category cid, also inside other fragments (the home tabs' pagers). */
	public static <T extends Fragment> T pageFragment(FragmentManager manager, Class<T> type, String cid) {
		List<Fragment> all = manager.getFragments();
		// A null fragment list is treated as an empty one.
		for (Fragment f : all == null ? Collections.<Fragment>emptyList() : all) {
			// Fragments without a view are skipped together with their children, so only shown
			// pages can match.
			if (f == null || f.getView() == null) {
				continue;
			}
			if (type.isInstance(f) && cid.equals(f.getArguments().getString("com.prirevio.poi.pid"))) {
				return type.cast(f);
			}
			// The search is depth-first: a fragment's children are searched before its next
			// sibling, and the first match in that order is returned.
			T inner = pageFragment(f.getChildFragmentManager(), type, cid);
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	/** The texts a screen shows, in view order. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// Views that are invisible or gone are skipped along with all their descendants.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Any TextView subclass counts, including buttons and edit fields. Empty texts add
		// nothing. For example, "A" and "B" give "A | B | ".
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append(" | ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
