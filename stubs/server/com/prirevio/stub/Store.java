/*
 * Stand-in for the app's unreachable API server: its store (users, goods, news, comments, likes,
 * follows, feedback, uploaded images and the seed's ad, app version, recommended apps and AR
 * campaigns), loaded from the seed file stubs/server/data.json (path relative to the working
 * directory; system property prirevio.stub.data overrides it).
 */
package com.prirevio.stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Store {

	public JSONObject seed;
	public JSONArray users, goods, news, comments, likes, follows;
	public final JSONArray feedback = new JSONArray();
	/** Uploaded images by file name, served under /img/. */
	public final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

	public synchronized void load() {
		try {
			String path = System.getProperty("prirevio.stub.data", "stubs/server/data.json");
			seed = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
			users = seed.getJSONArray("users");
			goods = seed.getJSONArray("goods");
			news = seed.getJSONArray("news");
			comments = seed.getJSONArray("comments");
			likes = seed.getJSONArray("likes");
			follows = seed.getJSONArray("follows");
			while (feedback.length() > 0) feedback.remove(0);
			uploads.clear();
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("stand-in server seed: " + e, e);
		}
	}

	/** Rows of a whose key reads value (null key: all rows). */
	public List<JSONObject> where(JSONArray a, String key, String value) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (key == null || o.optString(key).equals(value)) out.add(o);
		}
		return out;
	}

	public JSONObject first(JSONArray a, String key, String value) {
		List<JSONObject> l = where(a, key, value);
		return l.isEmpty() ? null : l.get(0);
	}

	public JSONObject user(String uid) {
		return first(users, "uid", uid);
	}

	/** The user uid when token is its userauth, else null. */
	public JSONObject auth(String uid, String token) {
		JSONObject u = user(uid);
		return u != null && u.optString("userauth").equals(token) ? u : null;
	}

	public int nextId(JSONArray a, String key) {
		int max = 0;
		for (int i = 0; i < a.length(); i++) max = Math.max(max, a.optJSONObject(i).optInt(key));
		return max + 1;
	}

	/** Removes the row {k1: v1, k2: v2} when present (false), else adds it (true). */
	public boolean toggle(JSONArray a, String k1, String v1, String k2, String v2) throws JSONException {
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o.optString(k1).equals(v1) && o.optString(k2).equals(v2)) {
				a.remove(i);
				return false;
			}
		}
		a.put(new JSONObject().put(k1, Integer.valueOf(v1)).put(k2, Integer.valueOf(v2)));
		return true;
	}
}
