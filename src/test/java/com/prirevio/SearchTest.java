/*
 * Robolectric tests of searching: the search screen's saved keyword history, the result screen
 * whose tabs show per-category counts and lists, pull-to-refresh paging, follow buttons on user
 * rows, the results grid, and the paged list classes used directly. The small helpers feed each
 * other: search types and submits a keyword, searched reads the screen it started, resultsScreen
 * opens results for a keyword under the same extra, and tab then row find a fragment's list and a
 * laid-out row in it. Tests change ApiServer.STORE, the data the app's requests are answered from,
 * to shape counts, pages and failures, and put back what they took away.
 */
package com.prirevio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prirevio.activity.GridActivity;
import com.prirevio.activity.LoginActivity;
import com.prirevio.activity.MemberDetailActivity;
import com.prirevio.activity.ProductDetailActivity;
import com.prirevio.activity.SearchActivity;
import com.prirevio.activity.SearchResultActivity;
import com.prirevio.activity.SearchResultFragment;
import com.prirevio.activity.WebActivity;
import com.prirevio.adapter.SearchListAdapter;
import com.prirevio.stub.ApiServer;
import com.prirevio.ui.CommonListView;
import com.prirevio.ui.CommonPageListViewListener;
import com.prirevio.ui.PageListView;
import com.sun.net.httpserver.HttpServer;
import com.utils.HttpUtils;
import com.utils.SaveUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/** Search: history, result tabs, grid results. */
public class SearchTest extends AppTestBase {

	/**
	 * Sets the filter text and taps the search button; the screen's own trimming and empty check
	 * decide what follows, seen through searched or a toast.
	 */
	private static void search(SearchActivity screen, String text) {
		((EditText) screen.findViewById(R.id.ui_search_filter)).setText(text);
		screen.findViewById(R.id.ui_btn_search).performClick();
	}

	/**
	 * Consumes the next started intent, so each call must match one search; it fails unless that
	 * intent opens SearchResultActivity.
	 */
	private static String searched() {
		Intent next = nextStarted();
		assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
		// The keyword travels under "bundle.key.data", the same key resultsScreen puts it under.
		return next.getStringExtra("bundle.key.data");
	}

