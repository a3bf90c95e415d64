/*
 * Wraps one IWXAPI, registered at construction. sendAppDataToWX builds a WXAppExtendObject with
 * extInfo and an optional file, wraps it in a titled WXMediaMessage and sends it to the scene
 * fixed in the constructor. readFile and thumb prepare the file bytes and the thumbnail from the
 * same image path.
 */
package com.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Shares app data to WeChat through the WeChat SDK: scene 0 (WXSceneSession) a chat, the
 * default; 1 (WXSceneTimeline) Moments.
 */
public class WeixinAuth {

	private static final int THUMB_SIZE = 150;

	private IWXAPI api;
	private int scene;

	public WeixinAuth(Context ctx, String appId) {
		this(ctx, appId, SendMessageToWX.Req.WXSceneSession);
	}

	public WeixinAuth(Context ctx, String appId, int scene) {
		this.scene = scene;
		api = WXAPIFactory.createWXAPI(ctx, appId, true);
		api.registerApp(appId);
	}

	/**
	 * extInfo goes with the app data; imagePath (may be null) is attached as its file: withData 1
	 * sends the file's bytes, otherwise its path; withThumb 1 also makes the message thumbnail
	 * from it.
	 */
	public void sendAppDataToWX(String title, String description, String extInfo, String imagePath,
			int withData, int withThumb) {
		WXAppExtendObject appdata = new WXAppExtendObject();
		appdata.extInfo = extInfo;
		WXMediaMessage msg = new WXMediaMessage(appdata);
		msg.title = title;
		msg.description = description;
		// With no path, the message carries only the title, the description and extInfo.
		if (imagePath != null) {
			if (withData == 1) {
				appdata.fileData = readFile(imagePath);
			} else {
				appdata.filePath = imagePath;
			}
			if (withThumb == 1) {
				msg.setThumbImage(thumb(imagePath));
			}
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "appdata" + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
	}

	private static byte[] readFile(String path) {
		File f = new File(path);
		// The buffer is sized from the file length; on an IOException the error is logged and the
		// buffer is still returned.
		byte[] buf = new byte[(int) f.length()];
		try {
			FileInputStream in = new FileInputStream(f);
			in.read(buf);
			in.close();
		} catch (IOException e) {
			LogUtil.error(e, WeixinAuth.class);
		}
		return buf;
	}

	// the image scaled so its longer side is THUMB_SIZE
	private static Bitmap thumb(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int longer = Math.max(opts.outWidth, opts.outHeight);
		opts.inJustDecodeBounds = false;
		// A 1200 x 800 image gives sample 8 and decodes to about 150 x 100; an 80 x 60 image keeps
		// sample 1 and is then scaled up to 150 x 113.
		opts.inSampleSize = Math.max(1, longer / THUMB_SIZE);
		Bitmap bmp = BitmapFactory.decodeFile(path, opts);
		// The scale uses the decoded size, because the decoder may round the sample down to a
		// power of two.
		float scale = (float) THUMB_SIZE / Math.max(bmp.getWidth(), bmp.getHeight());
		return Bitmap.createScaledBitmap(bmp, Math.round(bmp.getWidth() * scale),
				Math.round(bmp.getHeight() * scale), true);
	}
}
