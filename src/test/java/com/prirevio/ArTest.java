/*
 * Tests the AR showcase screen QCARViewActivity by feeding UnityHelper the messages the engine
 * sends and reading back what the app sent to the engine through UnityPlayer.sentMessages. open()
 * is the shared entry: it reaches the screen from the index tab and plays the start messages.
 * list, choose and download then work the campaign grid and its dialogs. Other tests cover the
 * campaign cache file, clearing it from the profile screen, and the JSON, date and image helpers.
 * The screen's static state and the default time zone are reset around every test.
 */
package com.prirevio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.*;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.drasalio.arplifyshowcase.QCARViewActivity;
import com.drasalio.arplifyshowcase.bean.*;
import com.drasalio.arplifyshowcase.event.EventArplify;
import com.drasalio.arplifyshowcase.heper.*;
import com.prirevio.activity.*;
import com.prirevio.core.App;
import com.prirevio.stub.ApiServer;
import com.unity3d.player.UnityPlayer;
import com.utils.*;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.*;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/** The AR showcase driven with the engine's messages (UnityHelper), its cache and its helpers. */
public class ArTest extends AppTestBase {

	/**
	 * Captured when the test instance is built, before any test changes the zone, and restored
	 * after each test.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	/** Each test as a fresh process: engine not initialised, the default UI, no listener, nothing sent. */
	@Before
	public void freshProcess() throws Exception {
		// isInit is static and outlives a test, so it is reset by reflection to make the engine's
		// start path run again.
		Field init = QCARViewActivity.class.getDeclaredField("isInit");
		init.setAccessible(true);
		init.setBoolean(null, false);
		// The UI face and listener are static too; clearing them keeps one test's registration
		// from reaching the next.
		QCARViewActivity.setUIFace(null);
		QCARViewActivity.regiestEventArliy(null);
		UnityPlayer.sentMessages.clear();
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** What the app sent to the engine since the last call: "method(arg) ...". */
	private static String sent() {
		StringBuilder out = new StringBuilder();
		for (String[] m : UnityPlayer.sentMessages) {
			// Each message holds the method at index 1 and its argument at index 2. For example, a
			// message with "LoadDataSet" and "43" prints as "LoadDataSet(43)".
			out.append(m[1]).append('(').append(m[2]).append(") ");
		}
		// Clearing here makes each call report only the messages sent since the previous call.
		UnityPlayer.sentMessages.clear();
		return out.toString().trim();
	}

	/** Opens the showcase from the index's showoff tab (init layer), then the engine starts the camera. */
	private static QCARViewActivity open() {
		IndexActivity index = start(IndexActivity.class);
		index.findViewById(R.id.ui_tab_showoff).performClick();
		Intent[] it = new Intent[1];
		// Waits for a started activity that is the showcase; other intents taken from the queue on
		// the way are dropped.
		assertTrue(waitFor(() -> (it[0] = shadowOf(index).getNextStartedActivity()) != null
				&& it[0].getComponent().getClassName().equals(QCARViewActivity.class.getName())));
		QCARViewActivity ar = Robolectric.buildActivity(QCARViewActivity.class, it[0]).setup().get();
		// The init layer, with its progress bar, comes up before any engine message.
		assertTrue(waitFor(() -> ar.findViewById(R.id.qcar_init_progressBar) != null));
		ar.UnityHelper("Set_App_Key", "");
		ar.UnityHelper("Event_qcar_start", "");
		// The camera-start message swaps the init layer for the scanning layer: the list button
		// appears and the init progress bar is removed.
		assertTrue(waitFor(() -> ar.findViewById(R.id.qcar_arlist_btn) != null && ar.findViewById(R.id.qcar_init_progressBar) == null));
		assertTrue(texts(ar.getWindow().getDecorView()).contains("请将摄像头对准识别图"));
		return ar;
	}

	/** Opens the campaign list and waits for its items; the grid. */
	private static GridView list(QCARViewActivity ar, int count) {
		ar.findViewById(R.id.qcar_arlist_btn).performClick();
		// A child count equal to count means the grid has laid out every item.
		assertTrue(waitFor(() -> ar.findViewById(R.id.gridView1) != null && ((GridView) ar.findViewById(R.id.gridView1)).getChildCount() == count));
		return (GridView) ar.findViewById(R.id.gridView1);
	}

	private static String grid(QCARViewActivity ar) {
		// A condition that is already true makes waitFor run the looper for a single step, so
		// pending updates show before the grid is read.
		waitFor(() -> true);
		return texts(ar.findViewById(R.id.gridView1));
	}

	/** Taps a campaign and picks the dialog's only choice, which must be that one. */
	private static void choose(GridView g, int position, String choice) {
		// The grid position is passed as both the position and the id.
		g.performItemClick(g.getChildAt(position), position, position);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's items joined with commas must equal choice exactly, so the dialog offers
		// that single choice.
		assertEquals(choice, String.join(",", shadowOf(d).getItems()));
		shadowOf(d).clickOnItem(0);
	}

	private static void back(QCARViewActivity ar) {
		// onKeyDown is called directly, the way the screen's back handling is reached without
		// dispatching through the window.
		ar.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(() -> true);
	}

	/** Downloads 夏日派对 (43) with the engine's progress. */
	private static void download(QCARViewActivity ar, GridView g) {
		// Earlier messages are discarded so the next assertion sees only the preload.
		sent();
		choose(g, 1, "下载");
		assertEquals("PreloadARObjectContent(43)", sent());
		// After "false~4" and then "false~1" the bar shows max 4 and progress 3, which is what the
		// wait below checks; "true" then ends the download.
		ar.UnityHelper("ViewAction_show_btn_removeScene", "false~4");
		ar.UnityHelper("ViewAction_show_btn_removeScene", "false~1");
		ProgressBar bar = (ProgressBar) ar.findViewById(R.id.qcar_ar_down_progressBar);
		assertTrue(waitFor(() -> bar.getMax() == 4 && bar.getProgress() == 3));
		ar.UnityHelper("ViewAction_show_btn_removeScene", "true");
	}

	@Test
	public void showcaseListsDownloadsAndActivatesCampaigns() {
		QCARViewActivity ar = open();
		// open() produced these three messages. A repeated app-key message sends nothing more.
		assertEquals("InitAppKey() setAppKey(YOUR_ARPLIFY_DATASET_KEY) CameraInit(true)", sent());
		ar.UnityHelper("Set_App_Key", "");
		assertEquals("", sent());

		GridView g = list(ar, 3);
		assertEquals("春季新品 | 2024-03-01 | 未下载 | 夏日派对 | 2024-06-01 | 未下载 | 秋冬大秀 | 2024-09-01 | 未下载 | ", grid(ar));
		// Listing also writes the campaigns into the cache file that readCapjson returns.
		assertTrue(DataUntils.readCapjson(App.getInstance()).contains("\"Name\":\"秋冬大秀\""));

		download(ar, g);
		assertTrue(grid(ar).contains("夏日派对 | 2024-06-01 | 已下载"));
		choose(g, 1, "激活AR");
		// Activating sends LoadDataSet with the campaign id and keeps a dialog showing until the
		// engine answers Event_download_dataset with "1"; a toast and the activated state follow.
		assertEquals("LoadDataSet(43)", sent());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ar.UnityHelper("Event_download_dataset", "1");
		assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
		assertEquals("AR对象加载完成，可以扫描了。", ShadowToast.getTextOfLatestToast());
		assertTrue(grid(ar).contains("夏日派对 | 2024-06-01 | 已激活"));
	}

	@Test
	public void engineMessagesDriveOverlaysListenerAndBack() {
		// Callbacks are appended in order, so the whole sequence is checked with one string
		// comparison.
		StringBuilder events = new StringBuilder();
		QCARViewActivity.regiestEventArliy(new EventArplify() {
			public void Event_TargetFound(ITarget t) { events.append("found "); }
			public void Event_TargetLost(ITarget t) { events.append("lost "); }
			public void Event_CameraStarted() { events.append("camera "); }
			public void Event_CameraStopped() { events.append("stopped "); }
			// A null object appends only the percentage.
			public void Event_ARObjectLoadProgress(IARObject o, int p) { events.append(p).append(o == null ? " " : ":" + o.getName() + " "); }
			public void Event_ARObjectLoadCompleted(IARObject o) { events.append("loaded:").append(o.getName()).append(' '); }
			public void Event_Error(String e) { events.append("error:").append(e).append(' '); }
		});
		QCARViewActivity ar = open();
		View screen = ar.getWindow().getDecorView();
		// The grid's parent is the list layer; back hides it (GONE) and leaves the screen open.
		View list = (View) list(ar, 3).getParent();
		back(ar);
		assertEquals(View.GONE, list.getVisibility());

		ar.UnityHelper("ViewAction_show_view_targetHint", "false");
		ar.UnityHelper("Event_loading_3dmodel", "true");
		// The progress argument is a fraction: 0.456 shows as 46% and reaches the listener as 46.
		// "1~object" below reaches it as 100 together with that object's name.
		ar.UnityHelper("Event_download_progress", "0.456");
		assertTrue(waitFor(() -> texts(screen).contains("正在加载 46%")));
		ar.UnityHelper("Event_download_progress", "1~{\"name\":\"鞋\",\"id\":\"7\"}");
		ar.UnityHelper("Event_loading_3dmodel", "false");
		assertTrue(waitFor(() -> texts(screen).contains("移除模型") && !texts(screen).contains("正在加载")));
		ar.UnityHelper("ViewAction_show_view_targetHint", "true");
		ar.UnityHelper("getArObject", "{\"name\":\"包\",\"id\":\"8\"}");
		ar.UnityHelper("Error_message", "网络错误");
		// The sequence traced: camera comes from open's start message, lost from the target hint
		// set to false, 46 and 100:鞋 from the two progress messages, found from the hint set to
		// true, loaded from getArObject, and error from Error_message.
		assertTrue(waitFor(() -> events.toString().equals("camera lost 46 100:鞋 found loaded:包 error:网络错误 ")));
		// getArObject also keeps the object statically, readable through
		// QCARViewActivity.getARObject().
		assertEquals("8", QCARViewActivity.getARObject().getId());

		ViewGroup cover = (ViewGroup) list.getParent();
		// "true~url" puts a WebView on top of the cover layer; the next back removes it without
		// finishing the screen.
		ar.UnityHelper("ViewAction_show_view_webview", "true~http://www.shop.example/ar.html");
		assertTrue(waitFor(() -> cover.getChildAt(cover.getChildCount() - 1) instanceof WebView));
		back(ar);
		assertFalse(ar.isFinishing() || cover.getChildAt(cover.getChildCount() - 1) instanceof WebView);

		// The text after "$$" is the goods id, which opens ProductDetailActivity with goodsid 7.
		// With no layer left open, the next back finishes the screen.
		ar.UnityHelper("Action_send_string", "x$$7");
		waitFor(() -> true);
		Intent detail = shadowOf(ar).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName() + " 7", detail.getComponent().getClassName() + " " + detail.getStringExtra("goodsid"));
		back(ar);
		assertTrue(ar.isFinishing());
	}

