/*
 * Turns a radio group into a row of one-shot action buttons. One button opens the home URL in
 * WebActivity. One follows a fixed Sina Weibo account through the Umeng social controller, asking
 * for authorization first when none is stored. Two buttons open the same URI in the WeChat app.
 * After each action the selection is cleared, so the same button can fire again; both follow paths
 * end in follow(), which shows progress and reports the result.
 */
package com.prirevio.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.prirevio.R;
import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.db.OauthHelper;
import com.umeng.socialize.exception.SocializeException;
import com.utils.LogUtil;

public class ProfileFollowingActivity extends BaseActivity {
	private Button btn_login;
	private View edit;
	/**
	 * One controller serves both the authorization step and the follow call.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService(
			"com.umeng.share", RequestType.SOCIAL);
	private RadioGroup group;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_following_1626);
	}

	@Override
	protected void init() {
		super.init();
		setRadioTag("");
		this.group = (RadioGroup) findViewById(R.id.ui_entry_radio_group);
		// This activity is the group's listener, so every check change, including the clearing at
		// the end of onCheckedChanged, comes back through onCheckedChanged.
		this.group.setOnCheckedChangeListener(this);
	}

	@Override
	public void onTitleChange() {
	}

	@Override
	public void onTitleClick() {
	}

	@Override
	public void onRightClick() {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (group.getId() == R.id.ui_entry_radio_group) {
			// The component is built for every call but used only by the two WeChat cases; naming
			// the launcher UI makes the intent open inside that app rather than in a chooser.
			ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
			Intent it = null;
			switch (checkedId) {
			case R.id.ui_profile_following_1626_home:
				it = new Intent(mContext, WebActivity.class);
				it.putExtra("url", getString(R.string.home_url));
				startActivity(it);
				break;
			case R.id.ui_profile_following_1626_sina: {
				// With no stored Sina authorization, follow() runs only from the OAuth callback;
				// otherwise it runs at once.
				if (!OauthHelper.isAuthenticated(this, SHARE_MEDIA.SINA)) {
					mController.doOauthVerify(this, SHARE_MEDIA.SINA,
							new SocializeListeners.UMAuthListener() {
								@Override
								public void onStart(SHARE_MEDIA platform) {
								}

								@Override
								public void onError(
										SocializeException socialize,
										SHARE_MEDIA platform) {
								}

								@Override
								public void onComplete(Bundle value,
										SHARE_MEDIA platform) {
									// Following goes ahead only when authorization returns a
									// non-empty uid; on cancel or error nothing further happens.
									String uid = value.getString("uid");
									if (!TextUtils.isEmpty(uid)) {
										follow();
									}
								}

								@Override
								public void onCancel(SHARE_MEDIA platform) {
								}
							});
				} else {
					follow();
				}
				break;
			}

			// This case has no break and falls through, so both WeChat buttons send the same
			// intent and URI.
			case R.id.ui_profile_following_1626_global_wechat:

			case R.id.ui_profile_following_1626_service_wechat: {
				it = new Intent(Intent.ACTION_VIEW);
				it.setComponent(comp);
				it.putExtra(Intent.EXTRA_SUBJECT, "Share");

				it.setData(Uri.parse(getString(R.string.wechat_prefix)
						+ getString(R.string.wechat_1626_test)));
				// The intent leaves this app for WeChat, so it is started in a new task.
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(it);
				break;
			}
			default:
				break;
			}
			// A RadioGroup fires no event when an already-checked button is tapped again, so the
			// check is cleared. Clearing calls back here with -1, which reaches default, and this
			// guard stops that call from clearing again.
			if (checkedId > -1) {
				group.check(-1);
			}
		} else {
			// Groups other than the entry group are left to the base activity's handling.
			super.onCheckedChanged(group, checkedId);
		}
	}

	/**
	 * Follows the fixed Sina account; the progress dialog shown in onStart is hidden in onComplete
	 * whatever the status.
	 */
	private void follow() {
		mController.follow(ProfileFollowingActivity.this,
				SHARE_MEDIA.SINA, new SocializeListeners.MulStatusListener() {

					@Override
					public void onStart() {
						displayProgressDialog(true);
					}

					@Override
					public void onComplete(MultiStatus multiStatus, int status,
							SocializeEntity entity) {
						LogUtil.trace(status + "", mContext);
						// A status of 200 shows the thanks toast and 520 shows the
						// already-following toast; any other status shows no message, but the
						// dialog is still hidden.
						if (status == 200) {
							Toast.makeText(
									ProfileFollowingActivity.this,
									"关注成功,感谢关注Modaro杂志.", Toast.LENGTH_SHORT)
									.show();
						} else if (status == 520) {
							Toast.makeText(
									ProfileFollowingActivity.this,
									"您已经关注Modaro杂志,不需要重复关注.",
									Toast.LENGTH_SHORT).show();
						}
						displayProgressDialog(false);
					}

				}, "YOUR_WEIBO_UID");
	}

	@Override
	protected void onBackKeyDown() {
		onBackPressed();
	}

}
