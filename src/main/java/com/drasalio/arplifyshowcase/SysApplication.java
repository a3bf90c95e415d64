/*
 * Keeps one process-wide list of the activities that register themselves, so that exit() can
 * finish them all at once. The static like and position fields carry a value from one screen to
 * another.
 */
package com.drasalio.arplifyshowcase;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开的 activity，exit() 时全部关闭。
 * like / position: 详情页最后一次喜欢操作的结果（"1" 喜欢, "0" 取消）和商品位置。
 */
public class SysApplication {

	public static String like;
	public static int position;

	private static SysApplication instance;
	/**
	 * Only exit() empties this list, so a finished activity stays referenced here until exit runs.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();

	private SysApplication() {
	}

	public static SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	// 关闭所有 activity
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
