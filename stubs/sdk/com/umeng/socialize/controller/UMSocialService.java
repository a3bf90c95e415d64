// Stand-in for the outside Umeng social SDK service com.umeng.socialize.controller.UMSocialService.
// Plain stand-in: no sign-in or share service is here. Content setters store what they are given,
// the share panel shows nothing, and sign-in, posts and follows report failure to their listeners.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {
	/** Status passed to completion callbacks: no service to reach. */
	public static final int ST_NO_SERVICE = -1;

	private final SocializeConfig config = new SocializeConfig();
	private final SocializeEntity entity = new SocializeEntity();
	private String shareContent;
	private String appWebSite;
	private UMImage shareMedia;

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setAppWebSite(String url) {
		appWebSite = url;
	}

	public void setShareMedia(UMImage media) {
		shareMedia = media;
	}

	public void openShare(Activity activity, boolean forceLogin) {
	}

	public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		// Both callbacks run on the calling thread before postShare returns in this stub, whereas
		// the Umeng SDK reports only after its network request.
		listener.onStart();
		listener.onComplete(platform, ST_NO_SERVICE, entity);
	}

	public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		listener.onError(new SocializeException("no sign-in service"), platform);
	}

	public void follow(Context context, SHARE_MEDIA platform, SocializeListeners.MulStatusListener listener,
			String... uids) {
		listener.onStart();
		listener.onComplete(new MultiStatus(), ST_NO_SERVICE, entity);
	}
}
