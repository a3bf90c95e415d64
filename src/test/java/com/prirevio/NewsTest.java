/*
 * Checks the news tab (InfoActivity and its InfoPagerFragment pages) and the news page
 * (WebActivity) against the stub ApiServer. Static helpers find a category's pull-to-refresh list,
 * count its adapter rows, build single rows, simulate pulls and read private fields; IndexTest and
 * ProductTest reuse some of them. Row counts include the pull header and footer, so a page of 15
 * reads 17. Two tests stop the stub and bind their own HttpServer to the same host and port to
 * answer slowly or with errors. They stop that server in finally.
 */
package com.prirevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prirevio.activity.IndexActivity;
import com.prirevio.activity.InfoActivity;
import com.prirevio.activity.InfoPagerFragment;
import com.prirevio.activity.POISettingActivity;
import com.prirevio.activity.ProductActivity;
import com.prirevio.activity.SearchActivity;
import com.prirevio.activity.ViewImageActivity;
import com.prirevio.activity.WebActivity;
import com.prirevio.stub.ApiServer;
import com.sun.net.httpserver.HttpServer;
import com.utils.SaveUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The news tab (InfoActivity, InfoPagerFragment) and the news page (WebActivity). */
public class NewsTest extends AppTestBase {

	/**
	 * A row's intent carries this request prefix with the news id appended.
	 */
	private static final String NEWS_INFO = "http://www.app.example/api/apps_api.php?action=zixun_info&id=";

	/** The list of the news page of category cid. */
	static PullToRefreshListView list(FragmentActivity a, String cid) {
		// Null until the fragment for that category exists, so callers can poll before the page is
		// made.
		InfoPagerFragment f = pageFragment(a.getSupportFragmentManager(), InfoPagerFragment.class, cid);
		return f == null ? null : find((ViewGroup) f.getView());
	}

