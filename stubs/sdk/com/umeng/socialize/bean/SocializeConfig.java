// Stand-in for the outside Umeng social SDK class com.umeng.socialize.bean.SocializeConfig
// (what UMSocialService.getConfig() returns). Plain stand-in: it only stores what it is given.
package com.umeng.socialize.bean;

import android.content.Context;

import com.umeng.socialize.controller.UMWXHandler;

public class SocializeConfig {
	private SHARE_MEDIA[] platformOrder;
	private UMWXHandler wxHandler;
	private UMWXHandler circleHandler;

	public void setPlatformOrder(SHARE_MEDIA... platforms) {
		platformOrder = platforms;
	}

	public UMWXHandler supportWXPlatform(Context context, String appId, String contentUrl) {
		wxHandler = new UMWXHandler(context, appId, contentUrl);
		return wxHandler;
	}

	public UMWXHandler supportWXCirclePlatform(Context context, String appId, String contentUrl) {
		circleHandler = new UMWXHandler(context, appId, contentUrl);
		return circleHandler;
	}
}
