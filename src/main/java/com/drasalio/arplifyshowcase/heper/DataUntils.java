/*
 * Reads and writes string values in one private SharedPreferences file named by PREF_NAME. The
 * campaign JSON helpers are thin wrappers over readUserLoad and saveUserLoad using the CAPJSON
 * key.
 */
package com.drasalio.arplifyshowcase.heper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * AR 数据缓存：campaign 列表 JSON 和用户的下载/加载记录，都存在 preference 文件 PREF_NAME 里。
 */
public class DataUntils {

	public static final String PREF_NAME = "arplify_data";
	public static final String CAPJSON = "capjson";

	// 已加载(激活)的 campaign 位置和名字
	public static final String VIEWINDEX = "VIEWINDEX";
	public static final String CAPNAME = "CAPNAME";
	// 正在下载的 campaign 位置、总进度、当前进度
	public static final String downIndex = "downIndex";
	public static final String downCountLong = "downCountLong";
	public static final String downCurrPress = "downCurrPress";

	// 读取缓存的 campaign 列表, 没有时返回 ""
	public static String readCapjson(Context context) {
		return readUserLoad(context, CAPJSON);
	}

	public static void writeCapjson(Context context, String json) {
		saveUserLoad(context, CAPJSON, json);
	}

	public static String readUserLoad(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// A key that was never saved and one saved as empty both read back the same way, so
		// callers cannot tell them apart.
		return sp.getString(key, "");
	}

	public static void saveUserLoad(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit writes synchronously and blocks the calling thread until the file is saved.
		editor.commit();
	}
}
