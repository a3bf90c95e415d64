/*
 * Tests of the entry-screen choice, the about and feedback screens, the recommended apps list, the
 * share screens and the following screen. splashTarget starts the splash screen and returns which
 * screen it opened, so a saved choice can be checked against the screen that really follows; tap
 * clicks a radio row and right taps the top bar's right-hand item. Tests edit ApiServer.STORE to
 * shape the ad, the app list and stored feedback, and install a package through Robolectric's
 * package manager so the share screens can send.
 */
package com.prirevio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prirevio.activity.*;
import com.prirevio.core.App;
import com.prirevio.stub.ApiServer;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.utils.SaveUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Entry screen, about, feedback, recommended apps, sharing and following. */
public class SettingsTest extends AppTestBase {

	/**
	 * Consumes the next started intent, which the splash screen must have started.
	 */
	private static String splashTarget() {
		start(SplashActivity.class);
		return nextStarted().getComponent().getClassName();
	}

	private static void tap(android.app.Activity a, int id) {
		((RadioButton) a.findViewById(id)).performClick();
	}

	/** The top bar's right button: the screen's send or save action. */
	private static void right(BaseActivity screen) {
		// Child 2 of the top bar is its right-hand item; it fails on a top bar with fewer
		// children.
		screen.getTopbar().getChildAt(2).performClick();
	}

	@Test
	public void entryChoiceOpensThatScreenOnNextStart() throws Exception {
		App app = App.getInstance();
		// Clearing the first-run flag skips the intro, and the ended ad window below skips the ad,
		// so the splash goes straight to the chosen home.
		SaveUtil.savePreferenceBoolean(app, "com.prirevio.saved.firstrun", false);
		ApiServer.STORE.seed.getJSONObject("ad").put("end_time", "2001/01/01 00:00:00");
		CustomEntryActivity screen = start(CustomEntryActivity.class);
		RadioGroup group = (RadioGroup) screen.findViewById(R.id.ui_custom_entry_group);
		// With nothing saved the checked entry is tag "0".
		assertEquals("0", group.findViewById(group.getCheckedRadioButtonId()).getTag());
		((RadioButton) group.findViewWithTag("3")).performClick();
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("3", SaveUtil.getPreference(app, "com.prirevio.saved.tag.home"));
		// Tag "3" opens VisitorActivity while logged out and MeActivity once logged in.
		assertEquals(VisitorActivity.class.getName(), splashTarget());
		login();
		assertEquals(MeActivity.class.getName(), splashTarget());

		// A reopened screen checks the saved tag, not the default.
		screen = start(CustomEntryActivity.class);
		group = (RadioGroup) screen.findViewById(R.id.ui_custom_entry_group);
		assertEquals("3", group.findViewById(group.getCheckedRadioButtonId()).getTag());
	}

