/*
 * Shows the ad image from the image extra, then opens the home screen chosen by App.getHome after
 * duration seconds. Tapping the image instead opens WebActivity with the url extra and fromAD set.
 * Both paths, and the back key, go through go(), which cancels the pending timer so that two
 * screens are never started.
 */
package com.prirevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.prirevio.R;
import com.prirevio.core.App;

/**
 * 启动广告: 显示 "image" "duration" 秒后进入首页; 点击广告用 WebActivity 打开 "url" (fromAD, 关闭后回首页).
 */
public class ADActivity extends BaseActivity {
	private Handler handler = new Handler();
	private Runnable toHome = new Runnable() {
		@Override
		public void run() {
			go(new Intent(mContext, App.getInstance().getHome()));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad);
	}

	@Override
	protected void init() {
		super.init();
		ImageView image = (ImageView) findViewById(R.id.ui_ad_image);
		new AQuery(this).id(image).image(getIntent().getStringExtra("image"));
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WebActivity.class);
				intent.putExtra("url", getIntent().getStringExtra("url"));
				intent.putExtra("fromAD", true);
				go(intent);
			}
		});
		// A missing duration extra gives 0, so the home screen is posted at once. For example,
		// duration 3 waits 3000 ms.
		handler.postDelayed(toHome, getIntent().getIntExtra("duration", 0) * 1000);
	}

	private void go(Intent intent) {
		// Removing the pending runnable first stops the timer from launching the home screen after
		// a tap has already left this screen.
		handler.removeCallbacks(toHome);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onBackKeyDown() {
		toHome.run();
	}
}
