// Stand-in for the outside Umeng social SDK class com.umeng.socialize.db.OauthHelper.
// Plain stand-in: no sign-in service here, so no platform is ever authorised.
package com.umeng.socialize.db;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class OauthHelper {
	public static boolean isAuthenticated(Context context, SHARE_MEDIA platform) {
		return false;
	}
}