	@Test
	public void laterListsComeFromTheCacheFlagNewerCampaignsAndCacheTheirTime() throws Exception {
		// The zone is pinned so the times formatted into the cache are the same on every machine.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		QCARViewActivity first = open();
		list(first, 3);
		// The first back hides the list and the second finishes the screen.
		back(first);
		back(first);
		first.UnityHelper("Event_qcar_start", ""); // late, for the closed screen: the next one still gets its own layers

		JSONArray campaigns = ApiServer.STORE.seed.getJSONObject("ar").getJSONArray("campaigns");
		// Relative to the cached times, the first campaign becomes older and the second newer, so
		// only the second is flagged below.
		campaigns.getJSONObject(0).put("UpdatedTime", "2024-01-01 09:00:00");
		campaigns.getJSONObject(1).put("UpdatedTime", "2025-01-01 10:00:00");
		QCARViewActivity ar = open();
		GridView g = list(ar, 3);
		assertEquals("春季新品 | 2024-03-01 | 未下载 | 夏日派对 | 2024-06-01 | 未下载 (有更新) | 秋冬大秀 | 2024-09-01 | 未下载 | ", grid(ar));

		download(ar, g);
		assertTrue(grid(ar).contains("夏日派对 | 2024-06-01 | 已下载 | "));
		String cache = DataUntils.readCapjson(App.getInstance());
		// Only the downloaded campaign takes the server's new time into the cache; the other
		// entries keep their cached times, in the same order.
		assertTrue(cache, cache.matches(".*03-01 09:00:00.*\"Name\":\"夏日派对\".*\"UpdatedTime\":\"2025-01-01 10:00:00\".*09-01 09:00:00.*"));
	}

