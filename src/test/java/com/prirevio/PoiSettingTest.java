/*
 * Exercises the category settings screen from both sides: the product and info screens open it for
 * a result, its two grids move categories between shown and dropped, and a long press drags one
 * cell onto another. Leaving by the top bar or the back key saves the shown ids as a comma list in
 * a preference and returns the same list. The product screen then rebuilds its pages from that
 * list, also on a fresh start. The Attention split, BundleVO's key check and App's loading of
 * saved ids are checked directly, and a landscape run covers dragging in a scrolled grid.
 */
package com.prirevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.prirevio.activity.InfoActivity;
import com.prirevio.activity.POISettingActivity;
import com.prirevio.activity.ProductActivity;
import com.prirevio.activity.ProfileActivity;
import com.prirevio.core.App;
import com.prirevio.data.Attention;
import com.prirevio.data.BundleVO;
import com.utils.SaveUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/** Category settings: POISettingActivity, the product screen after it, and the attention rules. */
public class PoiSettingTest extends AppTestBase {

	/**
	 * Preference keys under which the settings screen stores the shown ids of each category; tests
	 * read and seed them directly through SaveUtil.
	 */
	private static final String PRODUCT = "com.prirevio.saved.tag.product.attention";
	private static final String INFO = "com.prirevio.saved.tag.info.attention";

	/**
	 * Waits until every adapter item has a child view, so child indexes match positions; the
	 * wait's outcome is not asserted, so the grid is returned either way.
	 */
	static GridView grid(Activity s, int id) {
		GridView g = (GridView) s.findViewById(id);
		waitFor(() -> g.getChildCount() == g.getCount());
		return g;
	}

	/**
	 * Clicks the cell at a position by passing the child at that index, which is the right cell
	 * only while the grid is not scrolled.
	 */
	static void tap(Activity s, int id, int position) {
		GridView g = grid(s, id);
		g.performItemClick(g.getChildAt(position), position, 0);
	}

	/**
	 * Joins ids with commas and no leading separator, e.g. ids 3, 1, 3 give "3,1,3"; an empty list
	 * gives "".
	 */
	static String ids(List<BundleVO> list) {
		StringBuilder out = new StringBuilder();
		for (BundleVO vo : list) out.append(out.length() == 0 ? "" : ",").append(vo.getId());
		return out.toString();
	}

	static String indicator(Activity a) {
		return texts(a.findViewById(R.id.indicator));
	}

	@Test
	public void addButtonSettingsReorderSaveAndProductScreenShowsThem() {
		ProductActivity a = start(ProductActivity.class);
		// Seven pages: 推荐 plus the six product categories.
		assertTrue(waitFor(() -> ((ViewPager) a.findViewById(R.id.pager)).getAdapter().getCount() == 7));
		a.findViewById(R.id.ui_fragment_product_toolbar_addpoi).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(POISettingActivity.class.getName(), asked.intent.getComponent().getClassName());
		// Extra and request code 0 both select the product category; the info screen passes 1 in
		// both.
		assertEquals(0, asked.intent.getIntExtra("bundle.key.data", -1));
		assertEquals(0, asked.requestCode);

		POISettingActivity s = Robolectric.buildActivity(POISettingActivity.class, asked.intent).setup().get();
		assertEquals("女装 | 男装 | 鞋包 | 配饰 | 美妆 | 家居 | ", texts(grid(s, R.id.ui_positive)));
		assertEquals("", texts(grid(s, R.id.ui_negative)));
		// Positions shift after each removal: tapping 1 drops 男装, leaving 女装 鞋包 配饰 美妆 家居, so
		// position 3 is then 美妆.
		tap(s, R.id.ui_positive, 1);
		tap(s, R.id.ui_positive, 3);
		assertEquals("男装 | 美妆 | ", texts(grid(s, R.id.ui_negative)));
		// A restored category goes to the end of the shown grid, not back to its old place.
		tap(s, R.id.ui_negative, 0);
		assertEquals("女装 | 鞋包 | 配饰 | 家居 | 男装 | ", texts(grid(s, R.id.ui_positive)));

		GridView pos = grid(s, R.id.ui_positive);
		View from = pos.getChildAt(0), to = pos.getChildAt(2);
		Vibrator vibrator = (Vibrator) s.getSystemService(Context.VIBRATOR_SERVICE);
		// Holding a cell down starts the drag; the vibration shows the long press fired, so the
		// move waits for it.
		ProductTest.touch(pos, MotionEvent.ACTION_DOWN, from.getLeft() + 5, from.getTop() + 5);
		assertTrue("a long press vibrates", waitFor(() -> shadowOf(vibrator).getMilliseconds() > 0));
		ProductTest.touch(pos, MotionEvent.ACTION_MOVE, to.getLeft() + 5, to.getTop() + 5);
		ProductTest.touch(pos, MotionEvent.ACTION_UP, to.getLeft() + 5, to.getTop() + 5);
		// Dropping on another cell swaps the two: 女装 at 0 and 配饰 at 2 trade places while 鞋包 stays;
		// a move would have given 鞋包 | 配饰 | 女装 instead.
		assertEquals("配饰 | 鞋包 | 女装 | 家居 | 男装 | ", texts(grid(s, R.id.ui_positive)));

		// Top bar child 2 saves and finishes. Ids follow the starting order, 女装 1 through 家居 6, so
		// 配饰 鞋包 女装 家居 男装 becomes "4,3,1,6,2", in the result and in the preference.
		s.getTopbar().getChildAt(2).performClick();
		assertTrue(s.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		assertEquals("4,3,1,6,2", shadowOf(s).getResultIntent().getStringExtra("bundle.key.data"));
		assertEquals("4,3,1,6,2", SaveUtil.getPreference(s, PRODUCT));

		// Hands the result to the product screen: 推荐 stays first and the dropped 美妆 loses its
		// page, leaving six.
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(s).getResultIntent());
		String saved = "推荐 | 配饰 | 鞋包 | 女装 | 家居 | 男装 | ";
		assertTrue(waitFor(() -> saved.equals(indicator(a))));
		assertEquals(6, ((ViewPager) a.findViewById(R.id.pager)).getAdapter().getCount());
		// The page for id 4, now first after 推荐, gets its fragment while the one for id 1, three
		// places further on, has none.
		assertTrue(waitFor(() -> ProductTest.fragment(a, "4") != null));
		assertNull(ProductTest.fragment(a, "1"));

		// A new product screen reads the same preference, so the order survives a restart.
		a.finish();
		ProductActivity next = start(ProductActivity.class);
		assertTrue(waitFor(() -> saved.equals(indicator(next))));
	}

