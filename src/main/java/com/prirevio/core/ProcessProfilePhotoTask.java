/*
 * Reads only the bounds of the first file, then decodes it with the smallest power-of-two sample
 * that brings its width to MAX_WIDTH or less.
 */
package com.prirevio.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;

/**
 * Decodes the picked profile photo off the main thread, sampled down so its width is at most
 * MAX_WIDTH; the caller shows the result in onPostExecute.
 */
public class ProcessProfilePhotoTask extends AsyncTask<File, Void, Bitmap> {

	private static final int MAX_WIDTH = 480;

	@Override
	protected Bitmap doInBackground(File... files) {
		String path = files[0].getAbsolutePath();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		// Width 2000 tries 1, 2 and 4 (500 is still too wide) and stops at 8, decoding about 250
		// wide.
		while (opts.outWidth / opts.inSampleSize > MAX_WIDTH) {
			opts.inSampleSize *= 2;
		}
		return BitmapFactory.decodeFile(path, opts);
	}
}
