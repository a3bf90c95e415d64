// Stand-in for the outside Sina Weibo wrapper com.cn.sc.commom.auth.sina.SinaWeibo.
// Plain stand-in: no Weibo sign-in service here, so start() does nothing visible.
package com.cn.sc.commom.auth.sina;

import android.app.Activity;

public class SinaWeibo {
	private final Activity activity;
	private final String appKey;
	private final String redirectUri;

	public SinaWeibo(Activity activity, String appKey, String redirectUri) {
		this.activity = activity;
		this.appKey = appKey;
		this.redirectUri = redirectUri;
	}

	public void start() {
	}
}
