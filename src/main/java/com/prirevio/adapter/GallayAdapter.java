/*
 * Shows gallery images from a list of maps and resizes each image to the view width once it has
 * downloaded. getView starts an AQuery load whose callback picks the target height from the item's
 * "width" and "height" entries, or from the bitmap's own size, and passes it to zoomBitmap.
 * isFillType is set through setIsFillType before rows are drawn. It switches both the requested
 * width and the scaling mode: fill mode gives center-cropped, uniformly scaled images, and the
 * other mode stretches exactly.
 */
package com.prirevio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.prirevio.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Gallery adapter. thumbKey names the map key that holds each item's image URL ("gal" unless a
 * constructor passes another key).
 */
public class GallayAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
	private float defaultHeight = 150.0f;
	private int screenWidth;
	private String thumbKey = "gal";

	private boolean isFillType = false;

	public GallayAdapter(Context context, List<Map<String, Object>> map,
			int w) {
		this.mContext = context;
		this.listMap = map;
		this.screenWidth = w;
	}

	public GallayAdapter(Context context, List<Map<String, Object>> map,
			int w, float h, String thumbKey) {
		this.mContext = context;
		this.listMap = map;
		this.screenWidth = w;
		this.defaultHeight = h;
		this.thumbKey = thumbKey;
	}

	public GallayAdapter(Context context, List<Map<String, Object>> map,
			int w, String thumbKey) {
		this.mContext = context;
		this.listMap = map;
		this.screenWidth = w;
		this.thumbKey = thumbKey;
	}

	@Override
	public int getCount() {
		return listMap.size();

	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.ui_gallery_item, null);
		}

		AQuery aq = new AQuery(convertView);
		final ImageView image = (ImageView) convertView
				.findViewById(R.id.ui_item);
		if (isFillType) {
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}

		// The image is cached in memory but not on disk. It is requested at screenWidth in fill
		// mode and at 200 pixels otherwise.
		aq.id(image).image(listMap.get(position).get(thumbKey).toString(),
				true, false, isFillType ? screenWidth : 200, 0,
				new BitmapAjaxCallback() {

					@Override
					protected void callback(String url, ImageView iv,
							Bitmap bm, AjaxStatus status) {
						// A failed download brings no bitmap, so there is nothing to size or show.
						if (bm == null)
							return;
						int imgWidth;
						int imgHeight;
						if (listMap.get(position).containsKey("width")) {
							// A "width" holding the text "null" falls back to screenWidth. The
							// value is parsed outside the try below, so non-numeric text throws
							// out of the callback.
							imgWidth = Integer.valueOf(isNull(listMap.get(position).get("width").toString(), Integer.toString(screenWidth)));
						} else {
							imgWidth = bm.getWidth();
						}
						if (listMap.get(position).containsKey("height")) {
							imgHeight = Integer.valueOf(isNull(listMap.get(position).get("height").toString(), Integer.toString(bm.getHeight())));
						} else {
							imgHeight = bm.getHeight();
						}
						
						// The target height keeps the item's aspect ratio at full width: with
						// screenWidth 720 and a 400x300 image it is 720*300/400 = 540. A zero
						// width throws ArithmeticException inside this try, and the unscaled
						// bitmap is shown instead.
						try {
							image.setImageBitmap(zoomBitmap(bm, screenWidth,
									((screenWidth * imgHeight) / imgWidth)));
						} catch (Exception e) {
							image.setImageBitmap(bm);
						}
					}
				});

		return convertView;
	}

	private String isNull(String str) {
		return isNull(str, "1");
	}

	/**
	 * Returns fallback only for the literal text "null"; any other string, empty included, comes back
	 * unchanged.
	 */
	private String isNull(String str, String fallback) {
		if (!str.equals("null")) {
			return str;
		} else {
			return fallback;
		}
	}

	public void setIsFillType(boolean fillType) {
		this.isFillType = fillType;
	}

	public boolean getIsFillType() {
		return this.isFillType;
	}

	/**
	 * Without fill mode the bitmap is stretched to exactly w by h. In fill mode both axes take the
	 * larger of the two factors, so the result covers w by h and overflows one side. For a 200x100
	 * bitmap scaled to 720x540 the factors are 3.6 and 5.4, so fill mode gives 1080x540 and the
	 * other mode gives 720x540.
	 */
	public Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {

		int width = bitmap.getWidth();

		int height = bitmap.getHeight();

		Matrix matrix = new Matrix();

		float scaleWidght = ((float) w / width);

		float scaleHeight = ((float) h / height);
		float zoom = 1.0f;

		if (scaleWidght > scaleHeight) {
			zoom = scaleWidght;
		} else {
			zoom = scaleHeight;
		}

		if (isFillType) {
			matrix.postScale(zoom, zoom);
        } else {
            matrix.postScale(scaleWidght, scaleHeight);
        }
        
		Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
		if ((bitmap != null) && (!bitmap.isRecycled()))
			;
		System.gc();

		return newbmp;
	}

}
