/*
 * Shows one product's detail page, with its image gallery, price, owner, like count and comments,
 * and lets the user like, comment on, share or buy it. init reads the intent extras, wires views
 * and buttons, shows a progress dialog and starts an asynchronous detail request. On success that
 * request fills datailData and listMap, sets the gallery adapter and posts message 3. The handler
 * then fills the views, requests the related list, sets the owner block and starts the paged
 * comment list. datailData is the shared state every click handler reads. Handler messages that
 * arrive while the screen is paused are queued and replayed in onResume.
 */
package com.prirevio.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.prirevio.R;
import com.prirevio.adapter.CommentListAdapter;
import com.prirevio.adapter.GallayAdapter;
import com.prirevio.ui.MyListView;
import com.prirevio.ui.MyScrolLoadListView;
import com.cn.sc.commom.auth.sina.SinaWeibo;
import com.drasalio.arplifyshowcase.SysApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMWXHandler;
import com.umeng.socialize.media.UMImage;
import com.utils.HttpUtils;
import com.utils.Jsontool;
import com.utils.LogUtil;
import com.utils.SaveUtil;
import com.utils.WeixinAuth;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailActivity extends BaseActivity {
	private ImageView likedIcon;
	private TextView priceText, productInfoText;
	private Button btn_comment, btn_liked, btn_buy, btn_sales_info, btn_buy0,
			btn_forward, btn_newComment;
	private ImageView btn_likecount, btn_itemlike, btn_shoplink;
	/**
	 * Screen width in pixels, taken when detail data arrives and handed to the gallery adapter.
	 */
	private int bmpW = 0;
	/**
	 * List position from the "position" extra; on a successful like it is copied into
	 * SysApplication.position.
	 */
	private int position;
	private int newColumnWidth = 0;
	public String[] imgArr;

	/**
	 * Replaced by the parsed "info" array of the related-items request.
	 */
	private List<Map<String, Object>> relationItems = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> dataItems = new ArrayList<Map<String, Object>>();
	/**
	 * Reassigned to each decoded comment page in onResultDecode.
	 */
	private List<Map<String, Object>> commentList = new ArrayList<Map<String, Object>>();
	/**
	 * Holds the comment, like, forward and buy buttons, in that order; each carries a Boolean tag
	 * used as its open flag.
	 */
	private List<Button> tabs = new ArrayList<Button>();

	private RelativeLayout relativeLayout;
	private LinearLayout iconLayout, tab0View, tab1View, userInfo;
	private Gallery gallery;

	/**
	 * Gallery entries, with the main image always at index 0 followed by the "gallery" array, so
	 * the indicator dots and the image viewer share its indexing.
	 */
	public List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
	/**
	 * Starts empty and is replaced whole by the parsed "info" object; the failure handler of the
	 * detail request tests it for emptiness.
	 */
	private Map<String, Object> datailData = new HashMap<String, Object>();
	/**
	 * Copies of handler messages taken while paused, replayed and cleared by onResume.
	 */
	private List<Message> pausedMessages = new ArrayList<Message>();
	private ImageView imageUser;
	private MyListView commentView;
	private Map<String, Object> commentTopData;
	private int galleryLoadCounter = 0;
	private CommentListAdapter commentAdapter;
	private TextView text_likecount;
	ScrollView scrollview;
	Bundle bundle;
	private MyScrolLoadListView commentListView;
	private LinearLayout commentInput;
	private String type, sid, goodsid;
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
	private UMWXHandler wxHandler;
	private UMWXHandler circleHandler;
	private TextView textUserName;
	private TextView textCreatTime;
	private TextView textView0;
	private SinaWeibo weibo;
	@Override
	public void onTitleClick() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);
	}

	/**
	 * Sets the share board's platform order and registers the WeChat friend and circle handlers
	 * with the app id and redirect URI from resources. Both handlers are kept in fields because
	 * the forward tab and onRightClick set their content URL before each share, so those handlers
	 * depend on this having run.
	 */
	private void initUMengSocial() {
		mController
				.getConfig()
				.setPlatformOrder(SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN,
						SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE,
						SHARE_MEDIA.QQ, SHARE_MEDIA.SMS);
		String appID = getString(R.string.app_key_weixin);
		String contentUrl = getString(R.string.app_redirect_uri_weixin);
		wxHandler = mController.getConfig().supportWXPlatform(this, appID,
				contentUrl);
		wxHandler.setWXTitle("1626-潮享购");
		circleHandler = mController.getConfig().supportWXCirclePlatform(this,
				appID, contentUrl);
		circleHandler.setCircleTitle("1626-潮享购");
	}

	@Override
	protected void init() {
		super.init();
		// goodsid feeds every request and share URL here, so it must be read before any of the
		// calls below.
		position = getIntent().getIntExtra("position", 0);
		goodsid = getIntent().getStringExtra("goodsid");
		type = getIntent().getStringExtra("type");
		// findViews fills tabs, and initBtns loops over tabs, so this order is needed; the
		// progress dialog is dismissed later by the comment loader, the related-list request or a
		// failed detail load.
		findViews();
		initGallery();
		initBtns();
		displayProgressDialog(true);
		loadDatailData();
		initUMengSocial();
	}

	private void findViews() {
		findViewById(R.id.ui_container);
		productInfoText = (TextView) findViewById(R.id.ui_product_info);
		priceText = (TextView) findViewById(R.id.ui_price);
		text_likecount = (TextView) findViewById(R.id.ui_liked_count);
		btn_comment = (Button) findViewById(R.id.ui_btn_comment);
		btn_liked = (Button) findViewById(R.id.ui_btn_like);
		btn_buy = (Button) findViewById(R.id.ui_btn_buy);
		btn_buy0 = (Button) findViewById(R.id.ui_buy0);
		btn_forward = (Button) findViewById(R.id.ui_btn_forward);

		btn_newComment = (Button) findViewById(R.id.comment_btn0);
		commentInput = (LinearLayout) findViewById(R.id.ui_comment_input);
		commentView = (MyListView) findViewById(R.id.ui_comment_list);

		// The click listener and switchTabs both walk this list, so a button left out here gets
		// neither a tag nor a listener.
		tabs.add(btn_comment);
		tabs.add(btn_liked);
		tabs.add(btn_forward);
		tabs.add(btn_buy);

		userInfo = (LinearLayout) findViewById(R.id.ui_user_info);
		ImageView avatar = (ImageView) userInfo
				.findViewById(R.id.ui_item_avatar);
		// Reads uid and user_name from datailData at click time, so the values come from whatever
		// detail has been loaded.
		avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						MemberDetailActivity.class);
				intent.putExtra("uid", datailData.get("uid").toString());
				intent.putExtra("userName",
						datailData.get("user_name").toString());
				intent.putExtra("type", "1");
				mContext.startActivity(intent);
			}
		});
		avatar.setClickable(true);
		avatar.setEnabled(true);
	}

	private Object getValueFromData(String key) {
		return getValueFromData(key, datailData);
	}

	/**
	 * A null map falls back to datailData. A missing key and a key mapped to null both give null;
	 * for example, with no "content" key setUserInfo falls through to "goods_content".
	 */
	private Object getValueFromData(String key, Map<String, Object> data) {
		if (data == null) {
			data = datailData;
		}
		return (data == null) ? (null) : (data.containsKey(key) ? data
				.get(key) : (null));
	}

	private void setUserInfo() {
		ImageView avatar = (ImageView) userInfo
				.findViewById(R.id.ui_item_avatar);
		TextView userName = (TextView) userInfo.findViewById(R.id.ui_item_title);
		TextView content = (TextView) userInfo
				.findViewById(R.id.ui_item_content);
		TextView createDate = (TextView) userInfo
				.findViewById(R.id.ui_create_date);
		// Keeps the first 10 characters of create_time; substring throws if the value is shorter
		// than 10.
		createDate
				.setText(datailData.get("create_time").toString().substring(0,
						10));

		userName.setText(datailData.get("user_name").toString());
		LogUtil.trace(
				"set user info:" + datailData.get("content"),
				this);
		// "content" wins over "goods_content"; when neither is present the text view keeps its
		// current text.
		if (getValueFromData("content") != null) {
			content.setText(datailData.get("content")
					.toString());
		} else if (getValueFromData("goods_content") != null) {
			content.setText(datailData.get(
					"goods_content").toString());
		}

		AQuery aq = new AQuery(this);
		// AQuery call with memory and file caching on, a target width of 100 and default_avatar as
		// the fallback image.
		aq.id(avatar).image(
				datailData.get("user_img").toString(),
				true, true, 100, R.drawable.default_avatar);

	}

	/**
	 * Flips the tag of the clicked tab and sets every other tab to false. The tags start true in
	 * initBtns, so the first comment click passes true to onCommentTabClick and then stores false,
	 * and the next click reverses both. The cast needs every tab to have a tag set first.
	 */
	private void switchTabs(View v) {
		for (int i = 0; i < tabs.size(); i++) {
			Button b = tabs.get(i);
			Boolean s = (Boolean) b.getTag();
			if (b.equals(v)) {
				if (!s) {
					changeTabStatus(true, b);
				} else {
					changeTabStatus(false, b);
				}
			} else {
				changeTabStatus(false, b);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the "good_id" event with goodsid as share_id each time the screen resumes.
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("share_id", goodsid);
		MobclickAgent.onEvent(mContext, "good_id", m);
		// Queued messages are copies, so resending them here is allowed; the list is cleared only
		// after all have been sent.
		for (Message msg : pausedMessages) {
			handle.sendMessage(msg);
		}
		pausedMessages.clear();
	}

	private void initCommentList() {
		// Pages are requested through the "p" parameter on this URL, starting at page 1.
		String baseUrl = HttpUtils.urlOfGetCommentList(goodsid);
		commentAdapter = new CommentListAdapter(this, commentList);
		commentView.setAdapter(commentAdapter);
		commentListView = new MyScrolLoadListView(mContext, commentView,
				commentList, baseUrl, "p", 15,
				new MyScrolLoadListView.MyScrolLoadListViewListener() {

					@Override
					public void onLoadingStart(int curPage) {
					}

					@Override
					public void onLoadingEnd(int curPage) {
						// Dismisses the progress dialog shown in init once a comment page finishes
						// loading.
						displayProgressDialog(false);
					}

					@Override
					public List<Map<String, Object>> onResultDecode(String result) {
						Log.e("TAGmListView1", "result11=" + result);

						List<Map<String, Object>> data = null;
						try {
							// Takes the "info" field of the response as a JSON array. Any parse
							// failure yields an empty list, so the loader always gets a non-null
							// result.
							String dataStr = Jsontool.json2Map(result)
									.get("info").toString();
							data = commentList = Jsontool
									.jsonArray2List(dataStr);
							data = commentList;
						} catch (Exception e) {
							e.printStackTrace();
							data = new ArrayList<Map<String, Object>>();
						}
						return data;
					}
				});
		// Gives the adapter the loader's handler before the first load starts.
		commentAdapter.listHandler = commentListView.mHandler;
		commentListView.beginLoad(1);
	}

	private void initBtns() {
		for (int i = 0; i < tabs.size(); i++) {
			Button b = tabs.get(i);
			// Every tab starts open (true), which switchTabs and onCommentTabClick read on the
			// first click.
			b.setTag(true);
			b.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// One listener serves all four tabs and picks the action by comparing the
					// clicked view against each button field.
					if (v.equals(btn_comment)) {
						// Commenting needs a login; otherwise LoginActivity opens with type "1"
						// and the tab state is left unchanged.
						if (SaveUtil.isLogin(mContext)) {
							onCommentTabClick((Boolean) v.getTag());
							switchTabs(v);
						} else {
							Intent intent = new Intent(
									ProductDetailActivity.this,
									LoginActivity.class);
							intent.putExtra("type", "1");
							startActivity(intent);
						}
					} else if (v.equals(btn_liked)) {
						onLikeClick();
					} else if (v.equals(btn_forward)) {
						// The share text is goods_name, a newline and this URL built from goodsid;
						// the same URL goes to both WeChat handlers, so friend and circle shares
						// link to one page.
						String url = "http://www.shop.example/note.php?action=index&sid=" + goodsid;
						mController.setShareContent(datailData.get(
								"goods_name")
								.toString() + "\n" + url);
						mController.setAppWebSite(url);
						mController.setShareMedia(new UMImage(mContext,
								datailData.get(
										"main_img")
										.toString()));
						wxHandler.setContentURL(url);
						circleHandler.setContentURL(url);
						mController.openShare(ProductDetailActivity.this,
								false);
					} else if (v.equals(btn_buy)) {
						onBuyClick();
					}
				}
			});
		}
		btn_newComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!SaveUtil.isLogin(mContext)) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					intent.putExtra("type", "1");
					mContext.startActivity(intent);
				} else {
					final EditText editText = (EditText) findViewById(R.id.comment_publish_text0);
					String textContent = editText.getText().toString();
					Log.e("TAG", "String=" + textContent + "!!");
					// An empty box is refused with an alert; any non-empty text is posted as-is.
					if (textContent.length() < 1) {
						displayAlertDialog("字数太少了，不要偷懒");
					} else {
						displayProgressDialog(true);
						HttpUtils.postAddComment(textContent,
								SaveUtil.getUserId(mContext), goodsid,
								SaveUtil.getUserAuth(mContext),
								new AsyncHttpResponseHandler() {
									@Override
									public void onStart() {
									}

									@Override
									public void onSuccess(String result) {
										Log.e("TAG", "result=" + result);
										String status = HttpUtils.decodeField(
												result,
												"status");
										String msg = HttpUtils.decodeField(
												result,
												"msg");
										// Status "1" reloads the comment list and clears the box;
										// status "0" shows the server message and also clears it.
										// Any other status keeps the text, and in each case the
										// comment tab is toggled and the keyboard hidden.
										if (status.equals("1")) {
											commentListView.reload();
											editText.setText("");
										} else if (status.equals("0")) {
											displayAlertDialog(msg);
											editText.setText("");
										}
										switchTabs(btn_comment);
										onCommentTabClick(false);
									}

									@Override
									public void onFailure(Throwable e,
											String result) {
										displayAlertDialog("网络出错");
									}

									@Override
									public void onFinish() {
										// Runs after success or failure, so the progress dialog
										// shown before posting is dismissed in either case.
										displayProgressDialog(false);
									}
								});
					}
				}
			}
		});
		btn_buy0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBuyClick();
			}
		});

	}

	/**
	 * Only stores the open flag in the tag; no visual change is made here.
	 */
	private void changeTabStatus(boolean flag, View v) {
		v.setTag(flag);
	}

	/**
	 * true shows the unlike text in orange, false shows the like text in white, so the label names
	 * the action the next click will perform.
	 */
	private void changeLikeStatus(boolean flag) {
		if (flag) {
			btn_liked.setText(getString(R.string.txt_unlike));
			btn_liked.setTextColor(getResources().getColor(
					R.color.app_orange_FCD346));
		} else {
			btn_liked.setText(getString(R.string.txt_like));
			btn_liked.setTextColor(getResources().getColor(R.color.white));
		}
	}

	/**
	 * true focuses the comment box and toggles the soft keyboard; false clears focus and hides the
	 * keyboard using the box's window token.
	 */
	private void onCommentTabClick(boolean flag) {
		final EditText editText = (EditText) findViewById(R.id.comment_publish_text0);
		if (flag) {
			editText.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			editText.clearFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	private void onLikeClick() {
		if (!SaveUtil.isLogin(mContext)) {
			Intent intent = new Intent(mContext, LoginActivity.class);
			intent.putExtra("type", "1");
			mContext.startActivity(intent);
		} else {
			// The button is disabled from onStart until onFinish, so a second tap cannot post
			// again while a request is pending.
			HttpUtils.postLikeGoods(SaveUtil.getUserId(mContext), goodsid,
					SaveUtil.getUserAuth(mContext),
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							btn_liked.setEnabled(false);
						}

						@Override
						public void onSuccess(String result) {
							String msg = HttpUtils.decodeMsg(result);
							LogUtil.trace("<detail data>" + datailData + ","
									+ datailData.get("collect_count"), this);
							// Only this exact success text counts as liked. Any other message with
							// status "1" is treated as an unlike; a refusal changes nothing. For
							// example, a collect_count of "12" becomes 13 on a like and 11 on an
							// unlike. The new value is stored as an Integer.
							if (msg.equals("喜欢成功")) {
								// The like state is stored in static SysApplication fields as the
								// strings "1" and "0".
								SysApplication.like = "1";
								SysApplication.position = position;//获取点击位置
								datailData.put("collect_count", Integer
										.valueOf(datailData.get("collect_count")
												.toString()) + 1);
								changeLikeStatus(true);
							} else if (HttpUtils.decodeField(result, "status").equals("1")) {
								SysApplication.like = "0";
								datailData.put("collect_count", Integer
										.valueOf(datailData.get("collect_count")
												.toString()) - 1);
								changeLikeStatus(false);
							}
							// Sent after every success, so the count label is redrawn through the
							// handler, which also defers it while paused.
							handle.sendEmptyMessage(10);
						}

						@Override
						public void onFailure(Throwable e, String result) {
						}

						@Override
						public void onFinish() {
							btn_liked.setEnabled(true);
						}
					});
		}
	}

	/**
	 * Counts a "Click2Buy" event, then opens goods_link in WebActivity.
	 */
	private void onBuyClick() {
		MobclickAgent.onEvent(mContext, "Click2Buy");
		Intent intent = new Intent(mContext, WebActivity.class);
		intent.putExtra(
				"url",
				datailData.get("goods_link").toString());
		startActivity(intent);
	}

	/**
	 * Opens the owner's member page with uid, user_name and type "1", like the avatar click.
	 */
	private void onSaleInfoClick() {
		Intent intent = new Intent(mContext, MemberDetailActivity.class);
		intent.putExtra("uid",
				datailData.get("uid").toString());
		intent.putExtra("userName",
				datailData.get("user_name").toString());
		intent.putExtra("type", "1");
		mContext.startActivity(intent);
	}

	private void initGallery() {
		gallery = (Gallery) findViewById(R.id.ui_gallery);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Maps the gallery position onto an indicator dot by modulo; with 4 entries,
				// position 5 lights dot 1. The modulo needs listMap to be non-empty, which holds
				// once the main image is added.
				changeBg(position % listMap.size());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext, ViewImageActivity.class);
				// Sends every gallery entry as a JSON array string along with the tapped index, so
				// the viewer can page through all images.
				JSONArray jsonarray = new JSONArray();
				for (int i = 0; i < listMap.size(); i++) {
					JSONObject jsonObject = new JSONObject((Map) listMap.get(i));
					jsonarray.put(jsonObject);
				}
				intent.putExtra("data", jsonarray.toString());
				intent.putExtra("bundle.key.data", position);
				startActivity(intent);
			}
		});
	}

	private void loadDatailData() {
		String url = HttpUtils.getGoodsDetail(goodsid,
				SaveUtil.getUserId(mContext));
		LogUtil.debug(" begin:" + url);
		AsyncHttpClient client = new AsyncHttpClient();
		// Requests time out after 8000 ms.
		client.setTimeout(8000);
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String data) {
				LogUtil.debug("end:" + data);
				try {
					JSONObject resultJson = new JSONObject(data);
					Object body = resultJson.opt("info");
					// A missing "info" posts nothing, so the progress dialog stays up; an array
					// "info" only posts message 0, a toast.
					if (body == null) {
						// do nothing
					} else if (body instanceof JSONObject) {
						datailData = Jsontool.json2Map(resultJson.get(
								"info").toString());
						// The main image entry uses the same gal, width and height keys as the
						// gallery entries appended after it; with 3 gallery entries listMap holds
						// 4 images and gets 4 dots.
						Map<String, Object> mainImage = new HashMap<String, Object>();
						mainImage.put("gal", datailData.get(
								"main_img")
								.toString());
						mainImage.put(
								"width",
								datailData
										.get("main_img_width")
										.toString());
						mainImage.put(
								"height",
								datailData
										.get("main_img_height")
										.toString());
						listMap.add(mainImage);
						listMap.addAll(Jsontool
								.jsonArray2List(datailData.get("gallery")
										.toString()));
						bmpW = getWindowManager().getDefaultDisplay().getWidth();
						GallayAdapter adapter = new GallayAdapter(
								mContext, listMap, bmpW);
						gallery.setAdapter(adapter);
						// Views are filled through the handler rather than here, so a paused
						// screen defers the work until onResume.
						handle.sendEmptyMessage(3);
					} else if (body instanceof JSONArray) {
						handle.sendEmptyMessage(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// The screen closes only when datailData is empty. datailData starts as an empty
				// map and is replaced only on success.
				if(datailData.isEmpty()){
					displayProgressDialog(false);
					displayAlertDialog(getString(R.string.error_network_connect));
					finish();
				}
			}

			@Override
			public void onFinish() {
			}
		});
	}

	private void loadSimpleData() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// Related items are requested for this goodsid with the cate, color, brand and style flags
		// each set to "1".
		params.add(new BasicNameValuePair("cate", "1"));
		params.add(new BasicNameValuePair("sid", goodsid));
		params.add(new BasicNameValuePair("color", "1"));
		params.add(new BasicNameValuePair("brand", "1"));
		params.add(new BasicNameValuePair("style", "1"));
		String url = HttpUtils.getSimpleList("relationlists", params);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String data) {

				try {
					JSONObject resultJson = new JSONObject(data);
					// get throws when "info" is missing and the outer catch only logs it; a
					// non-array value fails the cast the same way.
					if (resultJson.get("info") != null) {
						JSONArray jsonArr = (JSONArray) resultJson
								.get("info");

						try {

							relationItems = Jsontool
									.jsonArray2List(jsonArr.toString());
							if (relationItems.size() < 1) {
								// An empty related list posts message 0, a toast; message 4 is
								// posted whenever parsing is reached, and the handler has no case
								// for 4.
								handle.sendEmptyMessage(0);
							}

							Log.e("TAG", "rrr=" + relationItems);
						} catch (Exception e) {
							e.printStackTrace();
						}
						handle.sendEmptyMessage(4);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				if(datailData == null){
					displayAlertDialog(getString(R.string.error_network_connect));
					finish();
				}
			}

			@Override
			public void onFinish() {
				// Dismisses the progress dialog whether the related request succeeded or failed.
				displayProgressDialog(false);
			}
		});
	}

	/**
	 * Messages that arrive while the screen is finishing are dropped. Those that arrive while it is
	 * paused are kept and sent again from onResume, so a page filled while away still loads.
	 */
	private Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			if (isPause()) {
				// Message.obtain copies the message because the original is recycled once
				// handleMessage returns.
				pausedMessages.add(Message.obtain(msg));
				return;
			}
			switch (msg.what) {
			case 10:
				text_likecount.setText(datailData.get("collect_count")
						.toString() + "人称赞");
				break;
			case 0:
				Toast.makeText(mContext, "暂无数据", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				// Order matters: the views and like state come from datailData first, then the
				// related list and comment list start their own requests.
				refreshViews();
				loadSimpleData();
				setUserInfo();
				initCommentList();// 显示评论列表
				break;
			default:
				break;
			}
		}
	};

	private void refreshViews() {
		// Rebuilds one indicator per listMap entry, all with new_icon_w, then marks dot 0; with 5
		// entries, dot 0 gets new_icon_g and the other 4 keep new_icon_w.
		iconLayout = (LinearLayout) findViewById(R.id.ui_iconlayout);
		iconLayout.removeAllViews();
		for (int i = 0; i < listMap.size(); i++) {
			View view = View.inflate(this, R.layout.ui_img_icon, null);
			view.findViewById(R.id.image).setBackgroundResource(
					R.drawable.new_icon_w);
			iconLayout.addView(view);
		}
		changeBg(0 % listMap.size());
		AQuery aq = new AQuery(this);
		aq.id(imageUser).image(
				datailData.get("user_img").toString(),
				true, true);
		priceText.setText(datailData.get(
				"goods_price").toString());
		productInfoText.setText(datailData.get(
				"goods_name").toString());

		RelativeLayout.LayoutParams galleryParams = (RelativeLayout.LayoutParams) gallery
				.getLayoutParams();
		// The gallery takes the full screen width, and its height is scaled from main_img_width
		// and main_img_height so the main image keeps its aspect ratio.
		galleryParams.width = screenWidth;
		galleryParams.height = getImageHeightByWidth(
				galleryParams.width,
				datailData.get("main_img_width")
						.toString(),
				datailData.get("main_img_height")
						.toString());
		text_likecount.setText(datailData.get(
				"collect_count").toString()
				+ "人称赞");
		// A likestatus of "1" starts the button in the liked state; any other value starts it
		// unliked.
		if (datailData.get("likestatus").toString()
				.equals("1")) {
			changeLikeStatus(true);
		} else {
			changeLikeStatus(false);
		}

	}

	/**
	 * Does nothing before refreshViews has set iconLayout; a position past the last child leaves
	 * every dot at new_icon_w.
	 */
	public void changeBg(int position) {
		if (iconLayout != null) {
			for (int i = 0; i < iconLayout.getChildCount(); i++) {
				if (i == position) {
					iconLayout.getChildAt(i).findViewById(R.id.image)
							.setBackgroundResource(R.drawable.new_icon_g);
				} else {
					iconLayout.getChildAt(i).findViewById(R.id.image)
							.setBackgroundResource(R.drawable.new_icon_w);
				}
			}
		}
	}

	private void createDialog() {
		// The item index selects the branch below; index 1 has no case, so choosing it does
		// nothing.
		final String[] items = { "新浪微博", "腾讯微博", "微信分享给朋友", "微信分享给朋友圈",
				"其他" };
		new AlertDialog.Builder(mContext)
				.setTitle("分享")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							 weibo = new SinaWeibo(ProductDetailActivity.this,
									"YOUR_SINA_APP_KEY",
									getString(R.string.sina_redirect_uri));
							 weibo.start();
							 break;
						case 2:
							AQuery aq = new AQuery(ProductDetailActivity.this);
							// Both WeChat branches send the cached file of the main image, listMap
							// index 0, along with goods_name and goods_link; the circle branch
							// differs only by the extra constructor argument 1.
							File file = aq.getCachedFile(listMap.get(0).get("gal").toString());
							WeixinAuth weixin = new WeixinAuth(ProductDetailActivity.this,
									"YOUR_WEIXIN_APP_ID");
							weixin.sendAppDataToWX(datailData.get(
									"goods_name")
									.toString(), datailData.get(
									"goods_link")
									.toString(), "1626", file.toString(), 0,
									1);
							break;
						case 3:
							AQuery circleAq = new AQuery(ProductDetailActivity.this);
							File circleFile = circleAq.getCachedFile(listMap.get(0).get("gal").toString());
							WeixinAuth circleWeixin = new WeixinAuth(ProductDetailActivity.this,
									"YOUR_WEIXIN_APP_ID", 1);
							circleWeixin.sendAppDataToWX(datailData.get(
									"goods_name")
									.toString(), datailData.get(
									"goods_link")
									.toString(), "1626", circleFile.toString(), 0,
									1);
							break;
						case 4:
							// Offers plain-text sharing through the system chooser; the text is
							// goods_name joined directly to goods_link, also passed as sms_body
							// for messaging apps.
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
							intent.putExtra(
									Intent.EXTRA_TEXT,
									datailData.get(
											"goods_name")
											.toString()
											+ datailData
													.get("goods_link")
													.toString());
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							intent.putExtra(
									"sms_body",
									datailData.get(
											"goods_name")
											.toString()
											+ datailData
													.get("goods_link")
													.toString());
							intent.putExtra("subject", "分享");
							startActivity(Intent.createChooser(intent, "分享"));
							break;
						default:
							break;
						}
					}
				}).show();
	}

	@Override
	public void onTitleChange() {

	}

	@Override
	public void onRightClick() {
		LogUtil.trace("<right click>" + getCallingActivity(), this);
		// Repeats the forward tab's share setup, so both entry points share the same text, image
		// and link.
		String url = "http://www.shop.example/note.php?action=index&sid=" + goodsid;
		mController.setShareContent(datailData.get(
				"goods_name").toString()
				+ "\n" + url);
		mController.setAppWebSite(url);
		mController.setShareMedia(new UMImage(mContext, datailData.get(
				"main_img").toString()));
		wxHandler.setContentURL(url);
		circleHandler.setContentURL(url);
		mController.openShare(ProductDetailActivity.this,
				false);
	}

	@Override
	protected void onBackKeyDown() {
		// Routes the base class's back-key callback to the standard back handling.
		onBackPressed();
	}

}
