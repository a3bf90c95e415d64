/*
 * Wraps android.util.Log at info, debug and error levels, turning any message into text with
 * String.valueOf.
 */
package com.utils;

import android.util.Log;

/**
 * Log helpers; the tag is the class name of from (the caller), or "1626" without one.
 */
public class LogUtil {

	private static final String TAG = "1626";

	public static void trace(Object msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void trace(Object msg, Object from) {
		Log.i(tag(from), String.valueOf(msg));
	}

	public static void debug(Object msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void debug(Object msg, Object from) {
		Log.d(tag(from), String.valueOf(msg));
	}

	public static void error(Object msg, Object from) {
		Log.e(tag(from), String.valueOf(msg));
	}

	private static String tag(Object from) {
		// The tag is from's runtime class, so an instance gives its own class name but a Class
		// object gives java.lang.Class.
		return from == null ? TAG : from.getClass().getName();
	}
}