	@Test
	public void clearingTheArCacheReloadsFromTheService() throws Exception {
		// Seeds the AR cache with one campaign, so the clear below has something to remove.
		DataUntils.writeCapjson(App.getInstance(), "[{\"ID\":\"9\",\"Name\":\"旧活动\",\"UpdatedTime\":\"2024-01-01 09:00:00\"}]");
		// FileUtils.readFileData reads this pages file under the external storage path.
		File pages = new File(UntityHeper.getSDPath() + "/Android/data/com.prirevio/files/TargetAssets/QCAR/allPages.json");
		pages.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(pages)) {
			out.write("{\"pages\":[1]}".getBytes("UTF-8"));
		}
		assertEquals("{\"pages\":[1]}", FileUtils.readFileData());

		start(ProfileActivity.class).findViewById(R.id.ui_profile_clear_cache).performClick();
		// The second item of the clear-cache dialog empties both the campaign cache and the pages
		// file, as the concatenated check below shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("", DataUntils.readCapjson(App.getInstance()) + FileUtils.readFileData());

		ApiServer.STORE.seed.getJSONObject("ar").put("dates", new JSONArray()); // a blank date file: the list still comes
		QCARViewActivity ar = open();
		list(ar, 3);
		assertTrue(grid(ar).startsWith("春季新品 | "));
	}

	@Test
	public void helpersParseAndLoad() throws Exception {
		// Without a parent id in the JSON, the parent id comes out as the name.
		IARObject object = JsonHeper.parseJonsToObjectList("{\"name\":\"鞋\",\"id\":\"7\"}");
		assertEquals("鞋 7 鞋", object.getName() + " " + object.getId() + " " + object.getParentId());
		ITarget target = JsonHeper.parseJonsTarget_List("[{\"ID\":\"1\",\"name\":\"t\",\"PkgName\":\"p\"}]").get(0);
		assertEquals("1 t p", target.getId() + " " + target.getName() + " " + target.getPkgName());
		// "TRUE" reads as true. "yes" reads as false below, so only a true word counts.
		ICampaign cap = JsonHeper.paserCompreInfo("{\"products\":[{\"ID\":\"42\",\"Name\":\"a\",\"newFlag\":\"TRUE\"}]}").get(0);
		assertEquals("42 a true", cap.getId() + " " + cap.getName() + " " + cap.isNewFlag());

		ICampaign c = new ICampaign();
		// The date is parsed with the pattern given, so "01/03/2024" with day-first order becomes
		// the first of March.
		c.setUpdatedTime("01/03/2024", "dd/MM/yyyy");
		c.setNewFlag("yes");
		c.setWillBeDelete("true");
		assertEquals("2024-03-01 false true", new SimpleDateFormat("yyyy-MM-dd").format(c.getUpdatedTime()) + " " + c.isNewFlag() + " " + c.isWillBeDelete());
		assertEquals("false false true", UntityHeper.isNotBlank(null) + " " + UntityHeper.isNotBlank(" \t") + " " + UntityHeper.isNotBlank("a"));
		// arrayToString joins with ", ", and no arguments give an empty string.
		assertEquals("1, 2, 3|", UntityHeper.arrayToString(1, 2, 3) + "|" + UntityHeper.arrayToString());

		// On a phone URL.getContent() gives an image as its stream; the JDK's desktop image handler does not.
		try {
			// A content handler factory can be set only once per JVM. A later call throws an
			// Error, which is caught so the handler set by an earlier run stays in force.
			URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
				public Object getContent(URLConnection c) throws java.io.IOException {
					return c.getInputStream();
				}
			});
		} catch (Error alreadySet) {
		}
		String url = "http://www.app-portal.example/img/ar_helper.png";
		String dir = RuntimeEnvironment.getApplication().getCacheDir() + "/";
		Drawable[] loaded = new Drawable[1];
		// Loading is asynchronous and reports through the listener, so the test waits for the
		// drawable.
		ImageLoader.loadImage(url, dir, new ImageLoader.OnImageLoadListener() {
			public void onImageLoaded(Drawable d) { loaded[0] = d; }
			public void onImageError() { }
		});
		assertTrue(waitFor(() -> loaded[0] != null));
		ApiServer.stop();
		// With the server stopped, loadImageFromUrl is still expected to return an image from what
		// the first load left in dir.
		assertNotNull(ImageLoader.loadImageFromUrl(url, dir));
	}

	@Test
	public void jsonRulesOnBlankEmptyAndBrokenInput() throws Exception {
		// Blank or broken input gives null for a single object.
		assertNull(JsonHeper.parseJonsToObjectList(" "));
		assertNull(JsonHeper.parseJonsToObjectList("{broken"));
		// For campaign lists, an empty string gives null, while "[]" and broken JSON give an empty
		// list. A non-object entry stops the parse and keeps the entries before it, so these three
		// entries give one.
		assertNull(JsonHeper.parseJonsToICampaign(""));
		assertEquals(0, JsonHeper.parseJonsToICampaign("[]").size());
		assertEquals(0, JsonHeper.parseJonsToICampaign("{broken").size());
		assertEquals(1, JsonHeper.parseJonsToICampaign("[{\"Name\":\"a\"},\"x\",{\"Name\":\"b\"}]").size());

		String json = "[{\"Name\":\"a\",\"UpdatedTime\":\"2024-03-01 09:00:00\"},{\"Name\":\"b\",\"UpdatedTime\":\"2024-03-01 09:00:00\"}]";
		// The first 77 characters run up to the opening quote of b's time, so only b's UpdatedTime
		// is replaced. A name that is not present leaves the JSON unchanged.
		assertEquals(json.substring(0, 77) + "2025-01-01 10:00:00\"}]", JsonHeper.replaceJson(json, "b", "2025-01-01 10:00:00"));
		assertEquals(json, JsonHeper.replaceJson(json, "c", "2025-01-01 10:00:00"));
	}
}
