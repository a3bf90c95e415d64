// Stand-in for the outside Umeng social SDK class com.umeng.socialize.controller.UMWXHandler
// (WeChat platform settings). Plain stand-in: it only stores what it is given.
package com.umeng.socialize.controller;

import android.content.Context;

public class UMWXHandler {
	private final String appId;
	private String contentURL;
	private String wxTitle;
	private String circleTitle;

	public UMWXHandler(Context context, String appId, String contentURL) {
		this.appId = appId;
		this.contentURL = contentURL;
	}

	public void setWXTitle(String title) {
		wxTitle = title;
	}

	public void setCircleTitle(String title) {
		circleTitle = title;
	}

	public void setContentURL(String url) {
		contentURL = url;
	}
}