	/**
	 * A depth-first search that returns the first PullToRefreshListView under g, or null when
	 * there is none.
	 */
	static PullToRefreshListView find(ViewGroup g) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View c = g.getChildAt(i);
			PullToRefreshListView l = c instanceof PullToRefreshListView ? (PullToRefreshListView) c : c instanceof ViewGroup ? find((ViewGroup) c) : null;
			if (l != null) return l;
		}
		return null;
	}

	/** Adapter rows of the page (with the pull header and footer rows), 0 before it shows. */
	static int rows(FragmentActivity a, String cid) {
		PullToRefreshListView l = list(a, cid);
		// Returns 0 while the page or its adapter is missing, so waitFor can poll this from the
		// start.
		return l == null || l.getRefreshableView().getAdapter() == null ? 0 : l.getRefreshableView().getAdapter().getCount();
	}

	/** The view the list's adapter makes for data row i. */
	static View row(ListView lv, int i) {
		// Offsets by the header count, so i 0 is the first data row.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	static String titles(InfoActivity a) {
		PagerAdapter p = ((ViewPager) a.findViewById(R.id.pager)).getAdapter();
		List<CharSequence> t = new ArrayList<CharSequence>();
		for (int i = 0; i < p.getCount(); i++) t.add(p.getPageTitle(i));
		return t.toString();
	}

	/** A finger drag of dy pixels on the list: down pulls from the top, up (after scrolling to the end) from the bottom. */
	static void pull(PullToRefreshListView ptr, int dy) {
		ListView lv = ptr.getRefreshableView();
		// Fifty 200-pixel scrolls first reach the top for a downward pull or the end for an upward
		// one, so the pull starts at the right edge.
		for (int i = 0; i < 50; i++) lv.scrollListBy(dy > 0 ? -200 : 200);
		long t = SystemClock.uptimeMillis();
		// A downward pull starts near the top at y 20; an upward one starts lower, at y 240.
		int y = dy > 0 ? 20 : 240;
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		// Ten moves of dy/10 each; for dy 600 the finger goes from 20 to 620 in 60-pixel steps.
		for (int i = 1; i <= 10; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y + dy * i / 10, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, y + dy, 0));
		// The list must be refreshing when the finger lifts, or the drag did not trigger a load.
		assertEquals(PullToRefreshBase.State.REFRESHING, ptr.getState());
	}

	/** The top bar's right button (share, search). */
	static View topbarRight(Activity a) {
		return ((ViewGroup) a.findViewById(R.id.ui_topbar)).getChildAt(2);
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, not its superclasses.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static JSONObject news(int did) throws Exception {
		// The first stored news item whose did matches.
		return ApiServer.STORE.first(ApiServer.STORE.news, "did", "" + did);
	}

	static InfoActivity newsScreen() {
		InfoActivity a = start(InfoActivity.class);
		// 17 rows means the 15 headlines plus the header and the footer.
		assertTrue(waitFor(() -> rows(a, "0") == 17));
		return a;
	}

	@Test
	public void newsTabShowsHeadlinesAndCategoriesPullsAndOpensSettingsAndSearch() throws Exception {
		ProductActivity home = start(ProductActivity.class);
		((RadioButton) home.findViewById(R.id.ui_tab_info)).performClick();
		// The intent the product screen starts is reused to open the news screen as the tab would.
		Intent tab = nextStarted();
		assertEquals(InfoActivity.class.getName(), tab.getComponent().getClassName());
		InfoActivity a = start(InfoActivity.class, tab);
		assertTrue(waitFor(() -> rows(a, "0") == 17 && rows(a, "101") == 12)); // 15 and 10 rows, plus header and footer
		assertEquals("[头条, 潮流, 搭配, 美容, 明星, 生活, 数码]", titles(a));
		ListView lv = list(a, "0").getRefreshableView();
		// Data row 0 is the headline row with its gallery. Row 1 is the first news row, with its
		// title, its description stripped of HTML tags, and an avatar.
		assertEquals(news(1).getString("title"), ((TextView) row(lv, 0).findViewById(R.id.ui_title)).getText().toString());
		assertNotNull(row(lv, 0).findViewById(R.id.ui_gallery));
		View body = row(lv, 1);
		assertEquals(news(2).getString("title"), ((TextView) body.findViewById(R.id.ui_txt_title)).getText().toString());
		assertEquals(news(2).getString("description").replaceAll("<[^>]+>", ""),
				((TextView) body.findViewById(R.id.ui_txt_content)).getText().toString().trim());
		assertNotNull(body.findViewById(R.id.ui_avatar));

		// After the store's title changes, a downward pull reloads page 1: row 0 shows the new
		// title and the count stays 17, so page 1 replaces rows instead of appending them.
		news(1).put("title", "头条改版");
		pull(list(a, "0"), 600);
		assertTrue(waitFor(() -> ((TextView) row(lv, 0).findViewById(R.id.ui_title)).getText().toString().equals("头条改版")));
		assertEquals(17, rows(a, "0"));
		// An upward pull appends page 2.
		pull(list(a, "0"), -600);
		assertTrue(waitFor(() -> rows(a, "0") == 19)); // headlines 16 and 17 appended

		a.findViewById(R.id.ui_fragment_product_toolbar_addpoi).performClick();
		ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(POISettingActivity.class.getName(), settings.intent.getComponent().getClassName());
		// Extra 1 marks the news tags; the product tab sends 0.
		assertEquals(1, settings.intent.getIntExtra("bundle.key.data", 0));
		SaveUtil.savePreference(a, "com.prirevio.saved.tag.info.attention", "103,102");
		shadowOf(a).receiveResult(settings.intent, Activity.RESULT_OK, new Intent().putExtra("bundle.key.data", "103,102"));
		// The titles become the fixed first title, then the saved ids in saved order; category
		// 103's page holds 4 rows plus header and footer.
		assertTrue(waitFor(() -> titles(a).equals("[头条, 美容, 搭配]") && rows(a, "103") == 6));

		topbarRight(a).performClick();
		assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "h800dp") // room below the headline gallery for a whole row
	public void homeNewsTabKeepsItsPageOnReturnAndShowsPageOneAfterAnotherTab() {
		ActivityController<IndexActivity> home = Robolectric.buildActivity(IndexActivity.class).setup();
		IndexActivity index = home.get();
		index.findViewById(R.id.ui_tab_info).performClick();
		assertTrue(waitFor(() -> rows(index, "0") == 17));
		// ProductTest's pull loads page 2, giving 19 rows.
		ProductTest.pull(list(index, "0"), true);
		assertEquals(19, rows(index, "0"));
		// back from a news page the same list still holds page 2
		PullToRefreshListView shown = list(index, "0");
		// The lifecycle of leaving for a news page and returning must keep the same list with its
		// 19 rows. waitFor with a 1000 ms limit is expected to time out.
		home.pause().stop().restart().start().resume();
		assertFalse(waitFor(() -> list(index, "0") != shown || rows(index, "0") != 19, 1000));
		// another foot tab drops the news pages' views; back on the news tab they show page 1 again
		index.findViewById(R.id.ui_tab_product).performClick();
		// Another tab drops the news pages' views, so the list lookup turns null.
		assertTrue(waitFor(() -> list(index, "0") == null));
		index.findViewById(R.id.ui_tab_info).performClick();
		assertTrue(waitFor(() -> rows(index, "0") == 17));
	}

	@Test
	public void leavingTheHomeNewsTabBeforeItsHeadlinesFailDoesNotCrash() throws Exception {
		ActivityController<IndexActivity> home = Robolectric.buildActivity(IndexActivity.class).setup();
		ApiServer.stop();
		// The replacement server waits 500 ms, then answers status 500 with no body. The screen is
		// destroyed while the headline request is still pending.
		HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getByName("www.app-portal.example"), 80), 0);
		slow.createContext("/", ex -> {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		slow.start();
		try {
			home.get().findViewById(R.id.ui_tab_info).performClick();
			home.get().getSupportFragmentManager().executePendingTransactions(); // the headlines are asked for
			home.pause().stop().destroy();
			// Passes once StrongResponder.open is back to 0 after the destroy.
			assertTrue(waitFor(() -> StrongResponder.open == 0));
		} finally {
			slow.stop(0);
		}
	}

	@Test
	public void newsRowOpensItsPageWithShareAndImageViewer() throws Exception {
		InfoActivity a = newsScreen();
		// Child 0 is the pull header and child 1 the headline row, so child 2 is the first news
		// row, whose id is 2.
		list(a, "0").getRefreshableView().getChildAt(2).performClick();
		Intent it = nextStarted();
		assertEquals(WebActivity.class.getName(), it.getComponent().getClassName());
		// The url extra tells WebActivity to render the page itself from the detail request in
		// "bundle.key.data".
		assertEquals("local://zixun", it.getStringExtra("url"));
		assertEquals(NEWS_INFO + "2", it.getStringExtra("bundle.key.data"));

		WebActivity w = start(WebActivity.class, it);
		ShadowWebView web = shadowOf((WebView) w.findViewById(R.id.webview));
		assertTrue(waitFor(() -> web.getLastLoadDataWithBaseURL() != null));
		// The rendered HTML is loaded with the asset folder as its base url.
		assertEquals("file:///android_asset/", web.getLastLoadDataWithBaseURL().baseUrl);
		Document page = Jsoup.parse(web.getLastLoadDataWithBaseURL().data);
		JSONObject n = news(2);
		assertEquals(n.getString("title"), page.select("#title").text());
		assertEquals(n.getString("user_name"), page.select("#user_name").text());
		// add_time is in seconds; times 1000 gives milliseconds, formatted as year-month-day.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(n.getLong("add_time") * 1000)),
				page.select("#create_date").text());
		assertTrue(page.body().attr("style").startsWith("width:"));
		Elements images = page.select("#content img");
		// The page holds three images. Each gets width "100%;" and an onclick that passes its
		// index to the page's JavaScript interface.
		assertEquals(3, images.size());
		assertEquals("http://www.app-portal.example/img/news_2_2.png", images.get(1).attr("src"));
		assertEquals("100%;", images.get(1).attr("width"));
		assertEquals("window.app1626.imageOnClick(1)", images.get(1).attr("onclick"));
		assertTrue(page.select("#content").text().contains("第一部分"));

		assertNotNull(((ImageButton) topbarRight(w)).getDrawable());
		topbarRight(w).performClick();
		// The share controller is read by reflection. Its content is the title, a newline and the
		// news link; its site is the link; its media is the first image.
		Object share = field(w, "mController");
		String link = "http://www.shop.example/zixun/2.html";
		assertEquals(n.getString("title") + "\n" + link, field(share, "shareContent"));
		assertEquals(link, field(share, "appWebSite"));
		assertEquals(images.get(0).attr("src"), field(field(share, "shareMedia"), "url"));

		Object js = web.getJavascriptInterface("app1626");
		Method tap = js.getClass().getMethod("imageOnClick", String.class);
		assertTrue(tap.isAnnotationPresent(JavascriptInterface.class)); // the page may call it (targetSdk 17)
		tap.setAccessible(true);
		// The regex keeps what lies inside the parentheses, so "…imageOnClick(1)" passes "1".
		tap.invoke(js, images.get(1).attr("onclick").replaceAll(".*\\((.*)\\)", "$1"));
		Intent viewer = nextStarted();
		assertEquals(ViewImageActivity.class.getName(), viewer.getComponent().getClassName());
		// The viewer opens at that index and gets all three images as a JSON array.
		assertEquals(1, viewer.getIntExtra("bundle.key.data", -1));
		JSONArray gal = new JSONArray(viewer.getStringExtra("data"));
		assertEquals(3, gal.length());
		assertEquals(images.get(2).attr("src"), gal.getJSONObject(2).getString("gal"));
	}

	/**
	 * True once a log line under WebActivity's tag, or a tag starting with it, reads "onFinish",
	 * i.e. a detail request has finished.
	 */
	static boolean detailLoaded() {
		for (ShadowLog.LogItem l : ShadowLog.getLogs()) {
			if (l.tag.startsWith(WebActivity.class.getName()) && l.msg.equals("onFinish")) return true;
		}
		return false;
	}

	@Test
	public void newsAnswerWithoutImagesOrWithoutInfoObjectDoesNotCrash() throws Exception {
		// the model page's avatar is its only image: the page still shows, with no image to share
		news(3).put("content", "<p>只有文字。</p>");
		WebActivity w = start(WebActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
				.putExtra("url", "local://zixun").putExtra("bundle.key.data", NEWS_INFO + "3"));
		ShadowWebView web = shadowOf((WebView) w.findViewById(R.id.webview));
		assertTrue(waitFor(() -> web.getLastLoadDataWithBaseURL() != null));
		Document page = Jsoup.parse(web.getLastLoadDataWithBaseURL().data);
		assertEquals("只有文字。", page.select("#content").text());
		assertEquals(0, page.select("#content img").size());
		topbarRight(w).performClick();
		assertNull(field(field(w, "mController"), "shareMedia"));

		// unknown id: info is an empty array, nothing is loaded and the share button does nothing
		assertTrue(waitFor(NewsTest::detailLoaded));
		ShadowLog.clear();
		WebActivity none = start(WebActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
				.putExtra("url", "local://zixun").putExtra("bundle.key.data", NEWS_INFO + "999"));
		assertTrue(waitFor(NewsTest::detailLoaded));
		ShadowWebView empty = shadowOf((WebView) none.findViewById(R.id.webview));
		// With an unknown id nothing is rendered, sharing sets no content and the screen stays
		// open.
		assertNull(empty.getLastLoadDataWithBaseURL());
		topbarRight(none).performClick();
		assertNull(field(field(none, "mController"), "shareContent"));
		assertFalse(none.isFinishing());
	}

	@Test
	public void failedOrEmptyListAnswerKeepsRowsAndEndsTheRefresh() throws Exception {
		InfoActivity a = newsScreen();
		PullToRefreshListView ptr = list(a, "0");
		JSONArray news = ApiServer.STORE.news;
		// With no news the server fails. The pull ends in RESET with no rows added, and the next
		// pull asks for page 2 again.
		ApiServer.STORE.news = null; // the server fails (500): the next pull up asks for page 2 again
		pull(ptr, -600);
		assertTrue(waitFor(() -> ptr.getState() == PullToRefreshBase.State.RESET));
		ApiServer.STORE.news = news;
		pull(ptr, -600);
		assertTrue(waitFor(() -> rows(a, "0") == 19));
		pull(ptr, -600); // page 3 is empty
		assertTrue(waitFor(() -> ptr.getState() == PullToRefreshBase.State.RESET));
		assertEquals(19, rows(a, "0"));
		pull(ptr, -600); // page 3 is asked for again
		assertTrue(waitFor(() -> ptr.getState() == PullToRefreshBase.State.RESET));
		// The latest page request still names p=3, so the empty page did not advance the page
		// counter.
		assertTrue(ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith("<page url>")).reduce((x, y) -> y).get().msg.contains("?p=3&"));
		assertEquals(19, rows(a, "0"));

		ApiServer.stop();
		// The replacement server always answers status "0" with an empty info array. A downward
		// pull then ends its refresh and keeps the 19 rows.
		HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getByName("www.app-portal.example"), 80), 0);
		failing.createContext("/", ex -> {
			byte[] b = "{\"status\":\"0\",\"msg\":\"busy\",\"info\":[]}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		failing.start();
		try {
			pull(ptr, 600);
			assertTrue(waitFor(() -> ptr.getState() == PullToRefreshBase.State.RESET));
			assertEquals(19, rows(a, "0"));
		} finally {
			failing.stop(0);
		}
	}
}
