/*
 * Shows full-size images in a Gallery built from the JSON array in the data extra. It starts at
 * the index in bundle.key.data, or 0 when that extra is absent.
 */
package com.prirevio.activity;

import android.os.Bundle;
import android.widget.Gallery;

import com.prirevio.R;
import com.prirevio.adapter.GallayAdapter;
import com.utils.Jsontool;

import org.json.JSONException;

/**
 * 看大图: "data" 是图片的 JSON 数组 ({gal, width, height}), 从第 "bundle.key.data" 张开始.
 */
public class ViewImageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_image);
	}

	@Override
	protected void init() {
		super.init();
		Gallery gallery = (Gallery) findViewById(R.id.ui_gallery);
		try {
			gallery.setAdapter(new GallayAdapter(this, Jsontool.jsonArray2List(getIntent().getStringExtra("data")), screenWidth));
		} catch (JSONException e) {
			// If the JSON does not parse, the gallery is left without an adapter, and the
			// selection below has nothing to select.
			e.printStackTrace();
		}
		gallery.setSelection(getIntent().getIntExtra("bundle.key.data", 0));
	}
}