	@Test
	public void aboutFeedbackAndRecommendedApps() throws Exception {
		assertTrue(texts(start(AboutActivity.class).getWindow().getDecorView()).contains("1626潮流 | 版本 1.0"));

		FeedbackActivity feedback = start(FeedbackActivity.class);
		// The right-hand item is an image that holds a drawable.
		assertNotNull(((ImageView) feedback.getTopbar().getChildAt(2)).getDrawable());
		EditText text = (EditText) feedback.findViewById(R.id.message);
		TextView count = (TextView) feedback.findViewById(R.id.contentNumber);
		assertEquals("140", count.getText().toString());
		// 141 characters are set, but the field keeps 140 and the counter of remaining characters
		// drops to 0.
		text.setText(new String(new char[141]).replace('\0', 'a'));
		assertEquals(140, text.length());
		assertEquals("0", count.getText().toString());
		text.setText("  ");
		right(feedback);
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

		// A saved user with a token the server rejects: sending shows the login toast, the screen
		// stays open and the text is kept.
		SaveUtil.saveUser(feedback, "1", "bad");
		text.setText("很好用");
		assertEquals("137", count.getText().toString());
		right(feedback);
		assertTrue(waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(feedback.isFinishing());
		assertEquals("很好用", text.getText().toString());
		// With no user saved the feedback is sent, the screen finishes and the server stores the
		// comment.
		SaveUtil.logoutUser();
		right(feedback);
		assertTrue(waitFor(feedback::isFinishing));
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertEquals("很好用", ApiServer.STORE.feedback.getJSONObject(0).getString("comment"));

		// Four entries are added whose link is JSON null, the text "null", blank or absent; none
		// of them is listed, so only 2 rows show.
		for (Object link : new Object[] { JSONObject.NULL, "null", " " }) {
			ApiServer.STORE.seed.getJSONArray("recommend_apps").put(new JSONObject().put("name", "x").put("icon", "").put("android_link", link));
		}
		ApiServer.STORE.seed.getJSONArray("recommend_apps").put(new JSONObject().put("name", "y").put("icon", ""));
		RecommandActivity apps = start(RecommandActivity.class);
		ListView list = (ListView) apps.findViewById(R.id.ui_listview);
		assertTrue(waitFor(() -> list.getAdapter() != null));
		assertEquals(2, list.getAdapter().getCount());
		// Tapping row 1 opens its apk link with ACTION_VIEW.
		list.getAdapter().getView(1, null, list).performClick();
		Intent open = nextStarted();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://www.shop.example/app/hd.apk", open.getDataString());
	}

	@Test
	public void shareScreensAndFollowing() throws Exception {
		ProfileShareActivity share = start(ProfileShareActivity.class);
		for (int i = 0; i < 2; i++) { // the entry tapped last posts again
			// Resetting makes the latest dialog belong to this tap; a progress dialog is created
			// but is not showing.
			ShadowDialog.reset();
			tap(share, R.id.ui_profile_share_weibo);
			assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}

		// The signature is read from the SDK class by reflection so the installed package carries
		// the value that class holds.
		Field sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
		sig.setAccessible(true);
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		wechat.signatures = new Signature[] { new Signature((String) sig.get(null)) };
		App app = App.getInstance();
		shadowOf(app.getPackageManager()).installPackage(wechat);
		// Tags 0 to 3 each pick a title from R.array.title_share.
		for (int tag = 0; tag < 4; tag++) {
			ProfileShareInputActivity input = start(ProfileShareInputActivity.class,
					new Intent(app, ProfileShareInputActivity.class).putExtra("com.prirevio.bundle.tag", tag));
			assertEquals("返回 | " + app.getResources().getStringArray(R.array.title_share)[tag] + " | ", texts(input.getTopbar()));
			// With no message nothing is sent.
			right(input);
			assertNull(shadowOf(app).getNextStartedActivity());
			((EditText) input.findViewById(R.id.message)).setText("好看");
			right(input);
			Intent sent = shadowOf(app).getNextStartedActivity();
			// Tag 0 starts nothing even with a message.
			if (tag == 0) {
				assertNull(sent);
				continue;
			}
			assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", sent.getComponent().getClassName());
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.fromBundle(sent.getExtras());
			// Tag 3 shares to the timeline, tags 1 and 2 to a chat.
			assertEquals(tag == 3 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession, req.scene);
			assertEquals("Modaro 分享", req.message.title);
			assertEquals("好看", req.message.description);
			assertEquals("Modaro", ((WXAppExtendObject) req.message.mediaObject).extInfo);
		}

		ProfileFollowingActivity follow = start(ProfileFollowingActivity.class);
		tap(follow, R.id.ui_profile_following_1626_home);
		Intent web = nextStarted();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.modaro.example/", web.getStringExtra("url"));
		ShadowDialog.reset();
		tap(follow, R.id.ui_profile_following_1626_sina);
		// The sina row shows neither dialog nor toast.
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(ShadowToast.getTextOfLatestToast());
		// The global row comes twice so a repeated tap must open the profile again too.
		for (int row : new int[] { R.id.ui_profile_following_1626_global_wechat, R.id.ui_profile_following_1626_service_wechat,
				R.id.ui_profile_following_1626_global_wechat }) {
			tap(follow, row);
			Intent wx = nextStarted();
			assertEquals("com.tencent.mm.ui.LauncherUI", wx.getComponent().getClassName());
			assertEquals("weixin://contacts/profile/gh_1626", wx.getDataString());
		}
	}
}
