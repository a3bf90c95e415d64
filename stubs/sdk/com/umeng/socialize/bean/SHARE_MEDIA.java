// Stand-in for the outside Umeng social SDK enum com.umeng.socialize.bean.SHARE_MEDIA.
// Plain stand-in: only the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, TENCENT, QZONE, QQ, WEIXIN, WEIXIN_CIRCLE, SMS
}
