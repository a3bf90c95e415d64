/*
 * Application singleton and shared helpers. onCreate stores the instance that every static helper
 * reaches through getInstance, sets up Parse once per process and marks the first run. The class
 * answers device and version queries, picks the home screen from the saved choice, checks for
 * updates and relays them as an ordered broadcast, and clears AR cache data. It also serves
 * category tags read from an asset file, wrapped in one cached Attention per category, and
 * notifies registered IData listeners on the main thread once a category is ready.
 */
package com.prirevio.core;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;

import com.drasalio.arplifyshowcase.heper.DataUntils;
import com.drasalio.arplifyshowcase.heper.UntityHeper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.parse.Parse;
import com.prirevio.activity.InfoActivity;
import com.prirevio.activity.MeActivity;
import com.prirevio.activity.ProductActivity;
import com.prirevio.activity.VisitorActivity;
import com.prirevio.data.Attention;
import com.prirevio.data.BundleVO;
import com.utils.HttpUtils;
import com.utils.LogUtil;
import com.utils.SaveUtil;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class App extends Application {

	/** what of the message an adapter sends to its list handler from getView */
	public static final int MSG_getview = 0x1626;

	/**
	 * The same action that BaseFragmentActivity registers its receiver for while resumed, so the
	 * two strings must match.
	 */
	private static final String UPDATE_ACTION = "com.prirevio.intent_filter_update_app";

	// 分类标签数据文件 (assets), 0: product, 1: info
	private static final String CATEGORY_FILE = "category.json";
	/**
	 * Indexes 0 and 1 are the category numbers every category method takes. This array,
	 * ATTENTION_PREFS and attentions are indexed together, so they must keep the same length and
	 * order.
	 */
	private static final String[] CATEGORY_KEYS = { "product", "info" };
	private static final String[] ATTENTION_PREFS = {
			"com.prirevio.saved.tag.product.attention",
			"com.prirevio.saved.tag.info.attention" };

	private static App instance;
	private static boolean parseInitialized = false;

	private List<IData> datas = new ArrayList<IData>();
	/**
	 * Holds one cached entry per category, built on the first request and kept for the life of the
	 * process.
	 */
	private Attention[] attentions = new Attention[CATEGORY_KEYS.length];
	/**
	 * Bound to the main looper, so notifications posted from any thread run on the UI thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Returns null until onCreate has run, so the static helpers must not be used before then.
	 */
	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// ParseAnalytics (ProductActivity) needs Parse set up; Parse allows it once per process,
		// and a host may create the Application more than once in one process.
		if (!parseInitialized) {
			Parse.initialize(this, "YOUR_PARSE_APP_ID", "YOUR_PARSE_CLIENT_KEY");
			parseInitialized = true;
		}
		// 第一次运行: 从未设置过才标记为 true, BaseIntroActivity 看完介绍后设为 false
		if (!getSharedPreferences(SaveUtil.myPreferenceName, MODE_PRIVATE).contains("com.prirevio.saved.firstrun")) {
			SaveUtil.savePreferenceBoolean(this, "com.prirevio.saved.firstrun", true);
		}
	}

	public static String getUDID() {
		return Settings.Secure.getString(getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getOSVer() {
		return Build.VERSION.RELEASE;
	}

	public static String getMobileModel() {
		return Build.MODEL;
	}

	public static int getStatusBarHeight() {
		Resources res = getInstance().getResources();
		// Looks up the platform's status_bar_height dimension by name. If the identifier is not
		// found, the height is 0.
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	/** pkg 的任务是否在运行 */
	public static boolean isRunning(String pkg) {
		ActivityManager am = (ActivityManager) getInstance().getSystemService(ACTIVITY_SERVICE);
		// Checks the base activity of at most 100 running tasks. On newer Android versions
		// getRunningTasks returns only the caller's own tasks.
		for (ActivityManager.RunningTaskInfo info : am.getRunningTasks(100)) {
			if (pkg.equals(info.baseActivity.getPackageName())) return true;
		}
		return false;
	}

	/** 清除 AR 缓存: campaign 列表, 保存的加载/下载记录, 下载的 AR 文件 */
	public static void deleteARCache() {
		App app = getInstance();
		// Each saved value is overwritten with an empty string rather than removed, so DataUntils
		// reads return the same as for a key never saved.
		DataUntils.writeCapjson(app, "");
		DataUntils.saveUserLoad(app, DataUntils.VIEWINDEX, "");
		DataUntils.saveUserLoad(app, DataUntils.CAPNAME, "");
		DataUntils.saveUserLoad(app, DataUntils.downIndex, "");
		DataUntils.saveUserLoad(app, DataUntils.downCountLong, "");
		DataUntils.saveUserLoad(app, DataUntils.downCurrPress, "");
		// The path is the TargetAssets folder under this package's external files directory,
		// rooted at UntityHeper.getSDPath.
		deleteFile(new File(UntityHeper.getSDPath() + File.separator + "Android" + File.separator + "data"
				+ File.separator + "com.prirevio" + File.separator + "files" + File.separator + "TargetAssets"));
	}

	/**
	 * Works depth-first, removing children before their directory, since File.delete fails on a
	 * non-empty directory. listFiles is null for a plain file or an unreadable path, which ends
	 * the recursion, and failed deletes are ignored.
	 */
	private static void deleteFile(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) deleteFile(c);
		}
		f.delete();
	}

	public String getVersion() {
		return getVersion("");
	}

	/**
	 * Returns def only when the package info lookup fails.
	 */
	public String getVersion(String def) {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return def;
		}
	}

	/** 首页: CustomEntryActivity 里选的入口 */
	public Class<?> getHome() {
		String home = SaveUtil.getPreference(this, "com.prirevio.saved.tag.home");
		if ("1".equals(home)) return InfoActivity.class;
		// Login is checked on every call, so the personal home follows the current login state.
		// Any stored value other than 1 or 3, including none, gives ProductActivity.
		if ("3".equals(home)) return SaveUtil.isLogin(this) ? MeActivity.class : VisitorActivity.class;
		return ProductActivity.class;
	}

	/** unix 秒 -> "yyyy-MM-dd HH:mm:ss" */
	public String parseSimpleCreateDate(String time) {
		// time is in seconds and is multiplied to milliseconds. For example, 1 becomes 1000 ms
		// after the epoch, formatted in the default time zone. Non-numeric input throws
		// NumberFormatException.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(time) * 1000));
	}

	/**
	 * Vibrates for 50 ms, which requires the VIBRATE permission.
	 */
	public void longClickVibrate() {
		((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(50);
	}

	/** 检查新版本, 有则发出更新广播, 由当前界面的 AppReceiver 接收 */
	public void checkUpdate() {
		HttpUtils.checkUpdate(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				LogUtil.trace(content, App.this);
				String version = HttpUtils.decodeField(content, "version");
				// An update is announced only when status is 1 and the server's version string
				// differs in any way from the installed one, so a lower server version also
				// triggers it.
				if ("1".equals(HttpUtils.decodeField(content, "status")) && !version.equals(getVersion())) {
					Intent intent = new Intent(UPDATE_ACTION);
					intent.putExtra("bundle.key.url", HttpUtils.decodeField(content, "url"));
					intent.putExtra("com.prirevio.bundle.tag", HttpUtils.decodeField(content, "msg"));
					// Sent as an ordered broadcast, so receivers get it one at a time in priority
					// order and any of them may stop it going further.
					sendOrderedBroadcast(intent, null);
				}
			}
		});
	}

	/** AppReceiver 收到更新广播: 在该界面上询问, 确定后由 UpdateService 下载 */
	public void showUpdateDialog(Message msg, final Context context) {
		// The message's data bundle is passed to UpdateService as it is, so the service receives
		// whatever keys that bundle carries.
		final Bundle data = msg.getData();
		new AlertDialog.Builder(context).setTitle("发现新版本")
				.setMessage(data.getString("com.prirevio.bundle.tag"))
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(context, UpdateService.class);
						intent.putExtras(data);
						context.startService(intent);
					}
				}).setNegativeButton("以后再说", null).show();
	}

	public void registerIData(IData d) {
		// Duplicate registrations are ignored, compared by equals, so each listener is notified
		// once per request.
		if (!datas.contains(d)) datas.add(d);
	}

	public void unregisterIData(IData d) {
		datas.remove(d);
	}

	public void requestIData(int category) {
		// what defaults to the category number.
		requestIData(category, category);
	}

	/** 生成 category 的 Attention, 再在主线程通知所有已注册的 IData */
	public void requestIData(int category, final int what) {
		// Built only on the first request for a category, so the asset file is not read again for
		// it.
		if (attentions[category] == null) {
			attentions[category] = new Attention(readCategory(category));
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Iterates over a copy, so a listener may register or unregister during
				// notification without a ConcurrentModificationException.
				for (IData d : new ArrayList<IData>(datas)) {
					d.notifyData(what);
				}
			}
		});
	}

	/** 已生成的 Attention 带上当前保存的关注 id */
	public Attention getAttention(int category) {
		// The saved ids are refreshed on every call, so preference changes show without a rebuild.
		// This returns null until requestIData has built the category.
		if (attentions[category] != null) attentions[category].setPrefixs(getSavedPrefixs(category));
		return attentions[category];
	}

	public Attention getProductAttention() {
		return getAttention(0);
	}

	public Attention getInfoAttention() {
		return getAttention(1);
	}

	/** 推荐页 (id 0) */
	public BundleVO getRecommend(int category) {
		// Id 0 is the recommend entry. Category 0 names it 推荐, and any other category names it 头条.
		BundleVO vo = new BundleVO(0, category);
		vo.setName(category == 0 ? "推荐" : "头条");
		return vo;
	}

	// 保存的关注 id ("3,7,12"); 没保存过时全部标签都关注
	private int[] getSavedPrefixs(int category) {
		String key = ATTENTION_PREFS[category];
		// When the key was never saved, every tag counts as followed. This path requires
		// attentions[category] to be built already.
		if (!getSharedPreferences(SaveUtil.myPreferenceName, MODE_PRIVATE).contains(key)) {
			List<BundleVO> tags = attentions[category].getData();
			int[] out = new int[tags.size()];
			for (int i = 0; i < out.length; i++) out[i] = tags.get(i).getId();
			return out;
		}
		String v = SaveUtil.getPreference(this, key);
		// For example, a saved 3, 7 gives {3, 7} after trimming, and a saved empty value gives no
		// ids. A non-numeric id throws NumberFormatException.
		String[] ids = "".equals(v) ? new String[0] : v.split(",");
		int[] out = new int[ids.length];
		for (int i = 0; i < ids.length; i++) out[i] = Integer.parseInt(ids[i].trim());
		return out;
	}

	private List<BundleVO> readCategory(int category) {
		List<BundleVO> out = new ArrayList<BundleVO>();
		try {
			InputStream is = getAssets().open(CATEGORY_FILE);
			byte[] buf = new byte[is.available()];
			is.read(buf);
			is.close();
			// The bytes are decoded as UTF-8, and the category key selects the product or info
			// array.
			JSONArray arr = new JSONObject(new String(buf, "UTF-8")).getJSONArray(CATEGORY_KEYS[category]);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject o = arr.getJSONObject(i);
				BundleVO vo = new BundleVO(o.getInt("id"), category);
				vo.setName(o.getString("name"));
				out.add(vo);
			}
		} catch (Exception e) {
			LogUtil.error(e, this);
		}
		return out;
	}
}
