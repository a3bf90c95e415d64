/*
 * A lazily created singleton collects each Activity passed to getActivityManager, once each; exit
 * finishes every collected activity and empties the list.
 */
package com.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activities that ask for it; exit() finishes them all.
 */
public class ActivityManager {

	private static ActivityManager instance;
	private List<Activity> activities = new ArrayList<Activity>();

	public static ActivityManager getActivityManager(Context ctx) {
		if (instance == null) instance = new ActivityManager();
		// Other contexts only fetch the instance and register nothing.
		if (ctx instanceof Activity && !instance.activities.contains(ctx)) {
			instance.activities.add((Activity) ctx);
		}
		return instance;
	}

	public void exit() {
		for (Activity a : activities) {
			a.finish();
		}
		activities.clear();
	}
}
