/*
 * Loads an image as a Drawable, using external storage as a disk cache keyed by MD5.getMD5 of the
 * URL. loadImage runs loadImageFromUrl on a new thread and reports the result to the listener.
 * loadImageFromUrl decodes the cached file when it exists; otherwise it downloads into that file
 * and calls itself once to decode it. When storage isn't mounted, it decodes straight from the
 * network.
 */
package com.utils;

import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageLoader {

	/** 下载图片 */
	public static void loadImage(final String url,
			final String filePath, final OnImageLoadListener listener) {
		// The listener is called on this background thread, so any UI work in it must be posted to
		// the main thread; a null drawable is reported as an error.
		new Thread() {
			@Override
			public void run() {
				try {
					Drawable drawable = loadImageFromUrl(url, filePath);
					if (listener != null && drawable != null) {
						listener.onImageLoaded(drawable);
					} else if (listener != null) {
						listener.onImageError();
					}
				} catch (IOException e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onImageError();
					}
				}
			};
		}.start();
	}

	public interface OnImageLoadListener {
		public void onImageLoaded(Drawable drawable);

		public void onImageError();
	}

	/**
	 * The cache name is MD5.getMD5(url) followed by "jpg" with no dot, the same name
	 * loadImageFromUrl builds when given imgPlace.
	 */
	public static File getImageFile(String url) {
		return new File(FileUtils.imgPlace + MD5.getMD5(url) + "jpg");
	}

	/**
	 * Returns null instead of throwing for a null url or path, a cached file that won't decode, or
	 * a failed download; only the branch without storage lets IOException escape. filePath must
	 * end with a separator, because the name is appended directly.
	 */
	public static Drawable loadImageFromUrl(String url, String filePath)
			throws IOException {
		Drawable drawable = null;
		if (url != null && filePath != null) {
			if (FileUtils.haveSDcard()) {
				File imageFile = new File(filePath + MD5.getMD5(url) + "jpg");
				if (imageFile.exists()) {
						try {
							FileInputStream fis = new FileInputStream(imageFile);
							drawable = Drawable.createFromStream(fis, "src");
							fis.close();
							// A cached file that won't decode is deleted, so the next call
							// downloads it again.
							if(drawable == null){
								imageFile.delete();
								drawable = null;
							}
						} catch (Exception e) {
							Log.e("TAG", "out of memery");
							e.printStackTrace();
							drawable = null;
						}
						

				} else {
					InputStream stream = null;
					FileOutputStream out = null;
					try {
						URL imageUrl = new URL(url);
						stream = (InputStream) imageUrl.getContent();
						DataInputStream in = new DataInputStream(stream);
						out = new FileOutputStream(imageFile);
						byte[] buffer = new byte[1024];
						int byteread = 0;
						// Copies in 1 KB chunks until read returns -1.
						while ((byteread = in.read(buffer)) != -1) {
							out.write(buffer, 0, byteread);
						}
						in.close();
						out.close();
						// decode the freshly cached file
						drawable = loadImageFromUrl(url, filePath);
					} catch (Exception e) {
						Log.e("TAG", "image error, url=" + url);
						e.printStackTrace();
						drawable = null;
						try {
							if (out != null) {
								out.close();
							}
							if (stream != null) {
								stream.close();
							}
						} catch (IOException e1) {
						}
						// a download cut off midway must not stay behind as the cached image
						imageFile.delete();
					}

				}
			} else {
				// Without mounted storage nothing is cached, and any stream error reaches the
				// caller.
				URL imageUrl = new URL(url);
				InputStream stream = (InputStream) imageUrl.getContent();
				drawable = Drawable.createFromStream(stream, "src");
				stream.close();
			}
		} 
		else {
			Log.e("TAG", "image error, url=" + url);
			drawable = null;
		}
		return drawable;
	}

}
