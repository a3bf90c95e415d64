/*
 * Stores the app key and campaign id through QCARViewActivity's static setters, then starts that
 * activity from the caller.
 */
package com.drasalio.arplifyshowcase.api;

import android.app.Activity;
import android.content.Intent;

import com.drasalio.arplifyshowcase.QCARViewActivity;

/**
 * AR 入口：设置 app key 和 campaign，然后打开相机界面。
 */
public class IARplify {

	private static IARplify instance;

	public static IARplify getInstance() {
		if (instance == null) {
			instance = new IARplify();
		}
		return instance;
	}

	/**
	 * Both values are set before startActivity is called, so they are in place before the launch.
	 */
	public void initLoadDataSetStartCamera(Activity activity, String appkey, int campaignId) {
		QCARViewActivity.setAppkey(appkey);
		QCARViewActivity.setCampaignID(campaignId);
		activity.startActivity(new Intent(activity, QCARViewActivity.class));
	}
}
