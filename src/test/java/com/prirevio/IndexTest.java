/*
 * Drives IndexActivity under Robolectric and checks it by the intents its clicks start and by the
 * pages its view pager holds. Each test starts fresh screens through AppTestBase's start and
 * login, and polls with waitFor because pages and lists fill from asynchronous requests. The
 * product tab is checked as its tag settings are saved and re-read. The info tab is checked
 * through flings on its headline gallery. The showoff and personal tabs are checked by the
 * activities they open. Further tests cover the back-key exit dialog, the dialog shown without
 * external storage, MainActivity's tab host, and that the push receiver is registered and survives
 * good and bad payloads.
 */
package com.prirevio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.ListView;
import android.widget.TabHost;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.drasalio.arplifyshowcase.QCARViewActivity;
import com.prirevio.activity.*;
import com.prirevio.core.PushParseReceiver;
import com.prirevio.ui.FlingGallery;
import com.utils.SaveUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.ArrayList;
import java.util.List;

/** IndexActivity's four tabs, MainActivity's tab host and the push receiver. */
public class IndexTest extends AppTestBase {

	/**
	 * Tests compare this count to the tab's page count: 7 before any tag is saved, and one fixed
	 * first page plus one page per saved tag after that.
	 */
	private static int pages(Activity screen) {
		return ((ViewPager) screen.findViewById(R.id.pager)).getAdapter().getCount();
	}