	/**
	 * The info screen asks with 1; a screen built from the profile's intent shows category 0.
	 */
	@Test
	public void otherEntriesCategoryButtonsAndBackKey() {
		InfoActivity info = start(InfoActivity.class);
		info.findViewById(R.id.ui_fragment_product_toolbar_addpoi).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(POISettingActivity.class.getName(), asked.intent.getComponent().getClassName());
		assertEquals(1, asked.intent.getIntExtra("bundle.key.data", -1));
		assertEquals(1, asked.requestCode);

		ProfileActivity profile = start(ProfileActivity.class);
		profile.findViewById(R.id.ui_profile_custom_category).performClick();
		Intent fromProfile = nextStarted();
		POISettingActivity s = Robolectric.buildActivity(POISettingActivity.class, fromProfile).setup().get();
		assertEquals(0, s.getCategory());
		// Even the button of the category already shown saves it: the product list is written in
		// full while the info key reads as empty.
		s.findViewById(R.id.ui_btn_product).performClick(); // the shown category's own button
		assertEquals("1,2,3,4,5,6", SaveUtil.getPreference(s, PRODUCT));
		assertEquals("", SaveUtil.getPreference(s, INFO));
		tap(s, R.id.ui_positive, 0);

		// Switching category saves the one being left, so dropping 女装 (id 1) reaches the product
		// key at once; the grid then reloads with the info categories, hence the wait.
		s.findViewById(R.id.ui_btn_info).performClick();
		assertEquals("2,3,4,5,6", SaveUtil.getPreference(s, PRODUCT));
		assertTrue(waitFor(() -> s.getCategory() == 1 && texts(grid(s, R.id.ui_positive)).equals("潮流 | 搭配 | 美容 | 明星 | 生活 | 数码 | ")));
		// Drops 搭配, id 102.
		tap(s, R.id.ui_positive, 1);
		// to 单品 and back: 搭配 stays dropped
		s.findViewById(R.id.ui_btn_product).performClick();
		s.findViewById(R.id.ui_btn_info).performClick();
		assertTrue(waitFor(() -> texts(grid(s, R.id.ui_positive)).equals("潮流 | 美容 | 明星 | 生活 | 数码 | ")));

		// The back key saves and returns like the top bar's button: the info ids without 102.
		s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(s.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		assertEquals("101,103,104,105,106", shadowOf(s).getResultIntent().getStringExtra("bundle.key.data"));
		assertEquals("101,103,104,105,106", SaveUtil.getPreference(s, INFO));
	}

	/**
	 * The screen is driven only through create, start and resume and back comes at once; the
	 * seeded "3,1" must survive, so leaving this early leaves the product key as it was.
	 */
	@Test
	public void backBeforeTheCategoryArrivesKeepsTheSavedIds() {
		SaveUtil.savePreference(App.getInstance(), PRODUCT, "3,1");
		POISettingActivity s = Robolectric.buildActivity(POISettingActivity.class).create().start().resume().get();
		s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(s.isFinishing());
		assertEquals("3,1", SaveUtil.getPreference(s, PRODUCT));
	}

	@Test
	public void attentionSplitUnregisteredKeyAndSavedPreferenceRoundTrip() {
		List<BundleVO> tags = new ArrayList<BundleVO>();
		for (int id = 1; id <= 6; id++) tags.add(new BundleVO(id, 0));
		// Saved ids 3, 99, 1, 3 against tags 1 to 6: 99 matches no tag and is skipped, the
		// repeated 3 is kept, so positive is 3,1,3 and negative holds the rest in tag order,
		// 2,4,5,6.
		Attention attention = new Attention(tags, new int[] { 3, 99, 1, 3 });
		assertEquals("3,1,3", ids(attention.getPositive()));
		assertEquals("2,4,5,6", ids(attention.getNegative()));
		// With no saved ids every tag is negative.
		attention.setPrefixs(new int[0]);
		assertEquals("", ids(attention.getPositive()));
		assertEquals("1,2,3,4,5,6", ids(attention.getNegative()));

		// BundleVO accepts only registered keys; price is not one, and both writing and reading it
		// throw.
		try {
			new BundleVO().setValue("price", 1);
			fail("an unregistered key is refused");
		} catch (IllegalArgumentException expected) {
		}
		try {
			new BundleVO().getValue("price");
			fail("an unregistered key is refused");
		} catch (IllegalArgumentException expected) {
		}

		App app = App.getInstance();
		// Nothing is loaded until requestIData asks for a category.
		assertNull(app.getProductAttention());
		// With no saved product preference, every product tag is shown.
		app.requestIData(0);
		assertEquals("1,2,3,4,5,6", ids(app.getProductAttention().getPositive()));
		SaveUtil.savePreference(app, PRODUCT, "3,1");
		// The info key saved as "" gives no shown ids and all six, 101 to 106, dropped, unlike the
		// unsaved product key above, which showed all.
		SaveUtil.savePreference(app, INFO, "");
		// Loading again picks up the newly saved product ids.
		app.requestIData(0);
		app.requestIData(1);
		assertEquals("3,1", ids(app.getProductAttention().getPositive()));
		assertEquals("2,4,5,6", ids(app.getProductAttention().getNegative()));
		assertEquals("", ids(app.getInfoAttention().getPositive()));
		assertEquals("101,102,103,104,105,106", ids(app.getInfoAttention().getNegative()));
	}

	/**
	 * Drawable resource the view's background came from, which tells the cell's frame style.
	 */
	private static int frame(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** A phone held sideways scrolls the grid: the drag marks cells by adapter position, and a cancel ends it. */
	@Test
	@Config(qualifiers = "land")
	public void dragInScrolledGridThenCancel() {
		POISettingActivity s = start(POISettingActivity.class);
		GridView pos = grid(s, R.id.ui_positive);
		// Selecting 5 in landscape scrolls so the row starts at 4: child 0 is adapter position 4
		// and child 1 position 5.
		pos.setSelection(5);
		assertTrue(waitFor(() -> pos.getFirstVisiblePosition() == 4));
		View from = pos.getChildAt(0), to = pos.getChildAt(1);
		int y = pos.getHeight() / 2;
		ProductTest.touch(pos, MotionEvent.ACTION_DOWN, from.getLeft() + 5, y);
		assertTrue(waitFor(() -> shadowOf((Vibrator) s.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds() > 0));
		ProductTest.touch(pos, MotionEvent.ACTION_MOVE, to.getLeft() + 5, y);
		// During the drag both the picked cell and the one under the finger get the blue dotted
		// frame, found by adapter position although the grid is scrolled.
		assertEquals(R.drawable.shape_frame_dot_blue, frame(to));
		assertEquals(R.drawable.shape_frame_dot_blue, frame(from));
		// A cancel ends the drag: the floating image leaves the window manager and the target
		// returns to the dark frame.
		ProductTest.touch(pos, MotionEvent.ACTION_CANCEL, to.getLeft() + 5, y);
		ShadowWindowManagerImpl windows = Shadow.extract(s.getSystemService(Context.WINDOW_SERVICE));
		assertTrue("the floating image is gone", windows.getViews().stream().noneMatch(v -> v instanceof ImageView));
		assertEquals(R.drawable.shape_frame_dark, frame(to));
	}
}
