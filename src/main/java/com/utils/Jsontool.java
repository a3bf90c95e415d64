/*
 * json2Map copies an object's top-level keys into a HashMap, and jsonArray2List turns an array of
 * objects into a list of such maps. formatDate parses one fixed timestamp pattern.
 */
package com.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON to maps and lists. Nested objects and arrays stay JSONObject/JSONArray values, so their
 * toString() is JSON again and can be decoded in turn.
 */
public class Jsontool {

	public static Map<String, Object> json2Map(String json) throws JSONException {
		return json2Map(new JSONObject(json));
	}

	private static Map<String, Object> json2Map(JSONObject obj) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = obj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// Values go in as org.json returns them, so JSONObject.NULL stays as it is rather than
			// becoming Java null.
			map.put(key, obj.get(key));
		}
		return map;
	}

	public static List<Map<String, Object>> jsonArray2List(String json) throws JSONException {
		return jsonArray2List(new JSONArray(json));
	}

	public static List<Map<String, Object>> jsonArray2List(JSONArray arr) throws JSONException {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < arr.length(); i++) {
			// Every element must be an object or getJSONObject throws; an empty array gives an
			// empty list.
			list.add(json2Map(arr.getJSONObject(i)));
		}
		return list;
	}

	/** "yyyy-MM-dd HH:mm:ss" -> Date */
	public static Date formatDate(String date) throws ParseException {
		// Uses the default locale and time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
	}
}
