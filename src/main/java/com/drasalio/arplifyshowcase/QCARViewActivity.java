/*
 * Runs the AR camera screen. Events arrive as a name and a text through UnityHelper, which turns
 * most of them into numbered messages for the handler. The handler updates the cover layer through
 * the UIInface and passes events on to the registered EventArplify. onResume starts a timer that
 * waits for QCAR to initialize, finds the QCARUnityPlayer view and adds the cover layer beside it.
 * onPause saves the download and activation progress, cancels the timer and empties the overlay.
 * onClick opens a campaign list that loadCaplist fills on a worker thread; picking an entry sends
 * PreloadARObjectContent to download it or LoadDataSet to activate it, and progress comes back as
 * handler messages 101, 15 and 5.
 */
package com.drasalio.arplifyshowcase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ar.MysimpleDataSet;

import com.prirevio.R;
import com.prirevio.activity.ProductDetailActivity;
import com.prirevio.core.App;
import com.drasalio.arplifyshowcase.api.DefaultUI;
import com.drasalio.arplifyshowcase.api.UIInface;
import com.drasalio.arplifyshowcase.bean.IARObject;
import com.drasalio.arplifyshowcase.bean.ICampaign;
import com.drasalio.arplifyshowcase.event.EventArplify;
import com.drasalio.arplifyshowcase.heper.DataUntils;
import com.drasalio.arplifyshowcase.heper.JsonHeper;
import com.drasalio.arplifyshowcase.heper.UntityHeper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.qualcomm.QCAR.QCAR;
import com.qualcomm.QCARUnityPlayer.QCARPlayerActivity;
import com.qualcomm.QCARUnityPlayer.QCARUnityPlayer;
import com.umeng.analytics.MobclickAgent;
import com.utils.DialogUtil;
import com.utils.HttpUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.impl.cookie.DateUtils;

/**
 * Also serves as the grid's item listener, bound in showARItem, and as a click listener that opens
 * the campaign list.
 */
public class QCARViewActivity extends QCARPlayerActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener{
	// 覆盖层
	private FrameLayout coverLayer = null;
	/**
	 * Assigned only by QCARViewFinderTask once the player view is found, and never cleared here.
	 * Once it is set, the finder task does nothing, so the cover layer is attached only once.
	 */
	private QCARUnityPlayer mQCARView = null;
	/**
	 * Scheduled in onResume when either this or mQCARView is null; cancelled and nulled in
	 * onPause.
	 */
	private Timer mViewFinderTimer = null;
	/* 额外显示的网页 */
	private View webviewLayout = null;
	/**
	 * Static, so it is shared by every instance. It is read only in onCreate, so setUIFace affects
	 * only instances created afterwards.
	 */
	private static UIInface customUiface = null;
	// This instance's UI: the one set by setUIFace, else a DefaultUI of its own.
	private UIInface uiface = null;
	/* 显示AR item 的View*/
	private View arlistView; 
	/**
	 * Set to true after setAppKey and CameraInit are sent, and never reset in this class. Later
	 * instances in the same process therefore skip that step.
	 */
	private static boolean isInit =false;
	/**
	 * Comes from setAppkey or from the "appkey" intent extra. It is sent with setAppKey and passed
	 * to the campaign HTTP requests.
	 */
	private static String appkey ;
	private String TAG = "TAG";
	/**
	 * Field separator inside the texts of messages 1, 2, 5 and 15, for example "true~x" splits
	 * into "true" and "x".
	 */
	private String splitStr = "~";
	/**
	 * Holds the campaign ids as a comma-separated string, set by setCampaignID or by the "capId"
	 * extra.
	 */
	private static String targetCampaignID = null;
	// 拿到activity
	private static Activity callbackActity = null;
	// 事件的接口
	private static EventArplify eventArlif = null;
	/*
	 * 是否在加载3D模型
	 */
	private boolean isload3DMode = false;
	// 是否 加载AR 或 更新加载 ar
	private boolean loadAr = false;
	//是否移除obj
	private boolean romoveObj = true;
	//是否下载完所有
	private boolean isloadAllDataSet = true;
	/**
	 * False until the first positive progress report of a download has set the bar maximum.
	 * changeItemView clears it again when a download finishes.
	 */
	private boolean isNotfirst = false;
	//进度条 总进度
	private int countPress = -1;
	// 当前进度
	private int currPress = 0;
	/**
	 * Filled by splitting the date response on "$$"; it is handed to MysimpleDataSet together with
	 * the campaign list.
	 */
	private String[] dateArr = new String[0];
	/**
	 * Static list shared by all instances and replaced by each loadCaplist run. The fields postion
	 * and loadPostion index into it, so they must stay below its size.
	 */
	private static List<ICampaign> icampaignList;
	/**
	 * Created in showARItem. changeItemView and message 101 call notifyDataSetChanged on it, so
	 * the list must have loaded first.
	 */
	private MysimpleDataSet adapter;
	private int downCount = 0;
	private Thread t;
	/**
	 * The last object parsed from message 7. It is stored only when an event listener is
	 * registered, and getARObject returns it.
	 */
	private static IARObject iARObject;
	/**
	 * Grid item view of the campaign being activated; it is passed on when message 5 reports
	 * completion.
	 */
	private View loadItemV ;
	/**
	 * Grid item view of the campaign being downloaded. Message 15 marks it finished only when this
	 * is non-null.
	 */
	private View itemV ;
	
