/*
 * Drives the product and home screens against a stubbed server: pages per category, goods rows,
 * pulls that load the next page or reload the first, the top bar that hides on scroll, and where
 * tapping a row leads. Static helpers find a page's fragment and list by category id, count goods
 * rows without the pull header and footer, and feed synthetic touch events; PoiSettingTest reuses
 * them. Failure cases break ApiServer's store or call the page's response handler directly, and
 * the last test runs the item decoders on the stub's answers.
 */
package com.prirevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.prirevio.activity.IndexActivity;
import com.prirevio.activity.ProductActivity;
import com.prirevio.activity.ProductDetailActivity;
import com.prirevio.activity.ProductPagerFragment;
import com.prirevio.activity.SearchActivity;
import com.prirevio.activity.WebActivity;
import com.prirevio.item.CommentItem;
import com.prirevio.item.GoodsItem;
import com.prirevio.item.GoodsItemDetailItem;
import com.prirevio.item.MemberItem;
import com.prirevio.item.SimpleListItem;
import com.prirevio.stub.ApiServer;
import com.prirevio.ui.Topbar;
import com.utils.HttpUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

/** The product tab: pages, rows, pulls, the top bar, opening a goods row, and the item decoders. */
public class ProductTest extends AppTestBase {

	/**
	 * Looks up the page fragment for a category id; null before it is made.
	 */
	static ProductPagerFragment fragment(FragmentActivity a, String cid) {
		return pageFragment(a.getSupportFragmentManager(), ProductPagerFragment.class, cid);
	}

	/** The pull-to-refresh list of the page for cid, once it exists. */
	static PullToRefreshListView page(FragmentActivity a, String cid) {
		ProductPagerFragment f = fragment(a, cid);
		// A missing fragment or a container with no list yet gives null, so callers can poll
		// inside waitFor.
		ViewGroup c = f == null ? null : (ViewGroup) f.getView().findViewById(R.id.ui_container);
		return c == null || c.getChildCount() == 0 ? null : (PullToRefreshListView) c.getChildAt(0);
	}

	/** Goods rows the page shows (the adapter also counts the pull header and footer). */
	static int rows(FragmentActivity a, String cid) {
		PullToRefreshListView p = page(a, cid);
		// -1 marks a missing page; otherwise header and footer are taken off, so 17 adapter items
		// are 15 rows.
		return p == null ? -1 : p.getRefreshableView().getAdapter().getCount() - 2;
	}

