/*
 * Tests the goods detail screen, opened with the extras a goods list passes, against ApiServer's
 * store. open() waits for StrongResponder.open to reach zero, so assertions run only after every
 * request of the screen has been answered. Setting a part of the store to null makes the server
 * fail that call. The tests cover the shown goods, a load that finishes after the screen is
 * paused, a failed load, like and comment requiring login, the share, buy, avatar and gallery
 * actions, and comment paging.
 */
package com.prirevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.util.Constants;
import com.drasalio.arplifyshowcase.SysApplication;
import com.prirevio.activity.LoginActivity;
import com.prirevio.activity.MemberDetailActivity;
import com.prirevio.activity.ProductDetailActivity;
import com.prirevio.activity.ViewImageActivity;
import com.prirevio.activity.WebActivity;
import com.prirevio.core.App;
import com.prirevio.stub.ApiServer;
import com.prirevio.ui.MyScrolLoadListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Goods detail: ProductDetailActivity as the goods lists open it. */
public class DetailTest extends AppTestBase {

	/** Opens the goods as GoodsListAdapter opens its third row, and waits until its requests end. */
	private static ProductDetailActivity open(String goodsid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class);
		// The position extra comes back later as SysApplication.position, and img becomes the
		// share media URL.
		intent.putExtra("position", 2);
		intent.putExtra("goodsid", goodsid);
		intent.putExtra("img", "http://www.app-portal.example/img/goods_" + goodsid + ".png");
		intent.putExtra("type", "list");
		ProductDetailActivity screen = start(ProductDetailActivity.class, intent);
		assertTrue(waitFor(() -> StrongResponder.open == 0));
		return screen;
	}

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static Intent started(Class<?> type) {
		Intent next = nextStarted();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Each indicator dot: g (new_icon_g) or w. */
	private static String dots(ProductDetailActivity screen) {
		ViewGroup dots = (ViewGroup) screen.findViewById(R.id.ui_iconlayout);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < dots.getChildCount(); i++) {
			// getCreatedFromResId tells which drawable resource a dot's background came from; any
			// other resource prints "?".
			int res = shadowOf(dots.getChildAt(i).findViewById(R.id.image).getBackground()).getCreatedFromResId();
			out.append(res == R.drawable.new_icon_g ? "g" : res == R.drawable.new_icon_w ? "w" : "?");
		}
		return out.toString();
	}

	private static String row(ListView list, int i) {
		return texts(list.getChildAt(i));
	}

	@Test
	public void showsTheGoods() {
		ProductDetailActivity screen = open("1");
		Gallery gallery = (Gallery) screen.findViewById(R.id.ui_gallery);
		assertEquals(3, gallery.getAdapter().getCount());
		// With the first of three images selected, only the first dot is g.
		assertEquals("gww", dots(screen));
		gallery.setSelection(2);
		// Selecting position 2 moves the g to the third dot.
		assertTrue(waitFor(() -> dots(screen).equals("wwg")));
		assertEquals("碎花连衣裙", text(screen, R.id.ui_product_info));
		assertEquals("79.00", text(screen, R.id.ui_price));
		assertEquals("3人称赞", text(screen, R.id.ui_liked_count));
		assertEquals("喜欢", text(screen, R.id.ui_btn_like));
		View user = screen.findViewById(R.id.ui_user_info);
		assertEquals("alice | 2024-05-01 | 碎花连衣裙，做工精致，百搭实穿，小编亲测推荐。 | ", texts(user));
		ImageView avatar = user.findViewById(R.id.ui_item_avatar);
		assertTrue(waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable));
		assertEquals("http://www.app-portal.example/img/avatar_2.png", avatar.getTag(Constants.TAG_URL));
		// relationItems is read by reflection: nine related goods were loaded.
		assertEquals(9, ((List<?>) ReflectionHelpers.getField(screen, "relationItems")).size());
		ListView comments = (ListView) screen.findViewById(R.id.ui_comment_list);
		assertEquals(3, comments.getAdapter().getCount());
		// Only the user at the start and the content at the end of the row are checked; the time
		// between them is not.
		assertTrue(row(comments, 0), row(comments, 0).startsWith("tester | ") && row(comments, 0).endsWith(" | 求尺码建议 | "));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// An unknown goods id loads nothing and shows the no-data toast.
		open("99");
		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingWhileLoadingFillsThePageOnReturnAndAFailedLoadCloses() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("goodsid", "1");
		ActivityController<ProductDetailActivity> away;
		// Setup and pause both run while STORE's monitor is held, so the screen is already paused
		// when the answer is handled.
		synchronized (ApiServer.STORE) { // the server answers after the screen is left
			away = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().pause();
		}
		assertTrue(waitFor(() -> StrongResponder.open == 0));
		// On resume the screen shows the data that arrived while it was paused.
		away.resume();
		ListView comments = (ListView) away.get().findViewById(R.id.ui_comment_list);
		assertTrue(waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 3));
		assertEquals("碎花连衣裙", text(away.get(), R.id.ui_product_info));

		ApiServer.STORE.goods = null; // the server answers 500
		ProductDetailActivity failed = open("1");
		// A failed load finishes the screen and leaves an error dialog.
		assertTrue(failed.isFinishing());
		assertEquals("网络连接失败，请稍后重试", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void likeNeedsLoginThenTogglesAndAFailureChangesNothing() {
		open("1").findViewById(R.id.ui_btn_like).performClick();
		// Without login no request is sent, and LoginActivity is started with type "1".
		assertEquals(0, StrongResponder.open);
		assertEquals("1", started(LoginActivity.class).getStringExtra("type"));

		login();
		ProductDetailActivity screen = open("1");
		Button like = (Button) screen.findViewById(R.id.ui_btn_like);
		// The logged-in user already likes goods 1, so the button offers to cancel and the count
		// is 3.
		assertEquals("取消喜欢", like.getText().toString());
		like.performClick();
		// Unliking drops the count from 3 to 2, turns the text white and sets SysApplication.like
		// to "0". Liking again restores 3, the orange text and "1", and records position 2 from
		// the extra.
		assertTrue(waitFor(() -> text(screen, R.id.ui_liked_count).equals("2人称赞")));
		assertEquals("喜欢", like.getText().toString());
		assertEquals(screen.getColor(R.color.white), like.getCurrentTextColor());
		assertEquals("0", SysApplication.like);
		like.performClick();
		assertTrue(waitFor(() -> text(screen, R.id.ui_liked_count).equals("3人称赞")));
		assertEquals("取消喜欢", like.getText().toString());
		assertEquals(screen.getColor(R.color.app_orange_FCD346), like.getCurrentTextColor());
		assertEquals("1", SysApplication.like);
		assertEquals(2, SysApplication.position);

		ApiServer.STORE.likes = null; // the server answers 500
		like.performClick();
		// After the failed request the text, the count and the enabled state are unchanged.
		assertTrue(waitFor(() -> StrongResponder.open == 0));
		assertEquals("取消喜欢", like.getText().toString());
		assertEquals("3人称赞", text(screen, R.id.ui_liked_count));
		assertTrue(like.isEnabled());
	}

	@Test
	public void commentNeedsLoginThenPostsAndReloads() {
		ProductDetailActivity visitor = open("1");
		// Both the comment button and the send button require login, and neither sends a request.
		visitor.findViewById(R.id.ui_btn_comment).performClick();
		assertEquals("1", started(LoginActivity.class).getStringExtra("type"));
		visitor.findViewById(R.id.comment_btn0).performClick();
		assertEquals("1", started(LoginActivity.class).getStringExtra("type"));
		assertEquals(0, StrongResponder.open);

		login();
		ProductDetailActivity screen = open("1");
		EditText input = (EditText) screen.findViewById(R.id.comment_publish_text0);
		InputMethodManager keyboard = screen.getSystemService(InputMethodManager.class);
		screen.findViewById(R.id.ui_btn_comment).performClick();
		// The comment button toggles the input: the first tap shows and focuses it and opens the
		// keyboard, the second hides the keyboard.
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
		assertTrue(input.isShown() && input.isFocused());
		screen.findViewById(R.id.ui_btn_comment).performClick();
		assertFalse(shadowOf(keyboard).isSoftInputVisible());

		View send = screen.findViewById(R.id.comment_btn0);
		send.performClick();
		// Empty input is refused on the screen itself: no request and a dialog.
		assertEquals(0, StrongResponder.open);
		assertEquals("字数太少了，不要偷懒", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		input.setText(" ");
		send.performClick();
		// A single space passes that local check, so a request goes out, and the refusal dialog
		// comes after its answer.
		assertTrue(waitFor(() -> StrongResponder.open == 0));
		assertEquals("评论内容不能为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		input.setText("好看");
		send.performClick();
		ListView comments = (ListView) screen.findViewById(R.id.ui_comment_list);
		// Four rows mean the list reloaded with the new comment. It comes first, and the input is
		// cleared.
		assertTrue(waitFor(() -> comments.getChildCount() == 4 && StrongResponder.open == 0));
		assertTrue(row(comments, 0), row(comments, 0).startsWith("tester | ") && row(comments, 0).endsWith(" | 好看 | "));
		assertEquals("", input.getText().toString());
	}

	@Test
	public void sharesBuysAndOpens() throws Exception {
		ProductDetailActivity screen = open("1");
		Object share = ReflectionHelpers.getField(screen, "mController");
		String link = "http://www.shop.example/note.php?action=index&sid=1";
		for (View button : new View[] { screen.findViewById(R.id.ui_btn_forward), screen.getTopbar().getChildAt(2) }) {
			// The share fields are cleared before each button, so each click must set them again
			// itself.
			ReflectionHelpers.setField(share, "shareContent", null);
			ReflectionHelpers.setField(share, "shareMedia", null);
			button.performClick();
			// The share text is the goods name, a newline and the note link. The same link goes to
			// the web site field and to both handlers, and the media URL is the img extra.
			assertEquals("碎花连衣裙\n" + link, ReflectionHelpers.getField(share, "shareContent"));
			assertEquals(link, ReflectionHelpers.getField(share, "appWebSite"));
			assertEquals("http://www.app-portal.example/img/goods_1.png",
					ReflectionHelpers.getField(ReflectionHelpers.getField(share, "shareMedia"), "url"));
			assertEquals(link, ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "wxHandler"), "contentURL"));
			assertEquals(link, ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "circleHandler"), "contentURL"));
		}

		for (int id : new int[] { R.id.ui_btn_buy, R.id.ui_buy0 }) {
			screen.findViewById(id).performClick();
			// Both buy buttons open WebActivity with the item URL.
			assertEquals("http://www.shop.example/item/1.html", started(WebActivity.class).getStringExtra("url"));
		}

		screen.findViewById(R.id.ui_user_info).findViewById(R.id.ui_item_avatar).performClick();
		// The avatar opens the poster's member page with the poster's uid and name.
		Intent member = started(MemberDetailActivity.class);
		assertEquals("1", member.getStringExtra("type"));
		assertEquals("2", member.getStringExtra("uid"));
		assertEquals("alice", member.getStringExtra("userName"));

		Gallery gallery = (Gallery) screen.findViewById(R.id.ui_gallery);
		gallery.performItemClick(gallery.getSelectedView(), 1, 0);
		Intent images = started(ViewImageActivity.class);
		// The tapped index is passed along with a JSON array of all three gallery URLs under
		// "gal".
		assertEquals(1, images.getIntExtra("bundle.key.data", -1));
		JSONArray data = new JSONArray(images.getStringExtra("data"));
		assertEquals(3, data.length());
		assertEquals("http://www.app-portal.example/img/goods_1.png", data.getJSONObject(0).getString("gal"));
		assertEquals("http://www.app-portal.example/img/goods_1_g2.png", data.getJSONObject(2).getString("gal"));
	}

	@Test
	public void commentsPageUntilAShortPageAndReloadStartsAgain() throws Exception {
		// The store holds 3 seeded comments, so 17 more make 20. Falling create_time values keep
		// them in a fixed order with distinct contents.
		for (int i = 1; i <= 17; i++) { // 20 comments on goods 1: a page of 15, then 5
			ApiServer.STORE.comments.put(new JSONObject().put("comment_id", 100 + i).put("sid", 1).put("uid", 2)
					.put("content", "c" + i).put("create_time", 1714000000 - i));
		}
		ProductDetailActivity screen = open("1");
		ListView comments = (ListView) screen.findViewById(R.id.ui_comment_list);
		// Twenty rows appear without scrolling, so the first page of 15 and the second of 5 both
		// load.
		assertTrue(waitFor(() -> comments.getChildCount() == 20 && StrongResponder.open == 0));
		Set<String> rows = new HashSet<String>();
		for (int i = 0; i < 20; i++) {
			rows.add(row(comments, i));
		}
		// Twenty distinct rows mean the two pages do not overlap.
		assertEquals(20, rows.size());

		MyScrolLoadListView loader = ReflectionHelpers.getField(screen, "commentListView");
		// Sends the message the list posts when row 19 is shown; after the short page of 5 it must
		// not ask for page 3.
		loader.mHandler.sendMessage(Message.obtain(null, App.MSG_getview, 19, 0)); // the last row shows again
		// idle() runs the posted message right away, so a counter of zero means no request was
		// begun.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, StrongResponder.open); // no page 3 asked after the short page 2

		ApiServer.STORE.comments.put(new JSONObject().put("comment_id", 200).put("sid", 1).put("uid", 3)
				.put("content", "新的").put("create_time", 1800000000));
		loader.reload();
		// reload starts again from page one and now gets 21 comments; the new one, with the
		// largest time, comes first.
		assertTrue(waitFor(() -> comments.getChildCount() == 21 && StrongResponder.open == 0));
		assertTrue(row(comments, 0).endsWith(" | 新的 | "));
		rows.clear();
		for (int i = 0; i < 21; i++) {
			rows.add(row(comments, i));
		}
		assertEquals(21, rows.size());
	}
}
