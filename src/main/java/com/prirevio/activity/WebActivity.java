/*
 * Shows either an external web page or an article rendered from a local HTML template inside a
 * WebView, and adds sharing and an image gallery to the article. onCreate picks the mode by
 * comparing the intent's "url" extra with the local_url string. In article mode, loadDetail
 * fetches JSON, builds the page with Jsoup and fills galleryDatas and info. The JavaScript bridge
 * and the share button then read that shared state. Back-key handling walks the WebView history,
 * and finish can return to the home screen when the activity was opened from an ad.
 */
package com.prirevio.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.prirevio.R;
import com.prirevio.core.App;
import com.cn.sc.commom.auth.sina.SinaWeibo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMWXHandler;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.utils.HttpUtils;
import com.utils.Jsontool;
import com.utils.LogUtil;
import com.utils.WeixinAuth;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

public class WebActivity extends BaseActivity {

	ProgressDialog progress;
	WebView webview;
	String url;

	/**
	 * Only the local mode sets up sharing, the share button and the JavaScript bridge. The bridge
	 * is added before loadDetail so the onclick handlers in the generated page can reach it once
	 * the page is loaded.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		galleryDatas = new ArrayList<JSONObject>();
		url = getIntent().getStringExtra("url");
		webview = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webview.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		if (!getString(R.string.local_url).equals(url)) {
			webview.setInitialScale(39);
			webSettings.setUseWideViewPort(true);
			webview.loadUrl(url);
			webview.setWebViewClient(new myWebViewClient());
		} else {
			initUMengSocial();
			setRightButton(R.drawable.skin_share);
			localType = true;
			webSettings.setLoadWithOverviewMode(true);
			webview.addJavascriptInterface(new JavascriptInterface(this),
					"app1626");
			loadDetail();
			webview.requestFocus();
			webview.setWebViewClient(new myWebViewClient());
		}
	}

	/**
	 * load detail data
	 */
	protected void loadDetail() {
		// The request URL comes from the "bundle.key.data" extra, and "&" plus the default
		// parameters are appended, so that extra must already carry a query string.
		AsyncHttpClient client = new AsyncHttpClient();
		String url = getIntent().getStringExtra("bundle.key.data");
		url += "&" + HttpUtils.getDefaultFix(true);
		LogUtil.trace("<load detail url>" + url);
		client.get(url, new AsyncHttpResponseHandler() {

			// Expects a JSON object with an "info" object that holds content, title, user_name and
			// add_time. Any missing key or parse error lands in the catch below, and the WebView
			// then stays empty.
			@Override
			public void onSuccess(String content) {
				LogUtil.trace(content, this);
				try {
					int densityDpi = getResources().getDisplayMetrics().densityDpi;
					Map<String, Object> map = Jsontool.json2Map(content);
					info = Jsontool.json2Map(map.get("info").toString());
					Document docs = Jsoup.parse(getAssets().open(
							"webview/model.html"), "utf-8",
							"http://www.shop.example/hi/");
					// The body HTML goes through Jsoup's relaxed whitelist before it is appended
					// to the template's #content element. Title and user name are cleaned with the
					// stricter basic whitelist.
					docs.select("#content").append(
							Jsoup.clean(info.get("content").toString(),
									"http://www.shop.example/hi/",
									Whitelist.relaxed()));
					Elements images = docs.getElementsByTag("img");
					// Converts pixel sizes to CSS px. At 320 dpi, density is 2.0. With screenWidth
					// 720 and an 8 px padding dimension, framePadding is 16 and the width is 720/2
					// − 2·16 = 328.
					float density = densityDpi / 160f;
					float framePadding = getResources().getDimension(
							R.dimen.padding_ui_4)
							* density;
					float width = screenWidth / density - 2 * framePadding;
					Elements bodyEl = docs.select("body");
					bodyEl.attr(
							"style",
							"width:" + width
									+ "px; margin: 0 auto; padding-left:"
									+ framePadding + "px; padding-right:"
									+ framePadding
									+ "px; text-align:justify; "
									+ "text-justify:inter-ideograph;");
					docs.select("img").attr("width", "100%;");
					Element image = null;
					// Every img gets an onclick handler that passes i − 1, because the gallery
					// drops the first image below. For example, the third image (i = 2) sends 1,
					// and galleryDatas[1] is that image's src once entry 0 is removed.
					for (int i = 0; i < images.size(); i++) {
						image = images.get(i);
						image.attr("onclick", "window.app1626.imageOnClick(" + (i - 1) + ")");
						JSONObject item = new JSONObject();
						item.put("gal", image.attr("src"));
						galleryDatas.add(item);
					}
					// the first image is left out of the gallery
					galleryDatas.remove(0);
					Elements title = docs.select("#title");
					title.html(Jsoup.clean(info.get("title").toString(),
							Whitelist.basic()));
					Elements userName = docs.select("#user_name");
					userName.html(Jsoup.clean(info.get("user_name").toString(),
							Whitelist.basic()));
					Elements createDate = docs.select("#create_date");
					// Keeps the first 10 characters of the formatted date, so the parsed string
					// must be at least that long.
					createDate.html(App.getInstance().parseSimpleCreateDate(
							info.get("add_time").toString()).substring(0, 10));
					// Uses the assets folder as the base URL so the template's relative references
					// resolve from the app's assets. The last argument is the history URL.
					webview.loadDataWithBaseURL("file:///android_asset/",
							docs.toString(), getString(R.string.content_html),
							getString(R.string.charset_utf8),
							"http://www.shop.example/hi/");
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onStart() {
				super.onStart();
				LogUtil.trace("onStart", this);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				LogUtil.trace("onFinish", this);
			}

		});

	}

	/**
	 * When the previous history entry contains the given host, the activity closes instead of
	 * going back. Otherwise it goes back one page and consumes the key. A back press with no
	 * history finishes, and every other key returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (webview.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
			WebBackForwardList backForwardList = webview
					.copyBackForwardList();
			if (backForwardList.getCurrentIndex() > 0) {
				String historyUrl = backForwardList.getItemAtIndex(
						backForwardList.getCurrentIndex() - 1).getUrl();
				LogUtil.trace(historyUrl);
				if (historyUrl.contains("s.click.taobao.com")) {
					finish();
				} else {
					webview.goBack();
					handled = true;
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return handled;
	}

	class myWebViewClient extends WebViewClient {

		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}

		/**
		 * Loads every link in this same WebView and returns true, so links never open an outside
		 * browser.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			Log.e("111111111111xxxxxxxxxxxxxxxxxxxx1", url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

	}

	/**
	 * The "fromAD" flag is cleared after the home activity starts, so a second finish call does
	 * not start it again.
	 */
	@Override
	public void finish() {
		boolean fromAd = getIntent().getBooleanExtra("fromAD", false);
		// 来自广告
		if (fromAd) {
			Intent intent = new Intent(WebActivity.this, App.getInstance()
					.getHome());
			startActivity(intent);
			getIntent().putExtra("fromAD", false);
		}
		super.finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	/**
	 * The two WeChat handlers are kept in fields because onRightClick sets their content URL
	 * before each share. Because of this, this method must run before the share button is used,
	 * and only local mode does both.
	 */
	private void initUMengSocial() {
		mController.getConfig().setPlatformOrder(SHARE_MEDIA.SINA,
				SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
				SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ, SHARE_MEDIA.SMS);
		String appID = getString(R.string.app_key_weixin);
		String contentUrl = getString(R.string.app_redirect_uri_weixin);
		wxHandler = mController.getConfig().supportWXPlatform(this, appID,
				contentUrl);
		wxHandler.setWXTitle("1626-潮享购");
		circleHandler = mController.getConfig().supportWXCirclePlatform(this,
				appID, contentUrl);
		circleHandler.setCircleTitle("1626-潮享购");
		initShareContent();
	}

	@Override
	public void onRightClick() {
		if (info != null) {
			final String url = "http://www.shop.example/zixun/"
					+ info.get("did").toString() + ".html";
			mController.setAppWebSite(url);
			mController.setShareContent(info.get("title") + "\n" + url);
			try {
				LogUtil.trace("<share image>"
						+ galleryDatas.get(0).toString(), mContext);
				mController.setShareMedia(new UMImage(mContext, galleryDatas
						.get(0).getString("gal")));
			} catch (Exception e) {
			}
			wxHandler.setContentURL(url);
			circleHandler.setContentURL(url);
			mController.openShare(this, false);
		}
	}

	private void initShareContent() {
		sina = new SinaShareContent();
		tencent = new TencentWbShareContent();
		qzone = new QZoneShareContent();
		sms = new SmsShareContent();
	}

	@Override
	public void onTitleChange() {

	}

	@Override
	public void onTitleClick() {

	}

	/**
	 * Maps the screen density bucket to a WebView zoom: low to CLOSE, high to FAR, and medium or
	 * any other density to MEDIUM.
	 */
	private void setDensity() {
		int densityDpi = getResources().getDisplayMetrics().densityDpi;
		WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		switch (densityDpi) {
		case DisplayMetrics.DENSITY_MEDIUM:
			zoomDensity = WebSettings.ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_LOW:
			zoomDensity = WebSettings.ZoomDensity.CLOSE;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			zoomDensity = WebSettings.ZoomDensity.FAR;
			break;
		default:
			break;
		}
		webview.getSettings().setDefaultZoom(zoomDensity);
	}

	/**
	 * The list index matches "which": 0 starts the Weibo flow, 2 and 3 send to WeChat friends or
	 * moments with a cached copy of the first gallery entry, and 4 opens the system chooser with
	 * title and user name as plain text.
	 */
	private void createDialog() {
		String[] item = { "新浪微博", "腾讯微博", "微信分享给朋友", "微信分享给朋友圈", "其他" };
		new AlertDialog.Builder(mContext).setTitle("分享")
				.setItems(item, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// sina
							SinaWeibo sina = new SinaWeibo(WebActivity.this,
									"YOUR_SINA_APP_KEY",
									"https://www.shop.example/app");
							sina.start();
							break;
						case 1:
							break;
						case 2:
							// wxf
							AQuery aq = new AQuery(WebActivity.this);
							File wxf = aq.getCachedFile(galleryDatas.get(0)
									.toString());
							WeixinAuth wx = new WeixinAuth(WebActivity.this,
									"YOUR_WEIXIN_APP_ID");
							wx.sendAppDataToWX(info.get("title").toString(),
									info.get("user_name").toString(), "1626",
									wxf.toString(), 0, 1);
							break;
						case 3:
							// wxq
							AQuery aqx = new AQuery(WebActivity.this);
							File wxqs = aqx.getCachedFile(galleryDatas.get(0)
									.toString());
							WeixinAuth wxq = new WeixinAuth(WebActivity.this,
									"YOUR_WEIXIN_APP_ID", 1);
							wxq.sendAppDataToWX(info.get("title").toString(),
									info.get("user_name").toString(), "1626",
									wxqs.toString(), 0, 1);
							break;
						case 4:
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
							intent.putExtra(Intent.EXTRA_TEXT, info
									.get("title").toString()
									+ info.get("user_name").toString());
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							intent.putExtra("sms_body", info.get("title")
									.toString()
									+ info.get("user_name").toString());
							intent.putExtra("subject", "分享");
							startActivity(Intent.createChooser(intent, "分享"));
							break;
						}
					}
				}).show();

	}

