/*
 * Hands update-app broadcasts to App's showUpdateDialog, with the registering activity as the
 * context. register builds one receiver per activity, registers it and stores it in a static map.
 * unregister uses that map to find and unregister it, so each register needs a matching
 * unregister.
 */
package com.prirevio.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;

import com.utils.LogUtil;

import java.util.HashMap;

public class AppReceiver extends BroadcastReceiver {

	/**
	 * A second register for the same activity overwrites this entry, so unregister then reaches
	 * only the newer receiver.
	 */
	private static HashMap<Activity, AppReceiver> registrations = new HashMap<Activity, AppReceiver>();
	private Context activityContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		abortBroadcast();
		LogUtil.trace("<on recevice>" + intent.getAction(), context);
		Message msg = new Message();
		Bundle data = new Bundle();
		
		if (intent.getAction().equals("com.prirevio.intent_filter_update_app")) {
			LogUtil.trace("<on recevice>equlas update app", activityContext);
			if (intent.getExtras() != null) {
				data = intent.getExtras();
			} else {
				// Without extras, the Message still carries the action under the state key.
				data.putString("bundle.key.state",
						"com.prirevio.intent_filter_update_app");
			}
			msg.setData(data);
			App.getInstance().showUpdateDialog(msg, activityContext);
		}
	}

	public static void register(Activity activity, IntentFilter filter) {
		AppReceiver receiver = new AppReceiver(activity);
		activity.registerReceiver(receiver, filter);
		registrations.put(activity, receiver);
	}

	public static void register(Activity activity, String filter) {
		register(activity, new IntentFilter(filter));
	}

	public static void unregister(Activity activity) {
		AppReceiver receiver = registrations.get(activity);
		if (receiver != null) {
			activity.unregisterReceiver(receiver);
			registrations.remove(activity);
		}
	}

	private AppReceiver(Activity activity) {
		this.activityContext = activity;
	}

}
