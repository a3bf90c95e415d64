/*
 * Shared helpers: a blank check used by the JSON parsers and ICampaign, an int-array formatter,
 * two tables of string constants, a call that sends messages to the Unity object "MainCamera", and
 * a lookup of the external storage path.
 */
package com.drasalio.arplifyshowcase.heper;

import android.os.Environment;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

public class UntityHeper {

	/**
	 * False for null or for text that is empty after trim, so "  " counts as blank.
	 */
	public static boolean isNotBlank(String str) {

		if (str == null)
			return false;
		if (str.trim().length() == 0)
			return false;

		return true;
	}

	/**
	 * Example: (1, 2, 3) gives "1, 2, 3"; no arguments give "" because "[]" loses both brackets; a
	 * null array also gives "".
	 */
	public static String arrayToString(int... values) {
		if (values != null) {
			return Arrays.toString(values).replace("[", "").replace("]", "");
		} else {
			return "";
		}
	}

	/**
	 * SET_APPKEY is defined here and in UntityMethod with different values, so the qualifying
	 * interface decides which string is used.
	 */
	public interface UntityEvent {
		public static final String TARGET_LIST_JSON = "TargetListJSON";
		public static final String CAMPAIGN_LIST_JSON = "Set_Campaign_List_Json";
		public static final String Set_Target_List_JSON = "Set_Target_List_JSON";
		public static final String GET_AROBJECT = "getArObject";
		public static final String TRACKABLE_FOUND = "Event_trackable_found";
		public static final String TRACKABLE_LOST = "Event_trackable_lost";
		public static final String QCAR_START = "Event_qcar_start";
		public static final String QCAR_STOP = "Event_qcar_stop";
		public static final String LOADING_3DMODEL = "Event_loading_3dmodel";
		public static final String PRELOAD_PROGRESS = "Event_preload_progress";
		public static final String ACTION_SEND_STRING = "Action_send_string";
		public static final String Error_message = "Error_message";
		public static final String Event_AllObjectLoadCompleted = "Event_AllObjectLoadCompleted";
		public static final String SET_APPKEY = "Set_App_Key";
		public static final String VIEWACTION_SHOW_BTN_REMOVESCENE = "ViewAction_show_btn_removeScene";
		public static final String VIEWACTION_SHOW_VIEW_WEBVIEW = "ViewAction_show_view_webview";
		public static final String VIEWACTION_SHOW_VIEW_TARGETHINT = "ViewAction_show_view_targetHint";
		public static final String DOWNLOAD_PROGRESS = "Event_download_progress";
		public static final String DOWNLOAD_DATASET = "Event_download_dataset";
	}

	public interface UntityMethod {
		public static final String INIT_APPKEY = "InitAppKey";
		public static final String INIT_CAMERA = "CameraInit";
		public static final String EVENT_REMOVE_SCENE = "Event_remove_scene";
		public static final String EVENT_REMOVE_WEBVIEW = "Event_remove_webview";
		public static final String EVENT_HINT_ISON = "Event_Hint_IsOn";
		public static final String GET_AROBJECTS = "setARObjects";
		public static final String ACTION_SHOW_FLASH_LIGHT = "Action_show_flashlight";
		public static final String ACTION_STOP_THREAD = "Action_stop_thread";
		public static final String SET_APPKEY = "setAppKey";
		public static final String GET_TARGETS ="setTargets";
		public static final String GET_CAMPAIGNS = "setCampaigns";
		public static final String NETWORK_ERROR = "netWorkError";
		public static final String LOAD_DATA_SET = "LoadDataSet";
		public static final String PRE_LOAD_AROBJECT_CONTENT = "PreloadARObjectContent";
		
	}

	/**
	 * Calls UnityPlayer.UnitySendMessage with the fixed object name "MainCamera"; methodName names
	 * the method called on that object and paramValue is its single string argument.
	 */
	public static void sendUntityMessage(String methodName, String paramValue) {
		UnityPlayer.UnitySendMessage("MainCamera", methodName, paramValue);
	}

	/**
	 * Gives the external storage directory only when its state equals MEDIA_MOUNTED; otherwise
	 * logs and returns null, so callers must check before building a path.
	 */
	public static String getSDPath() {

		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		String sdDir = null;
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory().toString();

		} else {
			Log.i("TAG", "获取sd卡目录失败!");
		}
		return sdDir;

	}

}
