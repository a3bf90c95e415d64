/*
 * Keeps app data in one private SharedPreferences file named by myPreferenceName, storing strings
 * and booleans under keys. Every getter returns "" or false for a missing key, and every saver
 * commits synchronously with commit(). POI ids are flattened into one string under
 * KEY_ACTIVE_POI_CACHE. Search history is one comma-terminated string that only grows until
 * cleared. Login state is the "uid" and "auth" pair, which saveUser writes, logoutUser blanks and
 * isLogin checks.
 */
package com.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.prirevio.core.App;
import com.prirevio.data.BaseVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class SaveUtil {

	public static final String KEY_ACTIVE_POI_CACHE = "keyActivePOICache";
	public static SharedPreferences   mSharedPreferences;
	public static final String   myPreferenceName = "myLoginedDetail";

	public static ArrayList<?> cacheArray = null;
	public static Object cacheItem = null;

	// 缓存活动坐标点
	public static void savePOIPreference(Context con, String strPOIs) {
		SharedPreferences mSharedPreferences = con.getSharedPreferences(
				myPreferenceName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(KEY_ACTIVE_POI_CACHE, strPOIs);
		editor.commit();
	}

	/**
	 * Arrays.toString gives the bracketed form, so {3, 7} is stored as "[3, 7]", unlike the "3,7"
	 * written by the list overload.
	 */
	public static void savePOIPreference(Context con, int[] ids) {
		String strPOIs = Arrays.toString(ids);
		savePOIPreference(con, strPOIs);
	}

	/**
	 * Appends each item's getId plus a comma: ids 3 and 7 build "3,7,", which is trimmed to "3,7";
	 * an empty list stores "".
	 */
	public static void savePOIPreference(Context con, List<BaseVO> poiItems) {
		String strPOIs = "";
		for (Iterator<BaseVO> iter = poiItems.iterator(); iter.hasNext();) {
			strPOIs += iter.next().getId() + ",";
		}
		// drop the trailing separator
		if (strPOIs.length() > 0) {
			strPOIs = strPOIs.substring(0, strPOIs.length() - 1);
		}
		LogUtil.debug(strPOIs);
		savePOIPreference(con, strPOIs);
	}

	public static String getPOIPreference(Context con) {
		SharedPreferences mSharedPreferences = con.getSharedPreferences(
				myPreferenceName, Context.MODE_PRIVATE);
		return mSharedPreferences.getString(KEY_ACTIVE_POI_CACHE, "");
	}	
	
	public static void savePreference(Context con,String key, String value) {
		SharedPreferences mSharedPreferences = con.getSharedPreferences(
				myPreferenceName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
	public static String getPreference(Context con, String key) {
		SharedPreferences mSharedPreferences = con.getSharedPreferences(
				myPreferenceName, Context.MODE_PRIVATE);
		return mSharedPreferences.getString(key,"");
	}
	public static void savePreferenceBoolean(Context con,String key,Boolean value) {
		SharedPreferences mSharedPreferences = con.getSharedPreferences(
				myPreferenceName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	public static Boolean getPreferenceBoolean(Context con, String key) {
		SharedPreferences mSharedPreferences = con.getSharedPreferences(
				myPreferenceName, Context.MODE_PRIVATE);
		return mSharedPreferences.getBoolean(key, false);
	}	

	private static final String KEY_SEARCH_HISTORY = "com.prirevio.saved.tag.searchHistory";
	
	public static String getSearchHistory(Context con){
		return getPreference(con, KEY_SEARCH_HISTORY);
	}	
	public static String[] getSearchHistoryArray(Context con){
		String str = getSearchHistory(con);
		// The empty check matters because "".split(",") returns one empty element rather than
		// none; "a,b," splits to ["a","b"] since split drops trailing empty strings.
		return "".equals(str)?new String[0]:str.split(",");
	}	
	
	public static void clearSearchHistory(Context con){
		savePreference(con, KEY_SEARCH_HISTORY,"");
	}	
	/**
	 * Returns false and writes nothing when str is already present; otherwise "a," becomes "a,b,".
	 * A str containing a comma is read back later as several entries.
	 */
	public static boolean saveSearchHistory(Context con, String str){
		String[] history = getSearchHistoryArray(con);
		for (int i = 0; i < history.length; i++) {
			LogUtil.trace(history[i]);
			if (history[i].equals(str)) return false;
		}
		StringBuilder sb = new StringBuilder(getSearchHistory(con));
		sb.append(str+",");
		savePreference(con, KEY_SEARCH_HISTORY,sb.toString());
		return true;
	}	
	public static void saveUser(Context con, String uid, String auth) {		
		savePreference(con,"uid", uid);
		savePreference(con,"auth", auth);
	}	
	/**
	 * Takes no Context and writes through the App instance; blanking both entries makes isLogin
	 * false, and cacheItem is also reset.
	 */
	public static void logoutUser() {
		savePreference(App.getInstance(),"uid", "");
		savePreference(App.getInstance(),"auth", "");
		cacheItem = null;
	}	
	
	private static String userId = "";
	private static String userAuth = "";
	public static String getUserId(Context con){
		return getPreference(con,"uid");
	}
	public static String getUserAuth(Context con){
		return getPreference(con,"auth");
	}
	
	/**
	 * Both stored values must be non-empty, so a saved uid without auth still counts as logged
	 * out.
	 */
	public static boolean isLogin(Context con) {
		return !SaveUtil.getUserId(con).equals("")
				&& !SaveUtil.getUserAuth(con).equals("");
	}
	
}
