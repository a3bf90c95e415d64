/*
 * Checks the personal screen, the member pages, the member lists and the foot bar against the stub
 * ApiServer, whose STORE holds users, likes and follows. Tests seed STORE before starting screens,
 * then click and read which activity was started from the application's started-intent queue.
 * drain empties that queue first, so each check sees only the intent its click caused. member
 * waits for the header's asynchronous answers before a test reads it. The scroll loader is driven
 * directly through its handler, and its page requests are counted from the log.
 */
package com.prirevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.prirevio.activity.InfoActivity;
import com.prirevio.activity.LoginActivity;
import com.prirevio.activity.MeActivity;
import com.prirevio.activity.MeDetailActivity;
import com.prirevio.activity.MemberDetailActivity;
import com.prirevio.activity.MemberListActivity;
import com.prirevio.activity.ProductActivity;
import com.prirevio.activity.ProductDetailActivity;
import com.prirevio.activity.ProfileActivity;
import com.prirevio.activity.VisitorActivity;
import com.prirevio.core.App;
import com.prirevio.stub.ApiServer;
import com.prirevio.ui.MemberBar;
import com.prirevio.ui.MemberView;
import com.prirevio.ui.MyScrolLoadListView;
import com.utils.HttpUtils;
import com.utils.Jsontool;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Personal screen, member pages, member lists and the foot bar. */
public class MemberTest extends AppTestBase {

