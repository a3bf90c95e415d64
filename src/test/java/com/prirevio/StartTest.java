/*
 * Tests of start-up: the splash screen's choice of intro, ad or home, the ad screen, the update
 * check and its download service, the saved home choice, and Jsontool's nested values. FIRSTRUN is
 * true on a fresh start and cleared when the intro is left, and the splash screen then routes by
 * the ad in ApiServer.STORE's seed, going home whenever the ad is out of its window, incomplete or
 * unreachable. The update tests pass the service's intent from the dialog tap into a service built
 * by Robolectric, then check the install intent it starts.
 */
package com.prirevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.prirevio.activity.ADActivity;
import com.prirevio.activity.BaseIntroActivity;
import com.prirevio.activity.InfoActivity;
import com.prirevio.activity.MeActivity;
import com.prirevio.activity.ProductActivity;
import com.prirevio.activity.SplashActivity;
import com.prirevio.activity.VisitorActivity;
import com.prirevio.activity.WebActivity;
import com.prirevio.core.App;
import com.prirevio.core.UpdateService;
import com.prirevio.stub.ApiServer;
import com.utils.Jsontool;
import com.utils.SaveUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

/** The start: splash, intro, ad, update. */
public class StartTest extends AppTestBase {

	private static final String FIRSTRUN = "com.prirevio.saved.firstrun";

	private static App app() {
		return App.getInstance();
	}

	/**
	 * Unlike the settings version, this one asserts that some screen was started.
	 */
	private static String splashTarget() {
		start(SplashActivity.class);
		Intent next = nextStarted();
		assertNotNull(next);
		return next.getComponent().getClassName();
	}

	@Test
	public void firstStartShowsIntroOnceThenHome() {
		// The flag is set on a fresh start, so the intro comes first.
		assertTrue(SaveUtil.getPreferenceBoolean(app(), FIRSTRUN));
		assertEquals(BaseIntroActivity.class.getName(), splashTarget());

		BaseIntroActivity intro = start(BaseIntroActivity.class);
		intro.findViewById(R.id.ui_intro_page).performClick();
		assertEquals(ProductActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Tapping the intro page opens the home and clears the flag, so the next start shows the
		// ad.
		assertFalse(SaveUtil.getPreferenceBoolean(app(), FIRSTRUN));

		assertEquals(ADActivity.class.getName(), splashTarget());
	}

	@Test
	public void adInItsWindowOpensTheAdScreen() {
		SaveUtil.savePreferenceBoolean(app(), FIRSTRUN, false);
		start(SplashActivity.class);
		Intent ad = nextStarted();
		assertEquals(ADActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals("http://www.modaro.example/promo.html", ad.getStringExtra("url"));
		// The ad's url, duration and image come from the seed's ad entry.
		assertEquals(3, ad.getIntExtra("duration", 0));
		assertEquals("http://www.app-portal.example/img/ad_1.png", ad.getStringExtra("image"));
	}

	@Test
	public void adOutsideItsWindowMalformedOrFailedGoesHome() throws Exception {
		SaveUtil.savePreferenceBoolean(app(), FIRSTRUN, false);
		JSONObject ad = ApiServer.STORE.seed.getJSONObject("ad");
		ad.put("end_time", "2001/01/01 00:00:00");
		assertEquals(ProductActivity.class.getName(), splashTarget());

		// An ad missing its image also goes home.
		ad.remove("ad_img");
		assertEquals(ProductActivity.class.getName(), splashTarget());

		// With the server stopped, the ad request fails and the splash goes home.
		ApiServer.stop();
		assertEquals(ProductActivity.class.getName(), splashTarget());
	}

	@Test
	public void adTapOpensItsPageAndClosingThatGoesHome() {
		Intent intent = new Intent(app(), ADActivity.class);
		intent.putExtra("url", "http://www.modaro.example/promo.html");
		intent.putExtra("duration", 3);
		intent.putExtra("image", "http://www.app-portal.example/img/ad_1.png");
		ADActivity ad = start(ADActivity.class, intent);
		ad.findViewById(R.id.ui_ad_image).performClick();
		Intent page = nextStarted();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		// fromAD marks the page as opened from the ad; finishing that WebActivity starts the home.
		assertTrue(page.getBooleanExtra("fromAD", false));
		assertEquals("http://www.modaro.example/promo.html", page.getStringExtra("url"));

		start(WebActivity.class, page).finish();
		assertEquals(ProductActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void adWithoutTapGoesHomeAfterItsDuration() {
		Intent intent = new Intent(app(), ADActivity.class);
		intent.putExtra("duration", 1);
		start(ADActivity.class, intent);
		// Nothing starts right away; the home follows only after the 1-unit duration.
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertEquals(ProductActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void newerVersionAsksThenDownloadsAndInstalls() {
		ProductActivity screen = start(ProductActivity.class);
		app().checkUpdate();
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The condition never holds, so this is a fixed wait for the service start.
		waitFor(() -> false, 100);
		Intent service = shadowOf(screen).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		assertEquals("http://www.app-portal.example/download/prirevio-2.0.apk", service.getStringExtra("bundle.key.url"));

		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
		Intent install = nextStarted();
		assertNotNull(install);
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points at the downloaded apk, which must not be empty.
		assertTrue(new java.io.File(install.getData().getPath()).length() > 0);

		// restarted by the system without its intent, it stops; an error answer installs nothing
		UpdateService restarted = Robolectric.buildService(UpdateService.class).create().get();
		// A null intent makes the service stop itself.
		restarted.onStartCommand(null, 0, 2);
		assertTrue(shadowOf(restarted).isStoppedBySelf());
		ApiServer.STORE.seed.remove("app"); // the server fails (500)
		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 3);
		// A fixed wait long enough for the failed download, after which no install has started.
		waitFor(() -> false, 3000);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void sameVersionAsksNothing() throws Exception {
		// Serving the app's own version means no update dialog appears.
		ApiServer.STORE.seed.getJSONObject("app").put("version", app().getVersion());
		start(ProductActivity.class);
		app().checkUpdate();
		waitFor(() -> false, 1500);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void homeFollowsTheSavedEntry() {
		String key = "com.prirevio.saved.tag.home";
		assertEquals(ProductActivity.class, app().getHome());
		// "1" maps to InfoActivity and "3" to VisitorActivity, which becomes MeActivity once a
		// user is saved; "0" is the same as unset.
		SaveUtil.savePreference(app(), key, "1");
		assertEquals(InfoActivity.class, app().getHome());
		SaveUtil.savePreference(app(), key, "3");
		assertEquals(VisitorActivity.class, app().getHome());
		SaveUtil.saveUser(app(), "1", "token");
		assertEquals(MeActivity.class, app().getHome());
		SaveUtil.savePreference(app(), key, "0");
		assertEquals(ProductActivity.class, app().getHome());
	}

	@Test
	public void nestedJsonValuesKeepTheirJsonText() throws Exception {
		Map<String, Object> map = Jsontool.json2Map("{\"info\":{\"gallery\":[{\"gal\":\"a.png\"}]},\"n\":1}");
		// Nested objects and arrays come back as values whose toString is their JSON text, so they
		// can be parsed again; numbers turn into their text, "1".
		Map<String, Object> info = Jsontool.json2Map(map.get("info").toString());
		List<Map<String, Object>> gallery = Jsontool.jsonArray2List(info.get("gallery").toString());
		assertEquals("a.png", gallery.get(0).get("gal"));
		assertEquals("1", map.get("n").toString());
	}
}
