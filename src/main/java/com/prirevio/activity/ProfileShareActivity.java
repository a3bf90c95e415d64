/*
 * Shares preset content to social platforms through the Umeng controller when a radio button is
 * checked. init() binds the group and then sets up the controller: platform order, the two WeChat
 * handlers with one app ID and redirect URL, the share text, link and image. Each checked button
 * calls postShare for its platform, with one shared listener that shows and hides the progress
 * dialog. The selection is then cleared so the same button can be used again.
 */
package com.prirevio.activity;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.prirevio.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMWXHandler;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

public class ProfileShareActivity extends BaseActivity {
	private RadioGroup shareGroup;
	/**
	 * Holds the share content and platform setup made in initUMengSocial; every postShare call
	 * reads it.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService(
			"com.umeng.share", RequestType.SOCIAL);

	@Override
	public void onTitleChange() {
	}

	@Override
	public void onTitleClick() {
	}

	@Override
	public void onRightClick() {
	}

	/**
	 * Friend-share and moments handlers are kept apart because each takes its own title setter.
	 */
	private UMWXHandler wxHandler;
	private UMWXHandler circleHandler;

	private void initUMengSocial() {

		// Sets the order in which the controller lists platforms; it does not limit which
		// platforms postShare can target.
		mController.getConfig().setPlatformOrder(SHARE_MEDIA.SINA,
				SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
				SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ, SHARE_MEDIA.SMS

		);
		// Both WeChat handlers share this app ID and redirect URI, which come from string
		// resources.
		String appID = getString(R.string.app_key_weixin);
		String contentUrl = getString(R.string.app_redirect_uri_weixin);
		// 添加微信平台
		wxHandler = mController.getConfig().supportWXPlatform(this, appID,
				contentUrl);
		// 设置微信好友分享内容
		wxHandler.setWXTitle("Modaro Shop");

		// 添加微信朋友圈
		circleHandler = mController.getConfig().supportWXCirclePlatform(this,
				appID, contentUrl);
		// 设置微信朋友圈分享内容
		circleHandler.setCircleTitle("Modaro Shop");
		// 设置微信好友和微信朋友圈分享内容跳转URL
		wxHandler.setContentURL("http://www.modaro.example");
		circleHandler.setContentURL("http://www.modaro.example");
		// 设置分享内容
		mController.setAppWebSite("http://www.modaro.example");
		mController.setShareContent("我来自modaro.example的分享：Modaro下载地址：http://www.modaro.example");
		// 设置分享图片

		UMImage localImage = new UMImage(mContext, R.drawable.ic_launcher_108);
		// The launcher icon becomes the image attached to every share made through this
		// controller.
		mController.setShareMedia(localImage);

	}

	/**
	 * One listener instance serves all four platforms; it ignores platform and status and only
	 * toggles the progress dialog.
	 */
	private SocializeListeners.SnsPostListener mSnsPostListener = new SocializeListeners.SnsPostListener() {

		@Override
		public void onStart() {
			displayProgressDialog(true);
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int status, SocializeEntity entity) {
			displayProgressDialog(false);
		}
	};

	private SocializeListeners.SnsPostListener getSnsPostListener() {
		return mSnsPostListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_share);
	}

	@Override
	protected void init() {
		super.init();
		this.shareGroup = (RadioGroup) findViewById(R.id.ui_share_group);
		this.shareGroup.setOnCheckedChangeListener(this);
		// Runs once the listener is registered, and a checked button is what triggers postShare,
		// so setup is complete before any share can start.
		initUMengSocial();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The base handler runs first for every group; only the share group is handled here.
		super.onCheckedChanged(group, checkedId);
		if (group.getId() == R.id.ui_share_group) {
			switch (checkedId) {
			case R.id.ui_profile_share_weibo:

				mController.postShare(mContext, SHARE_MEDIA.SINA,
						getSnsPostListener());
				break;
			case R.id.ui_profile_share_tencent:
				mController.postShare(mContext, SHARE_MEDIA.TENCENT,
						getSnsPostListener());
				break;
			case R.id.ui_profile_share_wechat_friendgroup:
				mController.postShare(mContext, SHARE_MEDIA.WEIXIN_CIRCLE,
						getSnsPostListener());
				break;
			case R.id.ui_profile_share_wechat_friend:
				mController.postShare(mContext, SHARE_MEDIA.WEIXIN,
						getSnsPostListener());
				break;
			}
			// Clears the selection so a second tap on the same platform shares again; the -1
			// callback from group.check matches no case and fails this guard.
			if (checkedId > -1) {
				group.check(-1);
			}
		}
	}

	@Override
	protected void onBackKeyDown() {
		onBackPressed();
	}

}