	/**
	 * With a null uid no extra is set; the own-page test shows MemberDetailActivity then opening
	 * the logged-in user's page, as it does for uid "1".
	 */
	private static Intent intent(Class<?> type, String uid) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), type);
		return uid == null ? i : i.putExtra("uid", uid);
	}

	/**
	 * Class name of the next started activity, or null when nothing was started.
	 */
	private static String started() {
		Intent next = nextStarted();
		return next == null ? null : next.getComponent().getClassName();
	}

	/**
	 * The empty body is intended: each call pops one intent, so the loop ends with the queue empty
	 * and leftovers from onCreate or earlier clicks cannot reach the next assertion.
	 */
	private static void drain() {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	private static void toggle(String table, String k1, String v1, String k2, String v2) throws Exception {
		// Any table name other than "likes" selects the follows table.
		ApiServer.STORE.toggle("likes".equals(table) ? ApiServer.STORE.likes : ApiServer.STORE.follows, k1, v1, k2, v2);
	}

	/** Opens a member page and waits until its header is filled and its counts wired (after userinfo and checkfollow). */
	private static MemberView member(Class<? extends Activity> type, Intent intent) {
		// Either count button having a listener marks the header as filled, per the comment above.
		MemberView mv = start(type, intent).findViewById(R.id.ui_memberview);
		assertTrue(waitFor(() -> mv.getHeader().findViewById(R.id.ui_btn_following).hasOnClickListeners()
				|| mv.getHeader().findViewById(R.id.ui_btn_fans).hasOnClickListeners()));
		return mv;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String title(Activity a) {
		// The top bar's texts are joined with " | ". For example "返回 | tester | " loses "返回 | "
		// and then the trailing separator, leaving "tester".
		return texts(a.findViewById(R.id.ui_topbar)).replace("返回 | ", "").replace(" | ", "");
	}

	/**
	 * Only down and move are sent, since the header reacts while the finger is still moving. A
	 * drag from a larger to a smaller y moves upward and hides the header; the reverse shows it.
	 */
	private static void drag(Activity a, float fromY, float toY) {
		a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, fromY, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, toY, 0));
	}

	@Test
	public void personalScreenShowsHeaderAndOpensItsEntries() {
		login();
		MeActivity me = start(MeActivity.class);
		View header = me.findViewById(R.id.ui_header);
		// The title becomes the user name once the user-info answer arrives, so the counts and the
		// info text are read only after it.
		assertTrue(waitFor(() -> title(me).equals("tester")));
		assertEquals("1", text(header, R.id.ui_following_count));
		assertEquals("2", text(header, R.id.ui_fans_count));
		assertEquals("测试账号，爱逛街。", text(header, R.id.ui_info));
		ListView menu = (ListView) me.findViewById(R.id.ui_listview);
		assertEquals(3, menu.getAdapter().getCount());
		drain();
		// Menu rows 0 and 1 open MeDetailActivity for uid "1" with the id of the tab to select in
		// "bundle.key.data"; row 2 opens the profile.
		int[] tabs = { R.id.ui_btn_released, R.id.ui_btn_liked };
		for (int i = 0; i < 2; i++) {
			menu.performItemClick(null, i, i);
			Intent next = nextStarted();
			assertEquals(MeDetailActivity.class.getName(), next.getComponent().getClassName());
			assertEquals("1", next.getStringExtra("uid"));
			assertEquals(tabs[i], next.getIntExtra("bundle.key.data", 0));
		}
		menu.performItemClick(null, 2, 2);
		assertEquals(ProfileActivity.class.getName(), started());
	}

	@Test
	public void memberPageShowsGridsPagesAndSlidesHeader() throws Exception {
		// Seventeen extra likes for user 1 push the liked grid past one page of 15, so a second
		// page has to load.
		for (int sid = 4; sid <= 20; sid++) {
			toggle("likes", "uid", "1", "sid", String.valueOf(sid));
		}
		login();
		Intent open = intent(MeDetailActivity.class, "1").putExtra("bundle.key.data", R.id.ui_btn_liked);
		MemberView mv = member(MeDetailActivity.class, open);
		MeDetailActivity page = (MeDetailActivity) mv.getContext();
		// As the assertions below use them, getLikedGrid holds the released goods and
		// getFollowGrid the liked ones.
		GridView released = mv.getLikedGrid(), liked = mv.getFollowGrid();
		assertTrue(waitFor(() -> released.getAdapter().getCount() == 6 && liked.getAdapter().getCount() >= 15));
		assertEquals("我的发布 | 我的喜欢 | 我的晒单 | ", texts(mv.findViewById(R.id.ui_tabs)));
		// Opening with ui_btn_liked as the data extra shows the liked grid first and hides the
		// released one.
		assertEquals(View.VISIBLE, liked.getVisibility());
		assertEquals(View.GONE, released.getVisibility());
		// the liked grid fits below the header, and reaching its end loads page 2
		assertTrue(waitFor(() -> liked.getHeight() > 0 && liked.getBottom() <= ((View) liked.getParent()).getHeight()));
		// Row 14 is the last of the first 15, so selecting it asks for page 2, which brings the
		// count to all 20.
		liked.setSelection(14);
		assertTrue(waitFor(() -> liked.getAdapter().getCount() == 20));

		mv.findViewById(R.id.ui_btn_showoff).performClick();
		// The showoff tab only shows the stay-tuned toast, and its grid stays hidden.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.txt_stay_tuned), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, mv.getShowoffGrid().getVisibility());
		mv.findViewById(R.id.ui_btn_released).performClick();
		assertEquals(View.VISIBLE, released.getVisibility());
		assertEquals(View.GONE, liked.getVisibility());
		drain();
		// drain just before this click ensures the intent read next is the one the click caused:
		// the first released row opens product detail with goodsid "15".
		released.performItemClick(null, 0, 0);
		Intent next = nextStarted();
		assertEquals(ProductDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("15", next.getStringExtra("goodsid"));

		MemberBar header = mv.getHeader();
		int height = header.getHeight();
		assertTrue(height > 0);
		// A 50-pixel upward drag collapses the header fully: it becomes GONE with layoutY at minus
		// its height. Dragging back down restores layoutY 0 and VISIBLE.
		drag(page, 300, 250);
		assertTrue(waitFor(() -> header.getVisibility() == View.GONE));
		assertEquals(-height, header.getLayoutY());
		drag(page, 250, 300);
		assertTrue(waitFor(() -> header.getVisibility() == View.VISIBLE && header.getLayoutY() == 0));
	}

	@Test
	public void followFromMemberPage() {
		MemberView alice = member(MemberDetailActivity.class, intent(MemberDetailActivity.class, "2"));
		drain();
		// Logged out, follow does not follow; it opens login with type "1".
		alice.getHeader().findViewById(R.id.ui_btn_follow).performClick();
		Intent next = nextStarted();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("type"));

		login();
		MemberView bob = member(MemberDetailActivity.class, intent(MemberDetailActivity.class, "3"));
		View header = bob.getHeader();
		assertEquals("bob", title((Activity) bob.getContext()));
		// followstatus "0" means not followed, which the button shows as 关注.
		assertEquals("0", bob.getHeader().getData().get("followstatus"));
		TextView follow = header.findViewById(R.id.ui_btn_follow);
		assertEquals("关注", follow.getText().toString());
		// The first click follows: the button flips to 取消关注 and STORE gains the pair uid 1, f_uid
		// 3. The second click flips it back.
		follow.performClick();
		assertTrue(waitFor(() -> "取消关注".equals(follow.getText().toString())));
		assertTrue(ApiServer.STORE.follows.toString().contains("{\"uid\":1,\"f_uid\":3}"));
		follow.performClick();
		assertTrue(waitFor(() -> "关注".equals(follow.getText().toString())));
		drain();
		// The following count opens MemberListActivity with that user's follow-list url and a
		// title made of the name plus 关注的人.
		header.findViewById(R.id.ui_btn_following).performClick();
		next = nextStarted();
		assertEquals(MemberListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(HttpUtils.urlOfGetMembersByMemberFollow("3"), next.getStringExtra("listUrl"));
		assertEquals("bob关注的人", next.getStringExtra("title"));

		alice = member(MemberDetailActivity.class, intent(MemberDetailActivity.class, "2"));
		TextView aliceFollow = alice.getHeader().findViewById(R.id.ui_btn_follow);
		assertTrue(waitFor(() -> "取消关注".equals(aliceFollow.getText().toString())));
		drain();
		// The fans count opens the fans list, titled with the name plus 的粉丝.
		alice.getHeader().findViewById(R.id.ui_btn_fans).performClick();
		next = nextStarted();
		assertEquals(HttpUtils.urlOfGetMembersByMemberFans("2"), next.getStringExtra("listUrl"));
		assertEquals("alice的粉丝", next.getStringExtra("title"));
	}

	@Test
	public void memberListsFollowAndOpenMembers() throws Exception {
		// User 1 starts with 2 fans, as the personal header showed. Twenty more users following
		// user 1 make 22 fans, so the list has a first page of 15 and a second page.
		for (int uid = 5; uid < 25; uid++) {
			ApiServer.STORE.users.put(new JSONObject().put("uid", uid).put("user_name", "u" + uid).put("user_img", ""));
			toggle("follows", "uid", String.valueOf(uid), "f_uid", "1");
		}
		// Besides the list url, the extras carry the owner's id, state true and the title.
		Intent fans = intent(MemberListActivity.class, null).putExtra("listUrl", HttpUtils.urlOfGetMembersByMemberFans("1"))
				.putExtra("bundle.key.id", "1").putExtra("bundle.key.state", true).putExtra("title", "我的粉丝");
		MemberListActivity list = start(MemberListActivity.class, fans);
		ListView rows = (ListView) list.findViewById(R.id.ui_listview);
		assertTrue(waitFor(() -> rows.getChildCount() > 1));
		assertEquals("我的粉丝", title(list));
		// Logged out, each row shows a plain 关注 button that only leads to login.
		assertEquals("alice | 关注 | ", texts(rows.getChildAt(0)));
		drain();
		rows.getChildAt(0).findViewById(R.id.ui_btn_follow).performClick();
		assertEquals(LoginActivity.class.getName(), started());
		assertEquals(15, rows.getAdapter().getCount());
		// Selecting row 14, the last of the first page, loads page 2 and brings the rows to 22.
		rows.setSelection(14);
		assertTrue(waitFor(() -> rows.getAdapter().getCount() == 22));

		login();
		list = start(MemberListActivity.class, fans);
		ListView rows2 = (ListView) list.findViewById(R.id.ui_listview);
		// After login each row checks its follow state. Waiting until the first two buttons are
		// enabled means both checks have answered.
		assertTrue(waitFor(() -> rows2.getChildCount() > 1 && rows2.getChildAt(1).findViewById(R.id.ui_btn_follow).isEnabled()
				&& rows2.getChildAt(0).findViewById(R.id.ui_btn_follow).isEnabled()));
		// User 2 and user 1 follow each other, so row 0 reads 互相关注; user 3 only follows user 1, so
		// row 1 offers "+ 关注".
		assertEquals("alice | 互相关注 | ", texts(rows2.getChildAt(0)));
		assertEquals("bob | + 关注 | ", texts(rows2.getChildAt(1)));
		// a row reused for bob before alice's check answers keeps to bob
		View cell = rows2.getAdapter().getView(0, null, rows2);
		Thread.sleep(500);
		TextView reused = cell.findViewById(R.id.ui_btn_follow);
		synchronized (ApiServer.STORE) { // holds bob's check at the server while alice's answer is handled
			// Rebinding the same view to position 1 starts user 3's check, which the held lock
			// blocks. Idling the main looper then delivers user 2's answer, which must not change
			// the rebound row.
			rows2.getAdapter().getView(1, cell, rows2);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotEquals("互相关注", reused.getText().toString());
		// After the lock is released, user 3's own answer enables the button with "+ 关注".
		assertTrue(waitFor(() -> reused.isEnabled() && "+ 关注".equals(reused.getText().toString())));
		TextView followBob = rows2.getChildAt(1).findViewById(R.id.ui_btn_follow);
		// User 3 already follows user 1, so following back turns the button to 互相关注.
		followBob.performClick();
		assertTrue(waitFor(() -> "互相关注".equals(followBob.getText().toString())));
		assertTrue(ApiServer.STORE.follows.toString().contains("{\"uid\":1,\"f_uid\":3}"));
		drain();
		// The avatar opens the member page of that row's uid, "3".
		rows2.getChildAt(1).findViewById(R.id.ui_avatar).performClick();
		Intent next = nextStarted();
		assertEquals(MemberDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("3", next.getStringExtra("uid"));
	}

	@Test
	public void footBarOpensTabsExceptItsOwn() {
		MemberDetailActivity other = start(MemberDetailActivity.class, intent(MemberDetailActivity.class, "2"));
		drain();
		((RadioButton) other.findViewById(R.id.ui_tab_personal)).performClick();
		assertEquals(VisitorActivity.class.getName(), started());

		login();
		MeActivity me = start(MeActivity.class);
		RadioButton personal = (RadioButton) me.findViewById(R.id.ui_tab_personal);
		// On MeActivity its own tab is checked, and clicking it starts nothing.
		assertTrue(personal.isChecked());
		drain();
		personal.performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		((RadioButton) me.findViewById(R.id.ui_tab_info)).performClick();
		assertEquals(InfoActivity.class.getName(), started());
		assertTrue(me.isFinishing());
		me = start(MeActivity.class);
		drain();
		((RadioButton) me.findViewById(R.id.ui_tab_product)).performClick();
		assertEquals(ProductActivity.class.getName(), started());
		other = start(MemberDetailActivity.class, intent(MemberDetailActivity.class, "2"));
		drain();
		((RadioButton) other.findViewById(R.id.ui_tab_personal)).performClick();
		assertEquals(MeActivity.class.getName(), started());
	}

	/** Own page or another's from the uid extra; the hidden grid's height from adds/favs, clamped 0..15. */
	@Test
	public void ownPageAndGridHeightRules() throws Exception {
		toggle("follows", "uid", "1", "f_uid", "2");
		for (int sid = 4; sid <= 20; sid++) {
			toggle("likes", "uid", "1", "sid", String.valueOf(sid));
		}
		// Logged out, uid "1" is shown as another member's page: the follow button is visible and
		// the tabs read ta的.
		MemberView loggedOut = member(MemberDetailActivity.class, intent(MemberDetailActivity.class, "1"));
		assertEquals(View.VISIBLE, loggedOut.getHeader().findViewById(R.id.ui_btn_follow).getVisibility());
		assertEquals("ta的发布 | ta的喜欢 | ta的晒单 | ", texts(loggedOut.findViewById(R.id.ui_tabs)));

		login();
		// Logged in, both uid "1" and no uid give the own page: no follow button, an invisible
		// message button, 我的 tabs and the 我的粉丝 title for the fans list.
		for (String uid : new String[] { "1", null }) {
			MemberView own = member(MemberDetailActivity.class, intent(MemberDetailActivity.class, uid));
			MemberBar header = own.getHeader();
			assertEquals(View.GONE, header.findViewById(R.id.ui_btn_follow).getVisibility());
			assertEquals(View.INVISIBLE, header.findViewById(R.id.ui_message).getVisibility());
			assertEquals("你暂没有关注的人", ShadowToast.getTextOfLatestToast());
			assertEquals("tester", title((Activity) own.getContext()));
			assertEquals("我的发布 | 我的喜欢 | 我的晒单 | ", texts(own.findViewById(R.id.ui_tabs)));
			drain();
			header.findViewById(R.id.ui_btn_fans).performClick();
			assertEquals("我的粉丝", nextStarted().getStringExtra("title"));
			// favs 20 gives 15 cells: 5 rows
			GridView liked = own.getFollowGrid();
			int gap = (int) own.getResources().getDimension(R.dimen.padding_ui_2);
			// Height is rows times (column width plus gap) plus one gap. With 15 cells in 3
			// columns that is 5 rows.
			assertEquals(5 * (liked.getRequestedColumnWidth() + gap) + gap, liked.getLayoutParams().height);
		}
		// alice: favs 2 gives one row; 小美: favs 0 gives no row
		String[][] cases = { { "2", "1" }, { "4", "0" } };
		// Each pair is a uid and its expected row count. With 0 rows the height is a single gap.
		for (String[] c : cases) {
			GridView liked = (GridView) start(MemberDetailActivity.class, intent(MemberDetailActivity.class, c[0])).findViewById(R.id.ui_follow_gridview);
			assertTrue(waitFor(() -> liked.getAdapter() != null));
			int gap = (int) liked.getResources().getDimension(R.dimen.padding_ui_2);
			assertEquals(Integer.parseInt(c[1]) * (liked.getRequestedColumnWidth() + gap) + gap, liked.getLayoutParams().height);
		}
	}

	/** Pages asked for so far (the loader logs each page url as it asks). */
	private static int asked() {
		// Counts this loader's log lines that carry a page url; one line is written per request.
		return (int) ShadowLog.getLogsForTag(MyScrolLoadListView.class.getName()).stream().filter(l -> l.msg.contains("<page url>")).count();
	}

	/** Pages of 15: the next page loads at the last row, a short page ends it, and no page past the allowed count. */
	@Test
	public void scrollLoaderCountsPages() {
		// LoginActivity only serves as a context for the bare ListView and the loader.
		LoginActivity host = start(LoginActivity.class);
		ListView view = new ListView(host);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		List<Integer> ended = new ArrayList<Integer>();
		// The loader fills rows in pages of 15, using "p" as the page parameter. The listener
		// records each ended page and decodes the answer's "info" array into rows.
		MyScrolLoadListView loader = new MyScrolLoadListView(host, view, rows, HttpUtils.BaseUrl + "?action=lists&cid=0", "p", 15,
				new MyScrolLoadListView.MyScrolLoadListViewListener() {
					public void onLoadingStart(int page) {
					}

					public void onLoadingEnd(int page) {
						ended.add(page);
					}

					public List<Map<String, Object>> onResultDecode(String result) {
						try {
							return Jsontool.jsonArray2List(new JSONObject(result).getJSONArray("info"));
						} catch (Exception e) {
							throw new AssertionError(e);
						}
					}
				});
		view.setAdapter(new SimpleAdapter(host, rows, android.R.layout.simple_list_item_1, new String[0], new int[0]));
		// With one page allowed, reaching row 14 (the last) asks for nothing more, so asked stays
		// 1.
		loader.setAllowedPageExists(1);
		loader.beginLoad(1);
		assertTrue(waitFor(() -> ended.contains(1)));
		assertEquals(15, rows.size());
		// MSG_getview with arg1 as the row index stands for the adapter building that row.
		loader.mHandler.handleMessage(Message.obtain(loader.mHandler, App.MSG_getview, 14, 0));
		assertEquals(1, asked());
		loader.setAllowedPageExists(3);
		// Now 3 pages are allowed. Row 13 is not the last, so no request goes out; row 14 is, and
		// page 2 loads.
		loader.mHandler.handleMessage(Message.obtain(loader.mHandler, App.MSG_getview, 13, 0));
		assertEquals(1, asked());
		loader.mHandler.handleMessage(Message.obtain(loader.mHandler, App.MSG_getview, 14, 0));
		assertTrue(waitFor(() -> ended.contains(2)));
		// Page 2 brings only 2 rows, 17 in all. That short page ends the list, so row 16 asks for
		// nothing although a third page is allowed.
		assertEquals(17, rows.size());
		loader.mHandler.handleMessage(Message.obtain(loader.mHandler, App.MSG_getview, 16, 0));
		assertEquals(2, asked());
	}
}
