/*
 * Robolectric tests drive the account screens against the ApiServer stub. They type into fields,
 * click, then check toasts, alert messages, started intents and the account that SaveUtil holds.
 * Network work finishes later, so its results are polled with waitFor, while field checks are
 * asserted at once. ApiServer.STORE is both the server's data and what the tests edit to steer its
 * replies.
 */
package com.prirevio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.androidquery.util.Constants;
import com.prirevio.activity.*;
import com.drasalio.arplifyshowcase.heper.DataUntils;
import com.prirevio.core.App;
import com.prirevio.stub.ApiServer;
import com.utils.SaveUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Login, registration, the settings screen with logout, profile editing and the visitor screen. */
public class AccountTest extends AppTestBase {

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Null when nothing was started, so an expected class name then fails the assert instead of
	 * throwing.
	 */
	private static String started(Intent intent) {
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/**
	 * The message of the most recent alert dialog, or null if none has been shown.
	 */
	private static String message() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/** Taps each row, then the first again, and checks the screen each opens. */
	private static void checkRows(Activity screen, int[] rows, Class<?>[] screens) {
		// rows and screens are paired by index, so both arrays must have the same length and
		// order.
		for (int i = 0; i < rows.length; i++) {
			((RadioButton) screen.findViewById(rows[i])).performClick();
			assertEquals(screens[i].getName(), started(nextStarted()));
		}
		((RadioButton) screen.findViewById(rows[0])).performClick();
		assertEquals(screens[0].getName(), started(nextStarted()));
	}

	/** The top bar's right button: the screen's send or save action. */
	private static void right(BaseActivity screen) {
		// Child 2 is the right button because Topbar adds back, title and right in that order.
		screen.getTopbar().getChildAt(2).performClick();
	}

	@Test
	public void loginChecksFieldsSavesAccountAndOpensRegistration() {
		LoginActivity screen = start(LoginActivity.class);
		type(screen, R.id.ui_login_name, "tester");
		screen.findViewById(R.id.ui_login_submit).performClick();
		assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
		// Gives any dialog up to 500 ms to appear, then requires none: a failed field check stops
		// before anything is shown.
		waitFor(() -> ShadowDialog.getLatestDialog() != null, 500);
		assertNull(ShadowDialog.getLatestDialog());

		type(screen, R.id.ui_login_password, "wrong");
		screen.findViewById(R.id.ui_login_submit).performClick();
		assertTrue(waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast())));
		// A wrong password keeps the screen open and stores no login.
		assertFalse(screen.isFinishing());
		assertFalse(SaveUtil.isLogin(screen));

