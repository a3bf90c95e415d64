/*
 * Reads a push broadcast's data extra as JSON and takes its category and id. For goods pushes it
 * logs whether the app is running. JSON parse errors are caught, and the broadcast is otherwise
 * ignored.
 */
package com.prirevio.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PushParseReceiver extends BroadcastReceiver {

	public PushParseReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String action = intent.getAction();
			String channel = intent.getExtras().getString("com.parse.Channel");
			JSONObject json = new JSONObject(intent.getExtras()
					.getString("com.parse.Data"));
			String category = "" + json.get("category");
			String id = "" + json.get("id");
			if ("goods".equals(category)) {
				LogUtil.trace(App.isRunning("com.prirevio"), this);
			}
		} catch (JSONException e) {
		}
	}
}