	/**
	 * Exposed to page JavaScript as "app1626". Only methods marked with the annotation can be
	 * called from the page.
	 */
	class JavascriptInterface {
		private Context mContext;

		public JavascriptInterface(Context mContext) {
			this.mContext = mContext;
		}

		@android.webkit.JavascriptInterface
		public void imageOnClick(String position) {
			LogUtil.trace("image onclick:" + position, mContext);
			Intent intent = new Intent(WebActivity.this,
					ViewImageActivity.class);
			intent.putExtra("bundle.key.data", Integer.valueOf(position));
			intent.putExtra("data", new JSONArray(galleryDatas).toString());
			startActivity(intent);
		}

	}

	private UMWXHandler circleHandler;
	private UMWXHandler wxHandler;
	private SinaShareContent sina;
	private SmsShareContent sms;
	private TencentWbShareContent tencent;
	private QZoneShareContent qzone;
	/**
	 * Created when the field is initialised, so it is ready before onCreate calls initUMengSocial.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
	/**
	 * Holds one {"gal": src} object per article image except the first, in page order. It is
	 * filled only by loadDetail.
	 */
	private List<JSONObject> galleryDatas;
	private ImageView mAvatar;
	private TextView mCreateDate;
	private TextView mTitle;
	private TextView mUserName;
	private boolean localType = false;
	/**
	 * Stays null until the detail request succeeds, and onRightClick uses that null to skip
	 * sharing.
	 */
	private Map<String, Object> info = null;
}
