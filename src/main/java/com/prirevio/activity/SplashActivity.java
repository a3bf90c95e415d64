/*
 * Shows the splash screen, sets up file storage and the AQuery image cache, then picks the next
 * screen after one second. A timer thread posts a message to a handler, so the choice runs on the
 * handler's thread. If the saved boolean preference is set, the intro activity opens. Otherwise an
 * ad is fetched, and ADActivity opens while the current time lies within the ad's window, with
 * home as the fallback for every other outcome. An update check starts right after that choice in
 * both branches.
 */
package com.prirevio.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.prirevio.R;
import com.prirevio.core.App;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.utils.FileUtils;
import com.utils.HttpUtils;
import com.utils.Jsontool;
import com.utils.LogUtil;
import com.utils.SaveUtil;

import java.io.File;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity

{
	public Timer timer = new Timer();
	public TimerTask task = new MyTimerTask();

	public Intent intent = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		new AQuery(this);
		FileUtils.fileInit();
		// Though scheduled with a one-second period, the task cancels the timer on its first run,
		// so it fires once.
		timer.schedule(task, 1000, 1000);
		File ext = Environment.getExternalStorageDirectory();
		File cacheDir = new File(ext, "1626");
		AQUtility.setCacheDir(cacheDir);

	}

	public class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			timer.cancel();
			timer.purge();
			timer = null;
			Message msg = new Message();
			msg.arg1 = 0;
			handler.sendMessage(msg);
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if (SaveUtil
					.getPreferenceBoolean(mContext, "com.prirevio.saved.firstrun")) {
				intent = new Intent(SplashActivity.this, BaseIntroActivity.class);
				startActivity(intent);
				finish();
			} else {
				HttpUtils.getAd(new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(String response) {
						try {
							LogUtil.trace("<response content>" + response,
									SplashActivity.this);

							// A missing key makes get return null and toString throw, and a
							// non-numeric show_time fails in Integer.valueOf; the catch below
							// sends both cases home.
							Map<String, Object> ad = Jsontool
									.json2Map(response);
							ad.get("ad_id").toString();
							String image = ad.get("ad_img").toString();
							String url = ad.get("ad_url").toString();
							// Slashes become dashes before parsing, so "a/b/c" is read as "a-b-c".
							String startText = ad.get("start_time").toString()
									.replace("/", "-");
							String endText = ad.get("end_time").toString()
									.replace("/", "-");
							Date startDate = Jsontool.formatDate(startText);
							Date endDate = Jsontool.formatDate(endText);
							int duration = Integer.valueOf(ad
									.get("show_time").toString());
							Bundle bundle = new Bundle();
							bundle.putString("url", url);
							bundle.putInt("duration", duration);
							bundle.putString("image", image);
							Date current = new Date();
							LogUtil.trace(startText + "," + startDate + "," + endText
									+ "," + endDate, SplashActivity.this);
							// Both ends are inclusive: an ad whose end time equals now still
							// shows.
							boolean currentInPeriod = current.getTime() >= startDate
									.getTime()
									&& current.getTime() <= endDate.getTime();
							String deviceName = Build.DEVICE;
							LogUtil.trace("<can detail>" + currentInPeriod
									+ "<img path>" + image + "<url>" + url
									+ "<os name>" + deviceName, SplashActivity.this);
							if (currentInPeriod) {
								to(ADActivity.class, bundle);
							} else {
								to(App.getInstance().getHome());
							}
						} catch (Exception e) {
							e.printStackTrace();
							to(App.getInstance().getHome());
						}
					}

					@Override
					public void onFailure(Throwable error, String message) {
						to(App.getInstance().getHome());
					}
				});

			}
			// Runs as soon as the choice is made, without waiting for the ad response.
			App.getInstance().checkUpdate();
		}
	};


	public void to(Class<?> target) {
		to(target, null);
	}

	/**
	 * Finishes the splash after starting target, so going back from the next screen does not
	 * return here.
	 */
	public void to(Class<?> target, Bundle extras) {
		intent = new Intent(this, target);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
		finish();
	}

	@Override
	public void onRightClick() {

	}


	@Override
	public void onTitleChange() {

	}

	@Override
	public void onTitleClick() {

	}

}