	/**
	 * setup runs create, start and resume, so the count and tab requests begin at once; the
	 * controller is returned so a test can drive the lifecycle later.
	 */
	private static ActivityController<SearchResultActivity> resultsScreen(String keyword) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class);
		return Robolectric.buildActivity(SearchResultActivity.class, intent.putExtra("bundle.key.data", keyword)).setup();
	}

	private static SearchResultActivity results(String keyword) {
		return resultsScreen(keyword).get();
	}

	/** The tab titles the screen shows. */
	private static String titles(SearchResultActivity screen) {
		// texts gives each shown text followed by " | ", which is the form every expected title
		// string takes.
		return texts(screen.findViewById(R.id.indicator));
	}

	/** Shows a tab and returns its list once it holds that many rows (pull header and footer not counted). */
	private static ListView tab(SearchResultActivity screen, int tab, String category, int rows) {
		((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(tab);
		// A one-element array lets the lambda hand the found list back out.
		final ListView[] list = new ListView[1];
		assertTrue(waitFor(() -> {
			// Fragments are searched on every poll, and matched by getContent rather than by pager
			// position, because the pager adds them lazily.
			for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
				if (f instanceof SearchResultFragment && f.isAdded() && f.getView() != null
						&& category.equals(((SearchResultFragment) f).getContent())) {
					list[0] = (ListView) f.getView().findViewById(android.R.id.list);
					// getCount includes the pull header and footer, so 2 goods rows make 4;
					// getChildCount > 1 waits until rows are laid out, which row() needs.
					return list[0].getCount() == rows + 2 && list[0].getChildCount() > 1;
				}
			}
			return false;
		}));
		// Only reached when waitFor returned true, so list[0] is set.
		return list[0];
	}

	/** The shown row whose texts hold text. */
	private static View row(ListView list, String text) {
		// Only laid-out children are searched, so a row scrolled out of view is not found.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		// The message lists every shown text so a failed lookup shows what was there.
		throw new AssertionError(text + " not in " + texts(list));
	}

	@Test
	public void historyKeepsTrimmedKeywordsOnceUntilClearedAndSearchesThemAgain() {
		SearchActivity screen = start(SearchActivity.class);
		ListView history = (ListView) screen.findViewById(R.id.ui_listview);
		assertEquals(0, history.getCount());
		// Input of spaces only is rejected with a toast and starts no screen.
		search(screen, "   ");
		assertEquals("搜索内容不能为空！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// Surrounding spaces are trimmed, and searching the same keyword again adds no second
		// history entry, so the list ends as the two keywords in first-use order.
		search(screen, " 牛仔 ");
		assertEquals("牛仔", searched());
		search(screen, "牛仔");
		assertEquals("牛仔", searched());
		search(screen, "e");
		assertEquals("e", searched());
		assertTrue(waitFor(() -> texts(history).equals("牛仔 | e | ")));

		// A fresh screen shows the same two entries, so the history is stored, not kept in the
		// screen.
		screen = start(SearchActivity.class);
		ListView again = (ListView) screen.findViewById(R.id.ui_listview);
		assertTrue(waitFor(() -> again.getChildCount() == 2));
		// Position 1 is the second entry, "e", and tapping it searches it again.
		again.performItemClick(again.getChildAt(1), 1, 0);
		assertEquals("e", searched());

		// Clearing empties and hides the list and the stored history, which a newly started screen
		// confirms.
		screen.findViewById(R.id.ui_clearCache).performClick();
		assertEquals(0, again.getCount());
		assertEquals(View.INVISIBLE, again.getVisibility());
		assertEquals(0, ((ListView) start(SearchActivity.class).findViewById(R.id.ui_listview)).getCount());
		// A search after clearing shows the list again with just that keyword.
		search(screen, "e");
		assertEquals(1, again.getCount());
		assertEquals(View.VISIBLE, again.getVisibility());
	}

	@Test
	public void searchHistoryRules() {
		android.content.Context app = RuntimeEnvironment.getApplication();
		assertEquals(0, SaveUtil.getSearchHistoryArray(app).length);
		// saveSearchHistory returns false for a keyword already saved, and the array keeps
		// first-saved order.
		assertTrue(SaveUtil.saveSearchHistory(app, "b"));
		assertTrue(SaveUtil.saveSearchHistory(app, "a"));
		assertFalse(SaveUtil.saveSearchHistory(app, "b"));
		assertArrayEquals(new String[] { "b", "a" }, SaveUtil.getSearchHistoryArray(app));
	}

	@Test
	public void resultTabsCountAndListGoodsAndNewsThatOpenTheirPages() throws Exception {
		SearchResultActivity screen = results("牛仔");
		// Each tab title carries its count; the third category has none for this keyword.
		assertTrue(waitFor(() -> titles(screen).equals("单品(2) | 资讯(1) | 用户(0) | ")));

		ListView goods = tab(screen, 0, "goods", 2);
		// The regex drops everything before the first 牛, the texts shown ahead of the first row.
		assertEquals("牛仔短裙 | 119.00 | 1 | 直筒牛仔裤 | 319.00 | 0 | ", texts(goods).replaceAll("^[^牛]*", ""));
		row(goods, "直筒牛仔裤").performClick();
		Intent detail = nextStarted();
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("13", detail.getStringExtra("goodsid"));

		ListView news = tab(screen, 1, "news", 1);
		// The epoch time is formatted in the JVM's default zone, so the expected row text holds
		// wherever the test runs.
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1714953600000L));
		row(news, "牛仔单品的十种穿法 | " + date).performClick();
		Intent page = nextStarted();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("local://zixun", page.getStringExtra("url"));
		assertEquals("http://www.app-host.example/api/apps_api.php?action=zixun_info&id=5", page.getStringExtra("bundle.key.data"));
	}

	@Test
	public void tabPagesPullUpForMoreAndDownForTheFirst() throws Exception {
		// Renaming the first 20 goods makes all of them match the keyword; the appended share_id
		// keeps the names distinct.
		for (int i = 0; i < 20; i++) {
			JSONObject g = ApiServer.STORE.goods.getJSONObject(i);
			g.put("goods_name", "春季 新款" + g.getString("share_id"));
		}
		ActivityController<SearchResultActivity> shown = resultsScreen("春季 新款");
		SearchResultActivity screen = shown.get();
		assertTrue(waitFor(() -> titles(screen).startsWith("单品(20)")));
		// The first page holds 15 of the 20 goods.
		ListView goods = tab(screen, 0, "goods", 15);
		// The ListView sits two levels inside the PullToRefreshListView that takes the drags.
		PullToRefreshListView pull = (PullToRefreshListView) goods.getParent().getParent();
		// Scrolls to the end so the following drag is a pull up for the next page.
		for (int i = 0; i < 20; i++) goods.scrollListBy(200);
		JSONArray all = ApiServer.STORE.goods;
		ApiServer.STORE.goods = null; // the server fails (500): the next pull up asks for page 2 again
		drag(pull, 350, -600);
		assertTrue(waitFor(() -> !pull.isRefreshing()));
		ApiServer.STORE.goods = all;
		// With the goods back, the same pull up adds the last 5 rows, making 20.
		drag(pull, 350, -600);
		tab(screen, 0, "goods", 20);
		// back from a goods page: no page is asked again, the same 20 rows stay
		long asked = pagesAsked();
		shown.pause().stop().restart().start().resume();
		assertEquals(asked, pagesAsked());
		tab(screen, 0, "goods", 20);
		// Back at the top, a pull down reloads page 1 and drops page 2, leaving 15 rows.
		for (int i = 0; i < 30; i++) goods.scrollListBy(-200);
		drag(pull, 10, 960);
		tab(screen, 0, "goods", 15);
	}

	/** Result pages asked for so far (each request logs its url). */
	private static long pagesAsked() {
		// Counts log lines beginning with "<page url>", one per page request.
		return ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith("<page url>")).count();
	}

	/** A finger drag over view from y to y, in steps of 10 px. */
	private static void drag(View view, int from, int to) {
		// Every event shares one time stamp, also used as the down time.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		// y moves 10 px at a time toward to, so to − from must be a multiple of 10; otherwise y
		// steps past to and never equals it. From 350 to -600 that is 95 moves, the last at -590,
		// then the up at -600.
		for (int y = from; y != to; y += Integer.signum(to - from) * 10) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, to, 0));
	}

	@Test
	public void failedCountsOfferRetryAndAMissingCountLeavesTitlesPlain() throws Exception {
		JSONArray news = ApiServer.STORE.news;
		// With news null one count request fails, which brings up the retry dialog and leaves all
		// titles without counts.
		ApiServer.STORE.news = null;
		SearchResultActivity screen = results("牛仔");
		assertTrue(waitFor(() -> "网络连接失败，请稍后重试,重试?".equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("单品 | 资讯 | 用户 | ", titles(screen));

		ApiServer.STORE.news = news;
		// With the news restored, the positive button repeats the count requests and the counts
		// appear.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> titles(screen).equals("单品(2) | 资讯(1) | 用户(0) | ")));
		screen.finish();

		// Port 0 takes any free port; the server always answers with one fixed body.
		HttpServer counts = HttpServer.create(new InetSocketAddress(InetAddress.getByName("www.app-portal.example"), 0), 0);
		counts.createContext("/", exchange -> {
			// The body holds goods and user counts but no news count.
			byte[] body = "{\"status\":\"1\",\"info\":{\"goods_totle\":\"2\",\"user_totle\":\"0\"}}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		counts.start();
		String api = HttpUtils.BaseUrl;
		// Points the app's requests at this server until the finally block restores the old base
		// url and stops it.
		HttpUtils.BaseUrl = "http://www.app-portal.example:" + counts.getAddress().getPort() + "/api/apps_api.php";
		try {
			SearchResultActivity plain = results("牛仔");
			assertTrue(waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing()));
			// A missing count, unlike a failed request, raises no retry and leaves every title
			// without a count.
			assertEquals("单品 | 资讯 | 用户 | ", titles(plain));
		} finally {
			HttpUtils.BaseUrl = api;
			counts.stop(0);
		}
	}

	@Test
	public void keywordsWithSpacesAndAmpersandsSearchAsTyped() throws Exception {
		ApiServer.STORE.goods.getJSONObject(0).put("goods_name", "H&M 春季");
		ApiServer.STORE.goods.getJSONObject(1).put("goods_name", "H 春季");
		// Both the direct search call and the list url send the keyword whole, so "&" and the
		// space reach the server and only the one good named with them matches, not "H 春季".
		assertEquals(1, new JSONObject(HttpUtils.getSearchResultOfGoods("H&M 春季", 1)).getJSONArray("info").length());
		assertEquals(1, new JSONObject(HttpUtils.getHttp(HttpUtils.urlOfSearchGoodsList("H&M"))).getJSONArray("info").length());
		SearchResultActivity screen = results("H&M");
		assertTrue(waitFor(() -> titles(screen).equals("单品(1) | 资讯(0) | 用户(0) | ")));
		tab(screen, 0, "goods", 1);
	}

	@Test
	public void userRowsOpenMembersAndFollowOrAskForLogin() throws Exception {
		SearchResultActivity visitor = results("e");
		// User rows are the third tab, at index 2.
		ListView users = tab(visitor, 2, "user", 2);
		assertEquals("tester | 关注 | alice | 关注 | ", texts(users));
		// Without a login the follow button opens LoginActivity instead of following.
		row(users, "alice").findViewById(R.id.ui_btn_follow).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		row(users, "alice").findViewById(R.id.ui_avatar).performClick();
		Intent member = nextStarted();
		assertEquals(MemberDetailActivity.class.getName(), member.getComponent().getClassName());
		// The avatar opens the member page with that user's uid.
		assertEquals("2", member.getStringExtra("uid"));

		login();
		// Drops intents queued by earlier taps so later checks see only new ones.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		ListView mine = tab(results("e"), 2, "user", 2);
		// Logged in, each row shows its follow state as the server reports it.
		assertTrue(waitFor(() -> texts(mine).equals("tester | + 关注 | alice | 互相关注 | ")));
		TextView follow = (TextView) row(mine, "alice").findViewById(R.id.ui_btn_follow);
		// Each tap flips the state, and the label changes once the server answers.
		follow.performClick();
		assertTrue(waitFor(() -> "+ 关注".contentEquals(follow.getText())));
		follow.performClick();
		assertTrue(waitFor(() -> "互相关注".contentEquals(follow.getText())));
	}

	/** A grid of the results for 春季 新款, which all 20 goods are renamed to hold, once its first page shows. */
	private static ActivityController<GridActivity> grid() throws Exception {
		// Same renaming as the paging test, so all 20 goods match and the grid shows a first page
		// of 15.
		for (int i = 0; i < 20; i++) {
			JSONObject g = ApiServer.STORE.goods.getJSONObject(i);
			g.put("goods_name", "春季 新款" + g.getString("share_id"));
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GridActivity.class);
		ActivityController<GridActivity> controller = Robolectric.buildActivity(GridActivity.class,
				intent.putExtra("searchKeyword", "春季 新款"));
		controller.setup();
		assertTrue(waitFor(() -> cells(controller).getAdapter().getCount() == 15));
		return controller;
	}

	private static GridView cells(ActivityController<GridActivity> controller) {
		return (GridView) controller.get().findViewById(R.id.grid);
	}

	/** Scrolls the grid to its end and waits for the second page. */
	private static void scrollForMore(GridView grid) {
		// Scrolling to the end loads the second page, 15 + 5 = 20 cells.
		for (int i = 0; i < 20; i++) grid.scrollListBy(200);
		assertTrue(waitFor(() -> grid.getAdapter().getCount() == 20));
	}

	@Test
	public void gridShowsKeywordPagesResultsAndOpensCells() throws Exception {
		ActivityController<GridActivity> screen = grid();
		assertTrue(texts(screen.get().findViewById(R.id.ui_topbar)).contains("春季 新款"));
		GridView grid = cells(screen);
		// The grid is three columns wide.
		assertEquals(3, grid.getNumColumns());
		scrollForMore(grid);
		// Position 2 opens goodsid "3" and position 17 opens "18": these goods' ids run one above
		// their position.
		grid.performItemClick(null, 2, 2);
		Intent detail = nextStarted();
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3", detail.getStringExtra("goodsid"));
		grid.performItemClick(null, 17, 17);
		assertEquals("18", nextStarted().getStringExtra("goodsid"));

		// back from a cell's page before the grid paged, the grid it rebinds still pages
		ActivityController<GridActivity> again = grid();
		// Opening a cell before any paging, then coming back through pause to resume, must leave
		// the grid still loading its next page.
		cells(again).performItemClick(null, 0, 0);
		assertEquals("1", nextStarted().getStringExtra("goodsid"));
		again.pause().stop().restart().start().resume();
		scrollForMore(cells(again));
	}

	/** The paged list of the results (CommonListView) over the goods of category 0 (15 and 2), and dapei rows. */
	@Test
	public void pagedListAndDapeiRows() throws Exception {
		SearchActivity host = start(SearchActivity.class);
		ArrayList<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		// Only the image is given, which is all the dapei row is checked for.
		rows.add(Map.of("img", "http://www.app-portal.example/img/d.png"));
		SearchListAdapter dapei = new SearchListAdapter(host, rows);
		// The DAPEI type builds a row that holds an avatar view.
		dapei.setType(SearchListAdapter.DAPEI);
		assertNotNull(dapei.getView(0, null, null).findViewById(R.id.ui_avatar));

		// %d is filled with the page number on each request.
		String url = HttpUtils.BaseUrl + "?action=lists&cid=0&p=%d";
		PageListView plain = new PageListView(host, null);
		// The callbacks are left empty, so only the shared rows list shows what each page added.
		CommonPageListViewListener pages = new CommonPageListViewListener(plain, rows, null) {
			public void onItemClick(AdapterView<?> p, View v, int i, long l) {
			}

			public void clearData() {
			}

			public void scrollToTop(boolean s) {
			}

			public void requestSuccessXML(AdapterView<?> v, String r, boolean f, int t, int s) {
			}

			public void modifyScrollPosition(int f) {
			}
		};
		// a footer given as a view goes after the last page (the server names no page count)
		PageListView.FootViewLinearLayout footer = plain.new FootViewLinearLayout(host);
		footer.init(R.layout.common_footerview, R.id.common_footer_message);
		plain.addFooterView(footer);
		plain.setOnPageListViewListener(pages);
		plain.doGetRequest(url, 1);
		assertTrue(waitFor(() -> rows.size() == 15));
		// Page 1 holds 15 rows, and the footer view is gone after it.
		assertEquals(0, plain.getListView().getFooterViewsCount());

		// a refresh while the next page loads leaves that page to be added; a later refresh shows page 1
		CommonListView list = new CommonListView(host, null);
		list.setOnPageListViewListener(pages);
		list.doGetRequest(url, 1);
		assertTrue(waitFor(() -> !list.isRefreshing()));
		// The refresh starts while page 2 is loading; page 2's 2 rows are still added, giving 17.
		list.nextPage();
		list.refresh();
		assertTrue(waitFor(() -> !list.isRefreshing()));
		assertEquals(17, rows.size());
		// A refresh with nothing in flight reloads page 1 only, 15 rows.
		list.refresh();
		assertTrue(waitFor(() -> !list.isRefreshing()));
		assertEquals(15, rows.size());
	}
}