	static void touch(View v, int action, float x, float y) {
		// Down time and event time are the same instant; the event is recycled after dispatch.
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Presses at x 100, moves in 10 pixel steps and lifts at the target. The loop stops only
	 * within 1 pixel of the target, so the gap must be a multiple of 10, as 300 to 0, 10 to 400
	 * and 300 to 250 all are; 300 to 0 sends moves at 300, 290 down to 10, then the up at 0.
	 */
	static void drag(View v, float from, float to) {
		touch(v, MotionEvent.ACTION_DOWN, 100, from);
		for (float y = from; Math.abs(y - to) > 1; y += Math.signum(to - from) * 10) {
			touch(v, MotionEvent.ACTION_MOVE, 100, y);
		}
		touch(v, MotionEvent.ACTION_UP, 100, to);
	}

	/** Pulls the list up at its end or down at its start, as a finger does, and waits for the answer. */
	static void pull(PullToRefreshListView p, boolean up) {
		// A pull only works at the matching end, so the list is first scrolled 200 pixels at a
		// time until it is there.
		ListView lv = p.getRefreshableView();
		if (up) {
			assertTrue(waitFor(() -> {
				lv.scrollListBy(200);
				return lv.getLastVisiblePosition() == lv.getCount() - 1;
			}));
			// Finger moves up from 300 to 0, which loads the next page.
			drag(p, 300, 0);
		} else {
			assertTrue(waitFor(() -> {
				lv.scrollListBy(-200);
				// The top counts as reached only when the first row's top is not above the list.
				return lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= 0;
			}));
			// Finger moves down, which reloads from page 1.
			drag(p, 10, 400);
		}
		// The pull must have started a refresh, and the test then waits until the answer ends it.
		assertTrue(p.isRefreshing());
		assertTrue("the pull ends", waitFor(() -> !p.isRefreshing()));
	}

	static ProductActivity productScreen() {
		ProductActivity a = start(ProductActivity.class);
		// Page 0 of the stub starts with 15 rows.
		assertTrue(waitFor(() -> rows(a, "0") == 15));
		return a;
	}

	@Test
	public void productScreenShowsPagesRowsPullsAndTopBar() {
		ProductActivity a = productScreen();
		assertEquals(7, ((ViewPager) a.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals("推荐 | 女装 | 男装 | 鞋包 | 配饰 | 美妆 | 家居 | ", texts(a.findViewById(R.id.indicator)));
		// The page for id 1 loads too, with 10 rows.
		assertTrue(waitFor(() -> rows(a, "1") == 10));

		ListView lv = page(a, "0").getRefreshableView();
		// Adapter position 1 is the first goods row; 0 is the pull header.
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("碎花连衣裙 | 79.00 | 3人称赞 | 购买 | ", texts(row));
		// The image keeps its 400 by 300 ratio across the screen width: a 480 pixel wide screen
		// gives 360.
		assertEquals(a.getResources().getDisplayMetrics().widthPixels * 300 / 400,
				row.findViewById(R.id.list_item_area_top_img).getLayoutParams().height);

		// Page 2 adds 2 rows; a further pull up adds none, and a pull down reloads page 1 alone,
		// back to 15.
		pull(page(a, "0"), true);
		assertEquals(17, rows(a, "0"));
		pull(page(a, "0"), true);
		assertEquals(17, rows(a, "0"));
		pull(page(a, "0"), false);
		assertEquals(15, rows(a, "0"));

		Topbar bar = a.getTopbar();
		View screen = a.getWindow().getDecorView();
		View pager = a.findViewById(R.id.pager);
		int height = pager.getLayoutParams().height;
		// Dragging the screen up by 50 slides the bar out and hides it, and the pager grows by the
		// bar's height; dragging back restores both.
		drag(screen, 300, 250);
		assertTrue(waitFor(() -> bar.getLayoutY() == -a.getTopbarHeight() && bar.getVisibility() == View.GONE));
		assertEquals("the hidden bar's room goes to the pages", height + a.getTopbarHeight(), pager.getLayoutParams().height);
		drag(screen, 250, 300);
		assertTrue(waitFor(() -> bar.getLayoutY() == 0 && bar.getVisibility() == View.VISIBLE));
		assertEquals(height, pager.getLayoutParams().height);

		// Top bar child 2 opens search.
		bar.getChildAt(2).performClick();
		assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void homeTabPageComesBackWithPageOne() {
		IndexActivity index = start(IndexActivity.class);
		// Same list on the home screen's first tab.
		assertTrue(waitFor(() -> rows(index, "0") == 15));
		pull(page(index, "0"), true);
		assertEquals(17, rows(index, "0"));
		// two pages away the page's view goes; coming back builds it again from page 1
		ViewPager pager = (ViewPager) index.findViewById(R.id.pager);
		// Two pages away the first page's view goes; returning rebuilds it from page 1, so the 17
		// loaded rows drop to 15.
		pager.setCurrentItem(2, false);
		assertTrue(waitFor(() -> page(index, "0") == null));
		pager.setCurrentItem(0, false);
		assertTrue(waitFor(() -> rows(index, "0") == 15));
	}

	@Test
	public void goodsRowOpensDetailBuyOpensItsLinkUrlRowOpensUrl() {
		ProductActivity a = productScreen();
		ListView lv = page(a, "0").getRefreshableView();
		View row = lv.getAdapter().getView(1, null, lv);
		// The image opens the detail screen with the row's id, image and size as strings; position
		// is 0 because the header is not counted.
		row.findViewById(R.id.list_item_area_top_img).performClick();
		Intent detail = nextStarted();
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("goodsid"));
		assertEquals(0, detail.getIntExtra("position", -1));
		assertEquals("http://www.app-portal.example/img/goods_1.png", detail.getStringExtra("img"));
		assertEquals("400", detail.getStringExtra("width"));
		assertEquals("300", detail.getStringExtra("height"));
		assertEquals("list", detail.getStringExtra("type"));

		// Buy opens the row's link in the web screen, and the latest dialog is not showing
		// afterwards.
		row.findViewById(R.id.ui_buy0).performClick();
		Intent web = nextStarted();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.shop.example/item/1.html", web.getStringExtra("url"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(3);
		// Page 3 holds 4 rows, so adapter position 4 is its last.
		assertTrue(waitFor(() -> rows(a, "3") == 4));
		ListView l3 = page(a, "3").getRefreshableView();
		View urlRow = l3.getAdapter().getView(4, null, l3);
		// This row has no buy button, and its image opens a web link instead of the detail screen.
		assertEquals("马丁短靴 | 459.00 | 0人称赞 | ", texts(urlRow));
		urlRow.findViewById(R.id.list_item_area_top_img).performClick();
		web = nextStarted();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.shop.example/hi/boots.html", web.getStringExtra("url"));
	}

	@Test
	public void failedOrNotOneListsAnswerLeavesRows() throws Exception {
		ProductActivity a = productScreen();
		// A failed reload keeps the rows already shown.
		ApiServer.STORE.goods = null; // the server fails (500)
		pull(page(a, "0"), false);
		assertEquals(15, rows(a, "0"));

		// The handler is private, so reflection reaches it to feed an answer directly.
		Field f = ProductPagerFragment.class.getDeclaredField("asyncHttpResponseHandler");
		f.setAccessible(true);
		((AsyncHttpResponseHandler) f.get(fragment(a, "0"))).onSuccess("{\"status\":\"0\",\"info\":[{\"share_id\":\"9\","
				+ "\"goods_name\":\"x\",\"img\":\"http://www.app-portal.example/img/x.png\",\"img_width\":\"1\",\"img_height\":\"1\"}]}");
		// An answer with status "0" is ignored despite its row: still 15, first row unchanged.
		assertEquals(15, rows(a, "0"));
		ListView lv = page(a, "0").getRefreshableView();
		assertTrue(texts(lv.getAdapter().getView(1, null, lv)).startsWith("碎花连衣裙"));

		// The store is still broken, so this pull fails and the page counter stays put; after
		// reset the same pull loads page 2.
		pull(page(a, "0"), true); // fails: the next pull up asks for page 2 again
		ApiServer.reset();
		pull(page(a, "0"), true);
		assertEquals(17, rows(a, "0"));
		pull(page(a, "0"), true); // page 3 is empty
		// Page 1 held 15 and page 2 held 2, so 14 copies of the first goods entry with fresh share
		// ids 900 to 913 make 31 and put exactly one on page 3; the empty answer before did not
		// advance the counter.
		for (int i = 0; i < 14; i++) ApiServer.STORE.goods.put(new JSONObject(ApiServer.STORE.goods.getJSONObject(0).toString()).put("share_id", 900 + i));
		pull(page(a, "0"), true); // page 3 again, now with a row
		assertEquals(18, rows(a, "0"));
	}

	@Test
	public void itemDecodersReadTheServersAnswers() throws Exception {
		// GoodsItem.list is static, so it is emptied before this decode.
		GoodsItem.list.clear();
		List<GoodsItem> goods = GoodsItem.decodeGoodsList(HttpUtils.getGoodsList("3", 1, "1"));
		assertEquals(4, goods.size());
		GoodsItem g = goods.get(0);
		assertEquals("17 白色帆布鞋 0 300 300 http://www.app-portal.example/img/goods_17.png",
				g.itemId + " " + g.itemName + " " + g.collectCount + " " + g.imgW + " " + g.imgH + " " + g.itemImg);

		// One detail answer feeds three decoders: the goods item, the detail item with its
		// gallery, and the goods item built from the detail.
		String note = HttpUtils.getHttp(HttpUtils.getGoodsDetail("1", "1"));
		g = GoodsItem.decodeGoodsItem(note);
		assertEquals("1 碎花连衣裙 2 alice 3 1", g.itemId + " " + g.itemName + " " + g.userId + " " + g.userName + " " + g.collectCount + " " + g.likeStatus);
		// An unknown id decodes to null.
		assertNull(GoodsItem.decodeGoodsItem(HttpUtils.getHttp(HttpUtils.getGoodsDetail("999", "1"))));

		GoodsItemDetailItem d = GoodsItemDetailItem.decodeDetailFromJson(new JSONObject(note).getJSONObject("info"));
		assertEquals("1 碎花连衣裙 79.00 http://www.shop.example/item/1.html 1 2024-05-01 10:01:00",
				d.itemId + " " + d.itemName + " " + d.itemPrice + " " + d.itemLink + " " + d.likestatus + " " + d.createdTime);
		// The gallery's first image is the list image with its 400 by 300 size.
		assertEquals(3, d.gallery.size());
		assertEquals("http://www.app-portal.example/img/goods_1.png 400 300", d.gallery.get(0).imgUrl + " " + d.gallery.get(0).imgW + " " + d.gallery.get(0).imgH);
		assertEquals("http://www.app-portal.example/img/goods_1_g2.png", d.gallery.get(2).imgUrl);
		g = GoodsItemDetailItem.decodeFromJson(new JSONObject(note).getJSONObject("info"));
		assertEquals("1 碎花连衣裙 2 alice 3 http://www.app-portal.example/img/goods_1.png",
				g.itemId + " " + g.itemName + " " + g.userId + " " + g.userName + " " + g.collectCount + " " + g.itemImg);

		List<MemberItem> fans = MemberItem.decodeMemberList(HttpUtils.getHttp(HttpUtils.urlOfGetMembersByMemberFans("1")));
		assertEquals("2 alice, 3 bob", fans.get(0).userId + " " + fans.get(0).userName + ", " + fans.get(1).userId + " " + fans.get(1).userName);
		assertEquals(3, MemberItem.decodeMemberList(HttpUtils.getMembersByLikeItem("1")).size());
		MemberItem m = MemberItem.decodeMemberDetail(HttpUtils.getHttp(HttpUtils.getMemberDetail("1")));
		assertEquals("1 tester 2 3 1 6", m.userId + " " + m.userName + " " + m.fans + " " + m.favs + " " + m.follows + " " + m.adds);

		List<CommentItem> comments = CommentItem.decodeMemberList(HttpUtils.getHttp(HttpUtils.urlOfGetCommentList("1")));
		assertEquals(3, comments.size());
		// Comments are checked only for non-empty text, user name and item id.
		assertFalse(comments.get(0).text.isEmpty() || comments.get(0).userName.isEmpty() || comments.get(0).itemId.isEmpty());

		List<SimpleListItem> shares = SimpleListItem.decodeSimpleList(HttpUtils.getHttp(HttpUtils.urlOfGetGoodsByMemberPublish("1")));
		assertEquals("15 http://www.app-portal.example/img/goods_15.png", shares.get(0).itemId + " " + shares.get(0).itemImgUrl);
		List<SimpleListItem> found = SimpleListItem.decodeSimpleList(HttpUtils.getHttp(HttpUtils.urlOfSearchGoodsList("牛仔")));
		assertEquals("3 13", found.get(0).itemId + " " + found.get(1).itemId);
		// an empty result whose info is null decodes to no rows
		assertTrue(MemberItem.decodeMemberList("{\"status\":\"1\",\"info\":null}").isEmpty());
		assertTrue(SimpleListItem.decodeSimpleList("{\"status\":\"1\",\"info\":null}").isEmpty());
	}
}