	/** Waits until the screen starts an activity of that class; its intent. */
	private static Intent started(Activity screen, Class<?> type) {
		// A one-element array lets the lambda keep the intent it polled. Each poll pops one intent
		// from the shadow's queue, so intents of other classes started earlier are skipped and
		// dropped.
		Intent[] next = new Intent[1];
		assertTrue(waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null
				&& next[0].getComponent().getClassName().equals(type.getName())));
		return next[0];
	}

	/** The first goods row of the page the pager shows, "" while it has none. */
	private static String shownRow(Activity screen) {
		ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			PullToRefreshListView page = NewsTest.find((ViewGroup) pager.getChildAt(i));
			// A child is the shown page when its left edge equals the pager's scroll offset. More
			// than 2 adapter rows means at least one data row besides the pull header and footer,
			// and position 1 is the first row after the header.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX() && page != null && page.getRefreshableView().getCount() > 2) {
				ListView lv = page.getRefreshableView();
				return texts(lv.getAdapter().getView(1, null, lv));
			}
		}
		return "";
	}

	/**
	 * The top bar's third child is its right button; the tests see it open search on the product
	 * and info tabs and the profile on the personal tab.
	 */
	private static void right(Activity screen) {
		((ViewGroup) screen.findViewById(R.id.ui_topbar)).getChildAt(2).performClick();
	}

	/**
	 * A 300-pixel leftward swipe over 40 ms at a fixed height, so the gallery moves on by one
	 * image.
	 */
	private static void fling(FlingGallery gallery) {
		long t = SystemClock.uptimeMillis();
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 50, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, 50, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 50, 0));
	}

	@Test
	public void tabsShowTheirPagesGalleryShowcaseAndLogin() {
		IndexActivity index = start(IndexActivity.class);
		// Seven pages are expected before any tag is saved.
		assertTrue(waitFor(() -> pages(index) == 7));
		right(index);
		started(index, SearchActivity.class);

		// the add button opens the tag settings; an OK result rebuilds the pages from the saved tags
		index.findViewById(R.id.ui_fragment_product_toolbar_addpoi).performClick();
		ShadowActivity.IntentForResult poi = shadowOf(index).getNextStartedActivityForResult();
		assertEquals(POISettingActivity.class.getName(), poi.intent.getComponent().getClassName());
		// Extra 0 marks the product tags; NewsTest sees the news tab send 1.
		assertEquals(0, poi.intent.getIntExtra("bundle.key.data", -1));
		SaveUtil.savePreference(index, "com.prirevio.saved.tag.product.attention", "1,2");
		// A fake OK result makes the screen re-read the saved tags; "1,2" gives the fixed page
		// plus two, hence 3.
		shadowOf(index).receiveResult(poi.intent, Activity.RESULT_OK, new Intent());
		assertTrue(waitFor(() -> pages(index) == 3));
		// reordered, each title shows its own category's goods
		ViewPager pager = (ViewPager) index.findViewById(R.id.pager);
		pager.setCurrentItem(2, false);
		assertTrue(waitFor(() -> shownRow(index).startsWith("男士印花T恤")));
		SaveUtil.savePreference(index, "com.prirevio.saved.tag.product.attention", "5,3,4,2,6");
		shadowOf(index).receiveResult(poi.intent, Activity.RESULT_OK, new Intent());
		// With five saved ids the indicator lists six titles: the fixed first title, then one
		// title per id in saved order.
		assertTrue(waitFor(() -> texts(index.findViewById(R.id.indicator)).equals("推荐 | 美妆 | 鞋包 | 配饰 | 男装 | 家居 | ")));
		// 男装 stays shown at its new place; the page now at 男装's old place is 鞋包's
		assertEquals(4, pager.getCurrentItem());
		assertTrue(waitFor(() -> shownRow(index).startsWith("男士印花T恤")));
		pager.setCurrentItem(2, false);
		assertTrue(waitFor(() -> shownRow(index).startsWith("白色帆布鞋")));

		// The info tab is ready once its gallery exists with one child and the pager again holds 7
		// pages.
		index.findViewById(R.id.ui_tab_info).performClick();
		assertTrue(waitFor(() -> index.findViewById(R.id.ui_gallery) != null && pages(index) == 7
				&& ((FlingGallery) index.findViewById(R.id.ui_gallery)).getChildCount() == 1));
		FlingGallery gallery = (FlingGallery) index.findViewById(R.id.ui_gallery);
		List<String> shown = new ArrayList<String>();
		// Each change records "position/count", so the list shows both how many changes fired and
		// how many headlines the gallery holds.
		gallery.setOnChangeListener((g, position, adapter) -> shown.add(position + "/" + adapter.getCount()));
		fling(gallery);
		assertEquals("[1/5]", shown.toString());
		// back from the product tab the headlines show once each
		index.findViewById(R.id.ui_tab_product).performClick();
		index.findViewById(R.id.ui_tab_info).performClick();
		// A different gallery instance shows the news views were rebuilt. A second "1/5" rather
		// than "1/10" shows the headlines were not added twice.
		assertTrue(waitFor(() -> index.findViewById(R.id.ui_gallery) != gallery
				&& ((FlingGallery) index.findViewById(R.id.ui_gallery)).getChildCount() == 1));
		FlingGallery again = (FlingGallery) index.findViewById(R.id.ui_gallery);
		again.setOnChangeListener((g, position, adapter) -> shown.add(position + "/" + adapter.getCount()));
		fling(again);
		assertEquals("[1/5, 1/5]", shown.toString());
		right(index);
		started(index, SearchActivity.class);

		index.findViewById(R.id.ui_tab_showoff).performClick();
		// The showoff tab starts QCARViewActivity.
		started(index, QCARViewActivity.class);

		index.findViewById(R.id.ui_tab_personal).performClick();
		// Logged out, the personal tab sends the user to login with type "1", and its right button
		// opens the profile.
		assertEquals("1", started(index, LoginActivity.class).getStringExtra("type"));
		right(index);
		started(index, ProfileActivity.class);
	}

	@Test
	public void personalTabShowsTheMemberWhenLoggedIn() {
		login();
		IndexActivity index = start(IndexActivity.class);
		index.findViewById(R.id.ui_tab_personal).performClick();
		assertTrue(waitFor(() -> texts(index.getWindow().getDecorView()).contains("tester | 测试账号，爱逛街。")));
	}

	@Test
	public void backAsksThenClosesEveryScreen() {
		ProductActivity other = start(ProductActivity.class);
		IndexActivity index = start(IndexActivity.class);
		// onKeyDown returns true to consume the back key and shows a dialog instead of finishing.
		assertTrue(index.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出程序", shadowOf(ask).getTitle());
		assertFalse(index.isFinishing());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming finishes not only the index screen but also the ProductActivity started
		// before it.
		assertTrue(waitFor(() -> index.isFinishing() && other.isFinishing()));
	}

	@Test
	public void withoutCardTheExitDialogClosesTheScreen() {
		// With storage removed, the dialog appears only once the window gains focus, hence the
		// explicit windowFocusChanged(true) before reading the latest dialog.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ActivityController<IndexActivity> c = Robolectric.buildActivity(IndexActivity.class).setup();
		c.windowFocusChanged(true);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提示", shadowOf(exit).getTitle());
		assertTrue(exit.isShowing());
		// The neutral button is the dialog's only way out here, and it finishes the screen.
		exit.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertTrue(waitFor(() -> c.get().isFinishing()));
	}

	@Test
	public void mainActivityOpensWithItsTabHostSetUp() {
		MainActivity main = start(MainActivity.class);
		assertNotNull(((TabHost) main.findViewById(R.id.tabhost)).getTabWidget());
	}

	@Test
	public void pushReceiverReadsGoodsAndBadPushes() {
		Intent push = new Intent("com.parse.push.intent.RECEIVE");
		// The push action must be matched by a registered receiver before the payloads are fed in.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(push));
		push.putExtra("com.parse.Channel", "goods");
		// The payloads are a goods push, a push of another category and a non-JSON string; the
		// test passes only if onReceive throws on none of them.
		for (String data : new String[] { "{\"category\":\"goods\",\"id\":\"3\"}", "{\"category\":\"news\"}", "not json" }) {
			push.putExtra("com.parse.Data", data);
			new PushParseReceiver().onReceive(RuntimeEnvironment.getApplication(), push);
		}
	}
}