	/**
	 * Created during construction on the main thread, so every branch below runs there;
	 * UnityHelper can therefore be called from another thread and still update views. Each what
	 * code matches one event name in UnityHelper.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			/**
			 * 显示初始化界面
			 */
			if (msg.what == -1) {
				// Sent once, on the first Set_App_Key: it swaps the splash for the init layer.
				uiface.removeSplash(coverLayer);
				uiface.showInitLayer(coverLayer);
			}
			/* 显示摄像头界面 并显示扫描框 */
			else if (msg.what == 0) {
				// Arrives about two seconds after Event_qcar_start because of the sleep in
				// UnityHelper. It replaces the init layer and background with the finder and
				// flashlight.
				if(eventArlif != null){
					eventArlif.Event_CameraStarted();
				}
				Log.i(TAG, "相机初始化完成以后进入相机界面...");
				uiface.removeInitLayer(coverLayer);
				coverLayer.setBackgroundDrawable(null);
				uiface.showTargetFinder(coverLayer);
				uiface.showFlashLight(coverLayer);
			} else if (msg.what == 9){
				if(eventArlif != null){
					eventArlif.Event_CameraStopped();
				}
			}
			/**
			 * 分析布尔值和参数  显示浏览器：ViewAction_show_view_webview
			 */
			else if (msg.what == 1) {
				// The text is "flag~page". Only a flag equal to "true", ignoring case, opens the
				// web view, and the second field goes to showWebView. The returned view is kept so
				// the back key can close it.
				String str = (String) msg.obj;
				Log.i(TAG, "打开浏览器 " + Arrays.toString(str.split(splitStr)));
				if (str.split(splitStr)[0].toLowerCase().equals("true")) {
					uiface.removeFlashLight(coverLayer);
					uiface.removeGameobject(coverLayer);
					webviewLayout = uiface.showWebView(coverLayer, str.split(splitStr)[1]);
				}
			}
			/** 显示进度条  Event_download_progress  */
			else if (msg.what == 2) {
				Log.i(TAG, "相机找到目标并开始加载3d 模型数据...");
				// Progress is shown only between message 4 "true" and message 4 "false"; outside
				// that window these reports are dropped.
				if(isload3DMode){
					String str = (String) msg.obj;
					float fraction = Float.parseFloat(str.split(splitStr)[0]);
					// For example, "0.37~..." gives 37, which updates the bar. "1" gives 100,
					// which removes the bar and reports completion.
					int percent = Math.round(fraction*100);
					if(percent < 100){
						uiface.showLoadArProgress(coverLayer);
						Log.i(TAG,"相机找到目标并开始加载3d 模型数据:" +percent);
						uiface.updateARloadPress(percent);
						//回调 事件
						if(eventArlif != null){
							eventArlif.Event_ARObjectLoadProgress(null,percent);
						}
					}else{
						uiface.removeARloadPress(coverLayer);
						// 回调事件
						if(eventArlif != null ){
							IARObject ar = new IARObject();
							// A JSON second field is parsed into the reported object. Without it,
							// or if parsing fails, an empty IARObject is reported.
							if(str.split(splitStr).length >1){
								String json =str.split(splitStr)[1];
								try {
									ar = JsonHeper.parseJonsToObjectList(json);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							eventArlif.Event_ARObjectLoadProgress(ar,percent);
						}
					}
				}
			}
			/** 显示targetFinder ViewAction_show_view_targetHint */
			else if (msg.what == 3) {
				// Exact, case-sensitive match. Any other text counts as target lost and hides the
				// finder.
				if (((String) msg.obj).equals("true")) {
					uiface.showTargetFinder(coverLayer);
					
					//回调
					if(eventArlif != null){
						eventArlif.Event_TargetFound(null);
					}
				} else {
					// 回调
					if(eventArlif != null){
						eventArlif.Event_TargetLost(null);
					}
					uiface.removeTargetFinder(coverLayer);
				}
			}
			/**
			 * 显示 loading； 并且显示追踪到目标的3D模型
			 * Event_loading_3dmodel
			 */
			else if (msg.what == 4) {
				// "true" enters loading mode. While romoveObj is set (after stopQCAR), the scene
				// is removed at once and the loading view is hidden again. Any other text ends
				// loading mode and shows the game object.
				if (((String) msg.obj).toLowerCase().equals("true")) {
					uiface.showLoading(coverLayer);
					isload3DMode = true;
					
					//显示之前先移除
					if(romoveObj){
						UntityHeper.sendUntityMessage("Event_remove_scene", "");
						uiface.removeLoading(coverLayer);
					}
				} else {
					Log.i(TAG, "3d模型加载完成");
					isload3DMode = false;
					uiface.removeLoading(coverLayer);
					uiface.removeTargetFinder(coverLayer);
					uiface.showGameobject(coverLayer);
				}
			}
			/** 更新仪表盘 */
			else if (msg.what == 5) {
				String[] arr = ((String) msg.obj).split(splitStr);
				// Only a rounded value of exactly 100 has an effect: "0.995" rounds 99.5 up to
				// 100, while "0.99" gives 99 and is ignored. Completion ends the activation
				// started in itemClick.
				int percent = Math.round(Float.parseFloat(arr[0])*100);
				// 更新仪表盘
				Log.i(TAG,"开始下载" + arr[0] + "    - " + percent);
				if(percent == 100){
					Toast.makeText(QCARViewActivity.this, "AR对象加载完成，可以扫描了。", Toast.LENGTH_SHORT).show();
					loadAr = false;
					DialogUtil.closeDialog();
					// Uses loadPostion. If no campaign was activated, it is -1 and changeItemView
					// does nothing.
					changeItemView(loadItemV,ICampaign.DOWN_STATE_FINSHDOWN_LOAD_END,loadPostion);
				}
				
			}
			/** target 被找到 / 被移除 */
			else if(msg.what == 6){
				// The object here is the Boolean set in UnityHelper; this branch only logs it.
				Log.i(TAG, "6 "+ msg.obj + "  --- "+romoveObj);
			}
			/**
			 * 解析 ARObject
			 */
			else if(msg.what == 7){
				//拿到 ARObject
				try {
					// Parse failures are only printed, so neither the stored object nor the
					// listener changes.
					IARObject ar = JsonHeper.parseJonsToObjectList(msg.obj.toString());
					if(eventArlif != null){
						iARObject = ar;
						eventArlif.Event_ARObjectLoadCompleted(ar);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if(msg.what == 8){// Error_message
				if(eventArlif != null){
					eventArlif.Event_Error(msg.obj.toString());
				}
			}
			else if(msg.what == 15){// removedata
				// Shared by ViewAction_show_btn_removeScene and Event_AllObjectLoadCompleted.
				// Either way it only acts while the campaign list view exists.
				if (arlistView != null) {
					ProgressBar br = (ProgressBar) arlistView
							.findViewById(R.id.qcar_ar_down_progressBar);
					String[] split = msg.obj.toString().split(
							splitStr);
					if (split[0].trim().toLowerCase()
							.equals("false")) {
						// The number is what remains to download. The first positive report fixes
						// the total, unless onResume restored one, and sets the bar to 1. Later
						// reports show total minus remaining: a first "false~8" then "false~3"
						// gives max 8 and progress 5.
						int press = Integer.parseInt(split[1].trim());
						if (!isNotfirst && press > 0) {
							if(countPress < 0){
								countPress = press;
							}
							Log.i(TAG,"第一次设置总进度!" + countPress);
							br.setMax(countPress);
							br.setProgress(1);
							isNotfirst = true;
						} else {
							Log.i(TAG,"第二次下载更新进度" + press);
							currPress = countPress - press;
							br.setProgress(currPress);
						}
						isloadAllDataSet = false;
					} else if (split[0].trim().toLowerCase()
							.equals("true")) {
						// Download finished. The total is reset to -1 so the next download takes a
						// fresh total from its first report.
						isloadAllDataSet = true;
						countPress = -1;
						br.setProgress(100);
						Log.i(TAG, icampaignList.get(postion).getName() +" "+ icampaignList.get(postion).isUpdate() +" ----icampaignList.get(postion).isUpdate()");
						// For a campaign flagged by showARItem, the cached cap JSON gets the
						// campaign's new update time and the flag is cleared. A later update check
						// then compares against the new time. postion must index icampaignList
						// here.
						if (icampaignList.get(postion).isUpdate()) {
							String capjson = DataUntils.readCapjson(getApplicationContext());
							String name = icampaignList.get(postion)
									.getName();
							String newDateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(icampaignList.get(postion).getUpdateNewTime());
							capjson = JsonHeper.replaceJson(capjson,
									name, newDateStr);
							Log.i("TAG", capjson);
							icampaignList.get(postion)
									.setUpdate(false);
							DataUntils.writeCapjson(getApplicationContext(),
									capjson);
						}
						if(itemV != null){
							// 说明用户已经添加大download view 里面
							changeItemView(itemV,ICampaign.DOWN_STATE_FINSHDOWN,postion);
						}
						br.setProgress(0);
					}
				}
			}else if(msg.what ==16){ //Action_send_string 买按钮事件
				// The text must contain "$$"; the part after the first "$$" is the goods id, so
				// "x$$123" opens product 123. The scene is removed with "true" after the detail
				// screen starts.
				String goodsId = msg.obj.toString().split("\\$\\$")[1]; 
				Intent intent = new Intent(QCARViewActivity.this, ProductDetailActivity.class);
				intent.putExtra("position", 0);
				Log.i(TAG, "share_id:"+goodsId);
				intent.putExtra("goodsid", goodsId);
				intent.putExtra("type", "qcar");
				startActivity(intent);
				UntityHeper.sendUntityMessage("Event_remove_scene", "true");
			}
			else if(msg.what == 100){
				// arg1 is the count from loadCaplist. Only exactly 2 means success. The failures
				// that add 3 push it to 3 or more, but a failed update request adds only 1, so the
				// list can still appear without update flags.
				if(msg.arg1 == 2){
					// 没有异常
					showARItem(true);
				}else{
					showARItem(false);
				}
			}//99移除loading
			else if(msg.what == 99){
				uiface.removeLoading(coverLayer);
			}else if(msg.what == 101 ){
				// Reports from Event_preload_progress carry a text this branch does not read. It
				// marks the item at postion as downloading and brings the bar back in line with
				// countPress and currPress, for example after onResume restored them.
				if (arlistView != null) {
					ProgressBar br = (ProgressBar) arlistView
							.findViewById(R.id.qcar_ar_down_progressBar);
					Log.i(TAG, "总进度---" + countPress +"  currPress:== "+currPress);
					if(adapter != null){
						if(adapter.getItem(postion).getDownState() != ICampaign.DOWN_STATE_DOWNLOADING){
							adapter.getItem(postion).setDownState(ICampaign.DOWN_STATE_DOWNLOADING);
							adapter.notifyDataSetChanged();
						}
					}
					if(br.getMax() != countPress){
						br.setMax(countPress);
						br.setProgress(currPress);
					}
				}
			}
			
		};
	};
	/**
	 * Index of the campaign being downloaded, -1 for none. It is restored in onResume from
	 * downIndex and in loadCaplist from the cache.
	 */
	private int postion = -1;
	//下载状态 0 初始化  1 正在下载 2 下载完成 3 更新 AR/ 激活AR
	private int isdown = 0;
	/**
	 * Index of the activated campaign, -1 for none. It decides whether the name label is restored
	 * and whether VIEWINDEX and CAPNAME are saved.
	 */
	private int loadPostion = -1;
	/**
	 * Campaigns from the update request, matched by name in showARItem. It stays null when the
	 * list came from the full request.
	 */
	List<ICampaign> listUpdateCap = null;
	public static IARObject getARObject(){
		return iARObject;
	}
	
	/**
	 * 设置 UI
	 * @param ui
	 */
	public static void setUIFace(UIInface ui){
		customUiface = ui;
	}
	/**
	 * 设置 新的 activity 
	 * @param activity
	 */
	public static void setCallBack(Activity activity){
		callbackActity = activity;
	}
	/**
	 * 设置 事件的接口
	 * @param event
	 */
	public static void regiestEventArliy(EventArplify event){
		eventArlif = event;
	}
	/**
	 * 设置AppKey 
	 * @param key
	 */
	public static void setAppkey(String key){
		appkey = key;
	}
	/*
	 * 是否已初始化
	 */
	public static boolean isInit(){
		return isInit;
	}
	//设置显示的 campaigns  
	public static void setCampaignID(int... ids){
		// Joins the ids with ", ": (3, 7) gives "3, 7" and no ids give "". A null array leaves the
		// previous value.
		if(ids != null){
			targetCampaignID =(Arrays.toString(ids)).replace("[", "").replace("]", "");
		}
	}
	//返回当前 app key 支持的所有AR 对象
	public static List<ICampaign> getIcampaignList(){
		return icampaignList;
	}
	/**
	 * Used as the slide distance by downup and updown.
	 */
	int screenHeight;
	int screenWidth;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// The cover layer is only created here; QCARViewFinderTask attaches it once the player
		// view exists.
		SysApplication.getInstance().addActivity(this);
		InitLayout();
		// 调用初始化
		Log.i(TAG, "调用初始化ar");
		UntityHeper.sendUntityMessage("InitAppKey", "");
		// 如果用户没有指定 UI, 使用默认的 UI。
		uiface = customUiface == null ? new DefaultUI(QCARViewActivity.this) :  customUiface;
		Log.i(TAG, "showInitLayer   init:");
		if(uiface != null){
			uiface.showInitLayer(coverLayer);
		}
	}

	private void InitLayout() {
		// Extras override the static campaign ids and app key. Because those fields are static,
		// the values carry over to later instances.
		Intent intent = getIntent();
		if(intent.getStringExtra("capId") != null ){
			targetCampaignID = intent.getStringExtra("capId");
		}
		
		if(intent.getStringExtra("appkey") != null){
			appkey = intent.getStringExtra("appkey");
		}
		FrameLayout.LayoutParams coverParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		coverLayer = new FrameLayout(this);
		coverLayer.setLayoutParams(coverParams);
	}
	
	/**
	 * 根据 what 处理 unity 发来的消息
	 * Set_App_Key 设置 app key 并初始化相机
	 * Event_qcar_start  相机模型启动 
		Event_qcar_stop 相机模型退出
		Event_preload_progress 更新下载进度
		ViewAction_show_view_webview 网页
		ViewAction_show_view_targetHint targetFinder
		ViewAction_show_btn_removeScene 从场景中移除按钮 
		Event_download_dataset 更新仪表盘
		Event_loading_3dmodel 开始加载 3d 模型
		Event_download_progress 更新进度条
		Event_AllObjectLoadCompleted , 当所有从不同 Dataset 的物件已经被加载完成之后
		Error_message 错误提示
		Event_trackable_found target 被找到
		Event_trackable_lost  target 被移除
		getArObject ARObject 中包含的物件下载完成
		Action_send_string 打开商品详情
	 */
	
	
	public void UnityHelper(String what, String text) {
		// Called with an event name and its text. Everything except Set_App_Key and the two-second
		// wait is posted to the handler, so no views are touched from the calling thread. Unknown
		// names are ignored.
		Log.d(TAG, "receive from unity what="+what+"   text="+ text);
		if(what.equals("Set_App_Key")){
			try {
				// isInit makes the key and camera setup happen once per process, even across new
				// instances.
				if(!isInit ){
					Log.i(TAG,"初始化 init!");
					UntityHeper.sendUntityMessage("setAppKey", QCARViewActivity.appkey);
					//显示初始化界面
					handler.sendEmptyMessage(-1);
					Log.i(TAG,"初始化  相机");
					UntityHeper.sendUntityMessage("CameraInit", "true");
					isInit = true;
				}else{
					Log.i(TAG,"已经初始化过了。。。。");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(what.equals("Event_qcar_start")){
			Log.i(TAG, "初始化相机完成 并开始加载初始数据!");
			try {
				// Blocks the calling thread for two seconds before the camera UI is shown.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(0);
		}
		else if(what.equals("Event_qcar_stop")){
			handler.sendEmptyMessage(9);
		}
		else if(what.equals("Event_preload_progress")){
			Message msg = new Message();
			msg.what = 101;
			msg.obj = text;
			handler.sendMessage(msg);
		}
		else if (what.equals("Event_download_progress")) {
			Message msg = new Message();
			msg.what = 2;
			msg.obj = text;
			handler.sendMessage(msg);
		}
		else if (what.equals("ViewAction_show_view_webview")) {
			Message msg = new Message();
			msg.what = 1;
			msg.obj = text;
			handler.sendMessage(msg);
			// Sets romoveObj so that a model load starting while the page is open has its scene
			// removed at once.
			stopQCAR();
		}
		else if (what.equals("ViewAction_show_view_targetHint")) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = text;
			handler.sendMessage(msg);
		} else if (what.equals("Event_loading_3dmodel")) {
			Message msg = new Message();
			msg.what = 4;
			msg.obj = text;
			handler.sendMessage(msg);
		} else if(what.equals("ViewAction_show_btn_removeScene")){
			Message msg = new Message();
			msg.what = 15;
			msg.obj = text;
			handler.sendMessage(msg);
		}
		else if (what.equals("Event_download_dataset")) {
			Message msg = new Message();
			msg.what = 5;
			msg.obj = text;
			handler.sendMessage(msg);
		}
		else if(what.equals("Event_trackable_found")){
			// Both found and lost go to message 6 as Booleans, and that branch only logs them.
			Message msg = new Message();
			msg.what = 6;
			msg.obj = true;
			handler.sendMessage(msg);
		}else if(what.equals("Event_trackable_lost")){
			Message msg = new Message();
			msg.what = 6;
			msg.obj = false;
			handler.sendMessage(msg);
		}else if(what.equals("TargetListJSON")){
			Log.i(TAG, "TARGET_LIST_JSON . "+text);
		}else if(what.equals("getArObject")){
			Log.i(TAG, "GET_AROBJECT. "+text);
			Message msg = new Message();
			msg.what = 7;
			msg.obj = text;
			handler.sendMessage(msg);
		}else if(what.equals("Error_message")){
			Log.i(TAG, "出现错误 "+text);
			Message msg = new Message();
			msg.what = 8;
			msg.obj = text;
			handler.sendMessage(msg);
		}else if(what.equals("Event_AllObjectLoadCompleted")){
			// 加载所有的对象
			Log.i(TAG, "加载所有的对象"+text);
			// Same code as ViewAction_show_btn_removeScene; the text's "true"/"false" flag decides
			// the branch.
			Message msg = new Message();
			msg.what = 15;
			msg.obj = text;
			handler.sendMessage(msg);
		}
		else if(what.equals("Set_Campaign_List_Json")){
			// 不处理
		}else if(what.equals("Action_send_string")){
			Message msg = new Message();
			msg.what = 16;
			msg.obj = text;
			handler.sendMessage(msg);
		}
	  
	  
	}
	  
	@Override
	public void onResume() {
		// Restores the download index and progress that onPause saved; blank values keep the
		// current ones. A timer firing every 11 ms then looks for the player view, and onPause
		// cancels it.
		Log.e(TAG, "resume,mQCARView is=" + mQCARView+"  --  "+mViewFinderTimer);
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, "UseAR");
		String savedIndex = DataUntils.readUserLoad(App.getInstance(), DataUntils.downIndex);
		if(UntityHeper.isNotBlank(savedIndex)){
			postion = Integer.parseInt(savedIndex);
		}
		String savedCount = DataUntils.readUserLoad(App.getInstance(), DataUntils.downCountLong);
		if(UntityHeper.isNotBlank(savedCount)){
			countPress = Integer.parseInt(savedCount);
		}
		String savedCurr = DataUntils.readUserLoad(App.getInstance(), DataUntils.downCurrPress);
		if(UntityHeper.isNotBlank(savedCurr)){
			currPress = Integer.parseInt(savedCurr);
		}
		Log.i(TAG, "读取到的postion："+postion +"  countPress: "+ countPress +"读取到的当前进度:"+ currPress);
		// 定时查找 QCARUnityPlayer 并添加覆盖层
		if (null == mQCARView
				|| null == mViewFinderTimer) {
			Log.e(TAG, "resume,mQCARView is= scheduleAtFixedRate ");
			mViewFinderTimer = new Timer();
			mViewFinderTimer.scheduleAtFixedRate(new QCARViewFinderTask(),
					11, 11);
		}
	}
	

	public void restartQCARWhenWebViewPostive() {
		// Needs webviewLayout to be set; the back key calls this only in that case. It brings back
		// the flashlight and game object and clears the web view reference.
		startQCAR();
		uiface.removeWebView(coverLayer);
		if(webviewLayout.getParent() != null){
			((ViewGroup)webviewLayout.getParent()).removeView(webviewLayout);
		}
		uiface.showFlashLight(coverLayer);
		uiface.showGameobject(coverLayer);
		webviewLayout = null;
		// The name label is found by DefaultUI.CAMPAIGN_NAME_ID and gets the name of the activated
		// campaign.
		if (loadPostion > -1) {
			Log.i(TAG, "说明用户 load 过 ar  loadPostion:"+ loadPostion);
			DefaultUI ui =(DefaultUI)uiface;
			TextView tv = (TextView)coverLayer.findViewById(DefaultUI.CAMPAIGN_NAME_ID);
			tv.setText(icampaignList.get(loadPostion).getName());
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event, with repeat count 0, is handled. It closes the web view
		// first, then the campaign list, and otherwise leaves the screen. Other keys return false
		// without calling super.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (webviewLayout != null)  {
				restartQCARWhenWebViewPostive();
				result = false;
			}else if (arlistView != null && arlistView.getVisibility() == View.VISIBLE) {
				UntityHeper.sendUntityMessage("Event_remove_scene", "");
				startQCAR();
				updown(arlistView);
				arlistView.setVisibility(View.GONE);
				uiface.showTargetFinder(coverLayer);
				uiface.showFlashLight(coverLayer);
				if (loadPostion > -1) {
					Log.i(TAG, "说明用户 load 过 ar  loadPostion:"+ loadPostion);
					DefaultUI ui =(DefaultUI)uiface;
					TextView tv = (TextView)coverLayer.findViewById(DefaultUI.CAMPAIGN_NAME_ID);
					tv.setText(icampaignList.get(loadPostion).getName());
				}
			}else {
				UntityHeper.sendUntityMessage("Event_remove_scene", "");
				// Before leaving, the activated campaign's index and name are saved so the next
				// list load can show it as loaded.
				if(loadPostion > -1){
					DataUntils.saveUserLoad(App.getInstance(), DataUntils.VIEWINDEX, loadPostion+"");
					DataUntils.saveUserLoad(App.getInstance(), DataUntils.CAPNAME, icampaignList.get(loadPostion).getName());
				}
				backToUpper();
				result = super.onKeyDown(keyCode, event);
			}
		}
		return result;
	}
	private void clear(){
		// Removes every layer the UI may have added, then drops the list view so the next onClick
		// inflates and loads it anew.
		if (coverLayer != null && uiface != null) {
			uiface.removeInitLayer(coverLayer);
			uiface.removeARloadPress(coverLayer);
			uiface.removeGameobject(coverLayer);
			uiface.removeWebView(coverLayer);
			uiface.removeTargetFinder(coverLayer);
			uiface.removeLoading(coverLayer);
			uiface.removeSplash(coverLayer);
			uiface.removeFlashLight(coverLayer);
			coverLayer.removeView(arlistView);
			arlistView = null;
			coverLayer.removeAllViews();
		}
	}
	public void backToUpper(){
		// With a callback activity set, a new instance of that activity's class starts with
		// "secend" true and this screen stays. Without one, the player thread is stopped, the
		// overlay cleared and the activity finished.
		if(callbackActity != null){
			Log.i(TAG, "callbackActity ："+callbackActity);
			Intent intent  = new Intent(this,callbackActity.getClass());
			intent.putExtra("secend",true);
			startActivity(intent);
		}else{
			UntityHeper.sendUntityMessage("Action_stop_thread", "");
			Log.i(TAG, "callbackActity  is null , to be  exec finsh()");
			clear();
			finish();
		}
		
	} 
	  
	@Override
	public void onPause() {
		Log.e(TAG, "on pause");
		// Progress is saved only when some campaign has been activated, and onResume reads it
		// back.
		if(loadPostion > -1){
			DataUntils.saveUserLoad(App.getInstance(), DataUntils.VIEWINDEX, loadPostion+"");
			DataUntils.saveUserLoad(App.getInstance(), DataUntils.CAPNAME, icampaignList.get(loadPostion).getName());
			DataUntils.saveUserLoad(App.getInstance(), DataUntils.downIndex, postion+"");
			DataUntils.saveUserLoad(App.getInstance(), DataUntils.downCountLong, countPress+"");
			DataUntils.saveUserLoad(App.getInstance(), DataUntils.downCurrPress, currPress+"");
		}
		UntityHeper.sendUntityMessage("Event_remove_scene", "");
		UntityHeper.sendUntityMessage("Action_stop_thread", "");
		super.onPause();
		clear();
		if (mViewFinderTimer != null) {
			mViewFinderTimer.cancel();
			mViewFinderTimer = null;
		}
		MobclickAgent.onPause(this);
	}
	// Finds the QCARUnityPlayer view and attaches the cover layer to its parent
	private class QCARViewFinderTask extends TimerTask {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// We detect interference with the QCARUnityPlayer view by
					// check the initialization of QCAR
					if (QCAR.isInitialized()
							&& mQCARView == null) {
						View rootView = findViewById(android.R.id.content);
						// We search for the surface
						QCARUnityPlayer qcarView = findQCARView(rootView);
						if (qcarView != null) {
							ViewGroup qcarParentView = (ViewGroup) qcarView
									.getParent();
							// addView puts the cover layer last, so it draws above the player view
							// in the same parent.
							qcarParentView.addView(coverLayer);
							mQCARView = qcarView;
						}
					}
				}});
			
		}
		// Recursive function looping through the view hierarchy searching for
		// the QCARUnityPlayer
		private QCARUnityPlayer findQCARView(View view) {
			if (view instanceof QCARUnityPlayer) {
				return (QCARUnityPlayer) view;
			}
			if (view instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) view;
				for (int i = 0; i < vg.getChildCount(); i++) {
					QCARUnityPlayer found = findQCARView(vg.getChildAt(i));
					if (found != null)
						return found;
				}
			}
			return null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes icampaignList, the same list the adapter was built from.
		ICampaign cap = icampaignList.get(position);
		showArloadupdateDialog(cap,view,position);

	}

	@Override
	public void onClick(View v) {
		// The first call inflates the list, starts loading it and slides it in. Later calls reuse
		// the view, remove the scene and show it again. Both paths stop responding to the camera.
		if(arlistView == null){
			 arlistView = LayoutInflater.from(this).inflate(
					R.layout.qcar_arlist, null);
			loadCaplist();
			coverLayer.addView(arlistView);
			downup(arlistView);
			uiface.removeTargetFinder(coverLayer);
			uiface.removeFlashLight(coverLayer);
			arlistView.bringToFront();
		}else{
			uiface.removeTargetFinder(coverLayer);
			UntityHeper.sendUntityMessage("Event_remove_scene", "");
			uiface.removeGameobject(coverLayer);
			uiface.removeFlashLight(coverLayer);
			downup(arlistView);
			arlistView.setVisibility(View.VISIBLE);
		}
		stopQCAR();
		ImageView backButton =(ImageView)arlistView.findViewById(R.id.imageback);
		// A new listener replaces the old one on each call. It resumes the camera, hides the list
		// and restores the activated campaign's name.
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startQCAR();
				updown(arlistView);
				arlistView.setVisibility(View.GONE);
				uiface.showTargetFinder(coverLayer);
				uiface.showFlashLight(coverLayer);
				if (loadPostion > -1) {
					Log.i(TAG, "说明用户 load 过 ar  loadPostion:"+ loadPostion);
					DefaultUI ui =(DefaultUI)uiface;
					TextView tv = (TextView)coverLayer.findViewById(DefaultUI.CAMPAIGN_NAME_ID);
					tv.setText(icampaignList.get(loadPostion).getName());
				}
			}
		});
	}

	/**
	 * 停止响应相机 。
	 * （ 是否 通知 AR 对象移除..）
	 */
	private void stopQCAR() {
		// Only sets the flag. The next message 4 "true" then removes the scene instead of showing
		// the model.
		romoveObj = true;
	}

	/**
	 * 启动相机
	 */
	private void startQCAR() {
		// Clears the flag so models load normally, and interrupts the thread t if one is set.
		romoveObj = false;
		if (t != null) {
			t.interrupt();
			t = null;
		}
	}
	/**
	 * 根据异常显示 arlist  - item 
	 */
	private void showARItem(boolean show) {
		// On success, each cached campaign is matched by name with the first server campaign of
		// that name. Only a strictly later server time flags it for update, for example server
		// 12:00 against cached 10:00. The grid is then rebound to a new adapter. On failure, the
		// retry controls are shown.
		if (show) {
			if (listUpdateCap != null ) {
				for (int i = 0; i < icampaignList.size(); i++) {
					for (int j = 0; j < listUpdateCap.size(); j++) {
						ICampaign cap= icampaignList.get(i);
						ICampaign updateCap = listUpdateCap.get(j);
						if (!cap.getName().equals(updateCap.getName())) {
							continue;
						} else {
							if (updateCap.getUpdatedTime().after(cap.getUpdatedTime())) {
								icampaignList.get(i).setUpdate(true);
								icampaignList.get(i).setUpdateNewTime(updateCap.getUpdatedTime());
								Log.i(TAG, icampaignList.get(i).getName()+"  icampaignList.get(i).isUpdate():"+icampaignList.get(i).isUpdate());
								Log.i(TAG, "  cap.getUpdatedTime():"+ 
										DateUtils.formatDate(cap.getUpdatedTime(),"yyyy-MM-dd HH:mm:ss")+"    updateCap.getUpdatedTime():"+ DateUtils.formatDate(updateCap.getUpdatedTime(),"yyyy-MM-dd HH:mm:ss"));
							}
							break;
						}
					}
				}
			}
			adapter = new MysimpleDataSet(this, icampaignList, dateArr);
			if (arlistView != null) {
				GridView gv = (GridView) arlistView.findViewById(R.id.gridView1);
				LinearLayout loadLayout = (LinearLayout) arlistView.findViewById(R.id.loadLayout);
				loadLayout.setVisibility(View.GONE);
				gv.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				gv.setOnItemClickListener(this);
			}
		} else if (arlistView != null) {
			showHideloadAr(true);
		}
	}
	private void showHideloadAr(boolean show) {
		// true shows the retry button and the failure text. The button reloads the list and
		// switches back to the spinner.
		Button resetTrybtn = (Button) arlistView.findViewById(R.id.resetTrybtn);
 		ProgressBar arLoadprogressBar = (ProgressBar) arlistView.findViewById(R.id.arLoadprogressBar);
		TextView arloadtxt = (TextView) arlistView.findViewById(R.id.arloadtxt);
		if (show) {
			resetTrybtn.setVisibility(View.VISIBLE);
			arLoadprogressBar.setVisibility(View.GONE);
			arloadtxt.setText("加载失败,请检查网络!");
			resetTrybtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					loadCaplist();
					showHideloadAr(false);
				}
			});
		} else {
			resetTrybtn.setVisibility(View.GONE);
			arLoadprogressBar.setVisibility(View.VISIBLE);
			arloadtxt.setText("loading...");
		}

	}
	//改变item 下载状态
	private void changeItemView(View view, final int downState,final int index) {
		/**
		 * 下载状态： 0 开始下载 1 正在下载 2 下载完成 3 更新 4 加载成功
		 */
		Log.i(TAG, "  下载状态 "+downState);
		// An index of -1 skips everything, including the adapter refresh. adapter must already
		// exist.
		if(index > -1){
			if (downState == ICampaign.DOWN_STATE_DOWNLOADING) {
				icampaignList.get(index).setDownState(ICampaign.DOWN_STATE_DOWNLOADING);
			} else if (downState == ICampaign.DOWN_STATE_FINSHDOWN) {
				icampaignList.get(index).setDownState(ICampaign.DOWN_STATE_FINSHDOWN);
				// A finished download frees isdown for the next one and clears isNotfirst so the
				// next download sets a new bar total.
				isdown = 0;
				isNotfirst = false;
			}
			else if(downState  == ICampaign.DOWN_STATE_FINSHDOWN_LOAD_START){
				icampaignList.get(index).setDownState(downState);
				loadAr = true;
			}
			else if(downState == ICampaign.DOWN_STATE_FINSHDOWN_LOAD_END){
				icampaignList.get(index).setDownState(downState);
	    		loadAr = true;
			}
			adapter.notifyDataSetChanged();
		}
	}
	// 从底部滑入
	private void downup(View view) {
		// Moves from a vertical offset of one screen height up to 10 px over 400 ms. Only the
		// drawing moves; the view's layout stays where it is.
		TranslateAnimation tla = new TranslateAnimation(0.1f, 0.1f,
				screenHeight, 10.0f);
		tla.setDuration(400);
		view.startAnimation(tla);
	}

	// 向下滑出
	private void updown(View view) {
		// Moves from 0 down one screen height over 400 ms; the callers hide the view right after
		// starting it.
		TranslateAnimation tla = new TranslateAnimation(0, 0, 0, screenHeight);
		tla.setDuration(400);
		view.startAnimation(tla);
	}

	/**
	 * Runs on a worker thread that polls finshCount once a second until it reaches 2, then posts
	 * message 100 with the count. A success adds 1, a failed list or date request (or a list that
	 * does not parse) adds 3, and a failed update request adds 1. The answers come on loopj's own
	 * threads, hence the atomic count.
	 */
	private void loadCaplist() {
		new Thread(new Runnable() {
			private final AtomicInteger finshCount = new AtomicInteger();
			@Override
			public void run() {
				String  capjson = DataUntils.readCapjson(QCARViewActivity.this);
				// An empty cache fetches the full list and caches it. Otherwise the cached list is
				// used and only the update list is requested.
				if(capjson.trim().equals("")){
					HttpUtils.postCaptionInfo(appkey,new AsyncHttpResponseHandler(){
						@Override
						public void onSuccess(String result) {
							// 获取网络所有数据
							try {
								Log.i(TAG, "第一次读取   --- ");
								icampaignList = JsonHeper.paserCompreInfo(result);
								String capinfo = JsonHeper.paserCompreInfoStr(result);
								DataUntils.writeCapjson(QCARViewActivity.this,capinfo);
								String loadIndex = DataUntils.readUserLoad(App.getInstance(), DataUntils.VIEWINDEX);
								if(UntityHeper.isNotBlank(loadIndex)){
									// Restores the activated campaign from VIEWINDEX and marks it
									// as loaded.
									icampaignList.get(Integer.parseInt(loadIndex)).setDownState(ICampaign.DOWN_STATE_FINSHDOWN_LOAD_END);
									loadPostion = Integer.parseInt(loadIndex);
								}
								finshCount.incrementAndGet();
							} catch (Exception e) {
								e.printStackTrace();
								finshCount.addAndGet(3);
							}
						}
						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							Log.i(TAG, "请求cap 数据失败======!"+content);
							finshCount.addAndGet(3);
						}
				});
				}else{
					Log.i(TAG, "第二次读取   --- ");
					try {
						icampaignList = JsonHeper.parseJonsToICampaign(capjson);
						Log.i(TAG, capjson);
					} catch (Exception e) {
						e.printStackTrace();
					}
					String loadIndex = DataUntils.readUserLoad(App.getInstance(), DataUntils.downIndex);
					if(UntityHeper.isNotBlank(loadIndex)){
						 int ind = Integer.valueOf(loadIndex);
						 // Checks the saved download index against the size of the cached list
						 // before marking that campaign downloaded.
						 if(ind > -1 && ind < icampaignList.size()){
							 icampaignList.get(Integer.parseInt(loadIndex)).setDownState(ICampaign.DOWN_STATE_FINSHDOWN);
							 postion = Integer.parseInt(loadIndex);
						 }
						
					}
					HttpUtils.postupdateCaptionInfo(appkey,new AsyncHttpResponseHandler(){
						@Override
						public void onSuccess(String result) {
							// 获取网络
							listUpdateCap = JsonHeper.parseJonsToICampaign(result);
							finshCount.incrementAndGet();
						}
						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							Log.i(TAG, "请求cap 更新  数据失败======!"+content);
							finshCount.incrementAndGet();
						}
					});
				}
				HttpUtils.postCaptionDateInfo(new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(String result) {
						// 获取网络
						// The date response is split on the literal "$$"; a blank one leaves no dates.
						if(UntityHeper.isNotBlank(result)){
							dateArr = result.split("\\$\\$");
						}
						finshCount.incrementAndGet();
					}
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Log.i(TAG, "请求cap date  数据失败" +content);
						finshCount.addAndGet(3);
					}
				});
				// Waits in one-second steps. Two successes, or any failure worth 3, end the wait,
				// so a failed date request can end it before the other answer arrives and give a
				// count of 3 or more.
				while (true) {
					if(finshCount.get() < 2){
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}else{
						break;
					}
				}
				Log.i(TAG, "finshCount:"+finshCount);
				Message message = handler.obtainMessage();
				message.what = 100;
				message.arg1 = finshCount.get();
				handler.sendMessage(message);
				
			}
		}).start();
		
		
	}
	
	private void showArloadupdateDialog(final ICampaign cap, final View view, final int position) {
		// Options follow the state. A downloaded campaign with an update offers update and
		// activate, a new one offers download, and the other states get no dialog.
		final List<String> arrString = new LinkedList<String>();
		if (cap.isUpdate()) {
			if(cap.getDownState() == ICampaign.DOWN_STATE_FINSHDOWN_LOAD_START || cap.getDownState() ==ICampaign.DOWN_STATE_FINSHDOWN_LOAD_END || cap.getDownState() == ICampaign.DOWN_STATE_FINSHDOWN){
				//有更新
				arrString.add("更新AR");
			}
		}
		if(cap.getDownState() == ICampaign.DOWN_STATE_FINSHDOWN){
			arrString.add("激活AR");
		}if(cap.getDownState() == ICampaign.DOWN_STATE_NOTDOWN){
			arrString.add("下载");
		}
		if (arrString != null && arrString.size() > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			String[] items = new String[arrString.size()];
			builder.setItems(arrString.toArray(items),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (arrString.get(which).equals("更新AR")) {
								// Update resets the state to not downloaded so itemClick downloads
								// the campaign again.
								icampaignList.get(position).setDownState(ICampaign.DOWN_STATE_NOTDOWN);
								itemClick(position, view);
							}else if(arrString.get(which).equals("激活AR")){
								itemClick(position, view);
							}
							else if(arrString.get(which).equals("下载")){
								itemClick(position, view);
							}
						}
					}).show();
		} else {
			// With no options, for example while downloading, itemClick only shows its toast or
			// does nothing.
			itemClick(position, view);
		}
	}

	// click item 执行逻辑
	private void itemClick(int position, View view) {
		// Not downloaded starts a download if none is running. Downloading only warns. Downloaded
		// activates the campaign. A loaded or loading campaign is left as it is.
		if (icampaignList.get(position).getDownState() == ICampaign.DOWN_STATE_NOTDOWN) {
			if (isdown == 2 ||isdown == 0 || isdown == 4 ) {
				this.postion = position;
				this.itemV = view;
				String campaignId = icampaignList.get(position).getId();
				UntityHeper.sendUntityMessage("PreloadARObjectContent", campaignId);
				isdown = 1;
				changeItemView(itemV,isdown,position);
				isloadAllDataSet = false;
				// Stores the download index under VIEWINDEX, the key that loadCaplist reads as the
				// activated campaign.
				DataUntils.saveUserLoad(App.getInstance(), DataUntils.VIEWINDEX, position+"");
				Toast.makeText(this, "开始下载...", Toast.LENGTH_SHORT).show();
				HashMap<String,String> eventParams = new HashMap<String,String>();
				eventParams.put("issue", campaignId);
				MobclickAgent.onEvent(this, "DownloadAR",eventParams);
			} else {
				Toast.makeText(this, "其他capture 正在下载中,请等待下载完成..",
						Toast.LENGTH_SHORT).show();
			}
		} else if (icampaignList.get(position).getDownState() == ICampaign.DOWN_STATE_DOWNLOADING) {
			// 正在下载
			Toast.makeText(this, "该capture 正在下载中,请等待下载完成..", Toast.LENGTH_SHORT).show();
		} else if (icampaignList.get(position).getDownState() == ICampaign.DOWN_STATE_FINSHDOWN) {
			// 激活
			Log.i(TAG, "loadItemV:"+loadItemV +"      loadPostion:    "+loadPostion);
			if(loadPostion > -1){
				// Only one campaign can be active: the previous one goes back to downloaded before
				// this one is marked as loading. The dialog shown here is closed by message 5 at
				// 100.
				icampaignList.get(loadPostion).setDownState(ICampaign.DOWN_STATE_FINSHDOWN);
			}
			loadPostion = position;
			loadItemV = view;
			DialogUtil.showDialog(this);
			String campaignId = icampaignList.get(position).getId();
			UntityHeper.sendUntityMessage("LoadDataSet", campaignId);
			changeItemView(view,ICampaign.DOWN_STATE_FINSHDOWN_LOAD_START,position);
		}

	}

}
