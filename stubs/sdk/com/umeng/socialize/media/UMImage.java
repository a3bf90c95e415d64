// Stand-in for the outside Umeng social SDK class com.umeng.socialize.media.UMImage.
// Plain stand-in: it holds the image it is given (a URL or a drawable resource id).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	private String url;
	private int resId;

	public UMImage(Context context, String url) {
		this.url = url;
	}

	public UMImage(Context context, int resId) {
		this.resId = resId;
	}
}