		type(screen, R.id.ui_login_password, "123456");
		screen.findViewById(R.id.ui_login_submit).performClick();
		assertTrue(waitFor(screen::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// One assert compares id and auth together: id 1 followed by the stub user's userauth.
		assertEquals("1" + ApiServer.STORE.user("1").optString("userauth"), SaveUtil.getUserId(screen) + SaveUtil.getUserAuth(screen));

		// A fresh instance is needed because the previous one has finished.
		screen = start(LoginActivity.class);
		screen.findViewById(R.id.ui_login_regist).performClick();
		assertEquals(RegistActivity.class.getName(), started(nextStarted()));
	}

	@Test
	public void registerChecksInOrderThenSavesAccountOrShowsFailure() {
		RegistActivity screen = start(RegistActivity.class);
		// Each step holds name, email, password, confirmation and the expected toast; their order
		// shows the checks run on name, then email, then matching passwords.
		String[][] steps = { { "", "", "", "", "请输入用户名" }, { "new", "", "", "", "请输入正确的邮箱" },
				{ "new", "newmail.com", "", "", "请输入正确的邮箱" }, { "new", "new@mail.com", "", "", "请输入密码，两次输入须相同" },
				{ "new", "new@mail.com", "pw1", "pw2", "请输入密码，两次输入须相同" } };
		int[] fields = { R.id.name, R.id.email, R.id.password, R.id.password1 };
		for (String[] s : steps) {
			// All four fields are retyped at each step so no earlier value carries over.
			for (int i = 0; i < 4; i++) type(screen, fields[i], s[i]);
			screen.findViewById(R.id.btn_regist).performClick();
			assertEquals(s[4], ShadowToast.getTextOfLatestToast());
		}

		type(screen, R.id.name, "alice");
		type(screen, R.id.password1, "pw1");
		screen.findViewById(R.id.btn_regist).performClick();
		assertTrue(waitFor(() -> "注册失败，用户名或邮箱已被使用".equals(message())));
		assertFalse(SaveUtil.isLogin(screen));

		// Only the name changes, so success here shows the earlier failure came from alice.
		type(screen, R.id.name, "new");
		screen.findViewById(R.id.btn_regist).performClick();
		assertEquals(IndexActivity.class.getName(), started(nextStarted()));
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		// The stored account must be the new record the stub created, looked up by user_name.
		JSONObject user = ApiServer.STORE.first(ApiServer.STORE.users, "user_name", "new");
		assertEquals(user.optString("uid") + user.optString("userauth"), SaveUtil.getUserId(screen) + SaveUtil.getUserAuth(screen));
	}

	@Test
	public void settingsRowsClearCacheAndLogout() {
		ProfileActivity screen = start(ProfileActivity.class);
		Button button = (Button) screen.findViewById(R.id.ui_profile_logout);
		// While logged out, the button reads as login and opens LoginActivity.
		assertEquals("登录", button.getText().toString());
		button.performClick();
		assertEquals(LoginActivity.class.getName(), started(nextStarted()));

		login();
		// The old screen is kept to check that logout finishes it as well.
		ProfileActivity before = screen;
		screen = start(ProfileActivity.class);
		checkRows(screen,
				new int[] { R.id.ui_profile_edit_data, R.id.ui_profile_custom_category, R.id.ui_profile_custom_entry,
						R.id.ui_profile_share, R.id.ui_profile_following_1626, R.id.ui_profile_about,
						R.id.ui_profile_recommand, R.id.ui_profile_feedback },
				new Class<?>[] { ProfileEditDataActivity.class, POISettingActivity.class, CustomEntryActivity.class,
						ProfileShareActivity.class, ProfileFollowingActivity.class, AboutActivity.class,
						RecommandActivity.class, FeedbackActivity.class });

		// A saved VIEWINDEX must be emptied when item 1 of the clear-cache dialog is chosen.
		DataUntils.saveUserLoad(screen, DataUntils.VIEWINDEX, "2");
		((RadioButton) screen.findViewById(R.id.ui_profile_clear_cache)).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(1);
		assertEquals("清除完成", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
		assertEquals("", DataUntils.readUserLoad(screen, DataUntils.VIEWINDEX));

		// The home tag is set to 3 so that its reset to 0 after logout can be seen; the reset is
		// polled because it lands later.
		SaveUtil.savePreference(screen, "com.prirevio.saved.tag.home", "3");
		button = (Button) screen.findViewById(R.id.ui_profile_logout);
		assertEquals("注销", button.getText().toString());
		button.performClick();
		assertEquals(VisitorActivity.class.getName(), started(nextStarted()));
		assertFalse(SaveUtil.isLogin(screen));
		assertTrue(screen.isFinishing() && before.isFinishing());
		final ProfileActivity s = screen;
		assertTrue(waitFor(() -> "0".equals(SaveUtil.getPreference(s, "com.prirevio.saved.tag.home"))));
	}

	@Test
	public void editProfileFillsChecksSavesAndCropsAvatar() throws Exception {
		login();
		JSONObject user = ApiServer.STORE.user("1");
		// gender 1 must show as the female radio button, and the city comes from the record.
		user.put("province", "浙江").put("city", "杭州").put("gender", "1");
		ProfileEditDataActivity screen = start(ProfileEditDataActivity.class);
		EditText name = (EditText) screen.findViewById(R.id.ui_username);
		// The form fills after a reply arrives, so the test waits for a non-empty name.
		assertTrue(waitFor(() -> name.getText().length() > 0));
		assertEquals("tester", name.getText().toString());
		assertEquals(user.optString("email"), ((EditText) screen.findViewById(R.id.ui_email)).getText().toString());
		assertEquals("杭州", ((EditText) screen.findViewById(R.id.ui_city)).getText().toString());
		assertEquals(R.id.ui_sex_female, ((RadioGroup) screen.findViewById(R.id.ui_sex)).getCheckedRadioButtonId());
		assertNotNull(((ImageView) screen.getTopbar().getChildAt(2)).getDrawable());

		name.setText("");
		right(screen);
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		name.setText("tester");
		type(screen, R.id.ui_new_password, "a");
		type(screen, R.id.ui_confirm_password, "b");
		right(screen);
		assertEquals("两次密码输入不相同", ShadowToast.getTextOfLatestToast());

		type(screen, R.id.ui_new_password, "");
		type(screen, R.id.ui_confirm_password, "");
		type(screen, R.id.ui_province, "上海");
		// A bad auth token makes the stub reject the update with a login message.
		SaveUtil.saveUser(screen, "1", "bad");
		right(screen);
		assertTrue(waitFor(() -> "更新失败,请先登录".equals(message())));

		SaveUtil.saveUser(screen, "1", user.optString("userauth"));
		type(screen, R.id.ui_new_password, "654321");
		type(screen, R.id.ui_confirm_password, "654321");
		// The new passwords match but the current one is wrong, so the stub refuses.
		type(screen, R.id.ui_current_password, "wrong");
		right(screen);
		assertTrue(waitFor(() -> "更新失败,原密码错误".equals(message())));
		type(screen, R.id.ui_current_password, "123456");
		name.setText("tester2");
		right(screen);
		assertTrue(waitFor(() -> "修改成功".equals(message())));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		// Province, name and password are read back from the stub record as one string, and
		// user_img must then contain upload_1_.
		assertEquals("上海tester2654321", user.optString("province") + user.optString("user_name") + user.optString("password"));
		assertTrue(user.optString("user_img").contains("upload_1_"));
		// Confirming the success dialog closes the screen.
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final ProfileEditDataActivity edited = screen;
		assertTrue(waitFor(edited::isFinishing));

		user.put("gender", "");
		screen = start(ProfileEditDataActivity.class);
		ImageView avatar = (ImageView) screen.findViewById(R.id.ui_avatar);
		// The avatar must load from the record's user_img, matched through the image's URL tag.
		assertTrue(waitFor(() -> user.optString("user_img").equals(avatar.getTag(Constants.TAG_URL)) && avatar.getDrawable() != null));
		avatar.performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The pick intent asks for cropping.
		assertEquals("true", pick.getStringExtra("crop"));
		Bitmap photo = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
		// The screen reads the cropped image from this file, so the file is written before the
		// result is delivered; it holds PNG data under a .jpg name, and BitmapFactory detects the
		// format from the content.
		try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "tempPhoto.jpg"))) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// With an extra in the result, the avatar must become the 300 px tall bitmap.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("x", 1));
		assertTrue(waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getHeight() == 300));
		try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "tempPhoto.jpg"))) {
			Bitmap.createBitmap(200, 250, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent()); // the crop in the file, no extras
		// Height 250 shows the second file was read rather than the first image being kept.
		assertTrue(waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getHeight() == 250));

		ApiServer.STORE.users = null; // the upload fails (500)
		right(screen);
		// The failure text carries the network error through.
		assertTrue(waitFor(() -> "更新失败,NET WORK ERROR".equals(message())));
	}

	@Test
	public void visitorRowsAndLoginOpenMe() {
		VisitorActivity screen = start(VisitorActivity.class);
		checkRows(screen,
				new int[] { R.id.ui_profile_share, R.id.ui_profile_following_1626, R.id.ui_profile_recommand,
						R.id.ui_profile_about, R.id.ui_profile_feedback },
				new Class<?>[] { ProfileShareActivity.class, ProfileFollowingActivity.class, RecommandActivity.class,
						AboutActivity.class, FeedbackActivity.class });
		((RadioButton) screen.findViewById(R.id.ui_profile_clear_cache)).performClick();
		// The visitor screen's clear-cache dialog also shows the toast on item 0.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("清除完成", ShadowToast.getTextOfLatestToast());

		screen.findViewById(R.id.ui_profile_login).performClick();
		// Login is started for a result, and that same intent launches LoginActivity.
		Intent forLogin = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), started(forLogin));
		LoginActivity login = start(LoginActivity.class, forLogin);
		type(login, R.id.ui_login_name, "alice");
		type(login, R.id.ui_login_password, "alice123");
		login.findViewById(R.id.ui_login_submit).performClick();
		assertTrue(waitFor(login::isFinishing));
		// Feeding LoginActivity's result code back must make the visitor screen open MeActivity.
		shadowOf(screen).receiveResult(forLogin, shadowOf(login).getResultCode(), null);
		assertEquals(MeActivity.class.getName(), started(nextStarted()));

		// EditDataActivity only has to build a layout with a top bar.
		assertNotNull(start(EditDataActivity.class).findViewById(R.id.ui_topbar));
	}

	@Test
	public void emailRulesAndLoginState() {
		assertTrue(RegistActivity.validEmail("new@mail.com"));
		assertFalse(RegistActivity.validEmail("newmail.com"));
		// RegistActivity accepts a four-letter top-level part and a one-letter name.
		assertTrue(RegistActivity.validEmail("new@mail.info") && RegistActivity.validEmail("a@mail.com"));
		assertTrue(ProfileEditDataActivity.validEmail("new@mail.info"));
		assertFalse(ProfileEditDataActivity.validEmail("newmail.com"));
		// ProfileEditDataActivity rejects a one-letter top-level part.
		assertFalse(ProfileEditDataActivity.validEmail("new@mail.c"));

		App app = App.getInstance();
		// An empty auth token counts as logged out; any non-empty one counts as logged in until
		// logoutUser.
		SaveUtil.saveUser(app, "1", "");
		assertFalse(SaveUtil.isLogin(app));
		SaveUtil.saveUser(app, "1", "token");
		assertTrue(SaveUtil.isLogin(app));
		SaveUtil.logoutUser();
		assertFalse(SaveUtil.isLogin(app));
	}
}
