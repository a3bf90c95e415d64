/*
 * Builds a member profile screen with a header of profile details, follow and fans counters, a
 * follow button, and three tabs that switch between grid views. findViews wires the views, and
 * init loads the member detail over HTTP into the shared map. A successful load posts message 0 to
 * handle, which starts a follow-status check, fills the header and builds two paged product grids.
 * The follow-status reply posts message 1 so setViewsLater can attach the list buttons, and the
 * follow button posts 8 or 9 to change its label. Header and label updates go through the host
 * activity's handler, so they happen only when the context implements IActivity.
 */
package com.prirevio.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.prirevio.R;
import com.prirevio.activity.MemberListActivity;
import com.prirevio.activity.ProductDetailActivity;
import com.prirevio.adapter.GridAdapter;
import com.prirevio.core.IActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.utils.HttpUtils;
import com.utils.Jsontool;
import com.utils.LogUtil;
import com.utils.SaveUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CopyOfMemberView extends FrameLayout {
	/**
	 * The casts to Activity in init and in the layout listener require this context to be an
	 * Activity. The IActivity helpers only check for IActivity with instanceof.
	 */
	private Context mContext;
	/**
	 * Holds the grids in the same order as tabs, and switchTabAndContent pairs them by index.
	 */
	private ArrayList<GridView> gridViews = new ArrayList<GridView>();
	private TextView tab_released,tab_liked,tab_showoff;
	private ArrayList<TextView> tabs = new ArrayList<TextView>();
	private View v_tabs, v_infobar, v_foot;
	private FrameLayout linerId;
	private TextView t_info, t_fansCount, t_followingCount;
	private ImageView avatar;
	private View btn_fans, btn_following, btn_function;
	private String type = "0", userId;
	/**
	 * When true, the user id comes from SaveUtil instead of the intent, tab labels are rewritten,
	 * and btn_function is the message view instead of the follow button.
	 */
	private boolean isMyself = false; // false others, true myself

	/**
	 * Backs the ui_liked_gridview grid, which createGridView loads from the member-publish URL.
	 */
	private List<Map<String, Object>> likedMap = new ArrayList<Map<String, Object>>();
	/**
	 * Backs the ui_follow_gridview grid, which createGridView loads from the member-like URL.
	 */
	private List<Map<String, Object>> followingMap = new ArrayList<Map<String, Object>>();
	/**
	 * Holds the member detail fields parsed from "info", plus "followstatus" written by the status
	 * check. It starts empty, and the size checks and the failure handler treat an empty map as
	 * nothing loaded.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();

	/**
	 * Stays 0 until the first global layout, when it becomes the display height minus linerId's
	 * top y on screen.
	 */
	private int vh = 0;

	/**
	 * Read only by findViews, so setTabId must be called before findViews runs to change the first
	 * tab shown.
	 */
	private int initTabid = -1;// 初始化要展现的lable
	/**
	 * Both arrays are indexed by tab position, in the order released, liked, showoff.
	 */
	private int[] tabDownColors = { R.drawable.skin_member_release_down,R.drawable.skin_member_like_down,R.drawable.skin_member_showoff_down };
	private int[] tabUpColors = { R.drawable.skin_member_release_up,R.drawable.skin_member_like_up,R.drawable.skin_member_showoff_up };

	/**
	 * Used from code: isMyself is forced false, and views are wired and data loaded right away.
	 */
	public CopyOfMemberView(Context context) {
		super(context);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.fragment_member_detail, this, true);
		isMyself = false;
		findViews();
		init();
	}

	/**
	 * Used from XML: only the isMyself attribute is read here, and onFinishInflate later runs
	 * findViews and init with that value in place.
	 */
	public CopyOfMemberView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.fragment_member_detail, this, true);
		TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.MemberView);
		try {
			isMyself = ta.getBoolean(R.styleable.MemberView_isMyself, false);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Recycling in finally releases the TypedArray even when reading the attribute throws.
			if (ta != null) ta.recycle();
		}
	}

	public CopyOfMemberView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.fragment_member_detail, this, true);
		TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.MemberView);
		try {
			isMyself = ta.getBoolean(R.styleable.MemberView_isMyself, false);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ta != null) ta.recycle();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LogUtil.trace("<on finish inflate>" + isMyself, this);
		findViews();
		init();
	}
	
	public void setTabId(int id) {
		this.initTabid = id;
	}

	public void switchTabAndContent(int id) {
		// Takes a view id, not a tab index.
		switchTabAndContent(findViewById(id));
	}

	public void switchTabAndContent(View v) {
		// Tags are the index strings "0" to "2" set in findViews, and a view without such a tag
		// fails to parse. For example, clicking tab_liked gives vid 1, so index 1 gets the down
		// drawable, color ccc and a visible grid, while indexes 0 and 2 get the up drawable, color
		// 666 and GONE.
		int vid = Integer.parseInt((String) v.getTag());
		for (int i = 0; i < tabs.size(); i++) {
			TextView tv = tabs.get(i);
			int id = Integer.parseInt((String) (tv.getTag()));
			Drawable img = getContext().getResources().getDrawable((id == vid ? tabDownColors[i] : tabUpColors[i]));
			// setCompoundDrawables uses the bounds exactly as set, so without this step the icon
			// would have empty bounds.
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			tv.setCompoundDrawables(img, null, null, null);
			tv.setTextColor(id == vid ? getContext().getResources().getColor(
					R.color.app_gray_ccc) : getContext().getResources()
					.getColor(R.color.app_gray_666));
			View content = gridViews.get(i);
			content.setVisibility(id == vid ? VISIBLE : GONE);
		}
	}

	private void findViews() {
		v_tabs = findViewById(R.id.ui_tabs);
		v_infobar = findViewById(R.id.ui_member_infobar);
		/**
		 * ta发布的商品，ta喜欢的商品，晒货
		 */
		int[] gridviewIds = new int[] { R.id.ui_liked_gridview, R.id.ui_follow_gridview,R.id.ui_showoff_gridview };
		for (int i = 0; i < gridviewIds.length; i++) {
			GridView gv = (GridView) findViewById(gridviewIds[i]);
			gridViews.add(gv);
		}
		
		tab_released = (TextView) findViewById(R.id.ui_btn_released);
		tab_liked = (TextView) findViewById(R.id.ui_btn_liked);
		tab_showoff = (TextView) findViewById(R.id.ui_btn_showoff);
		tabs.add(tab_released);
		tabs.add(tab_liked);
		tabs.add(tab_showoff);
		v_foot = findViewById(R.id.ui_foot);

		for (int i = 0; i < tabs.size(); i++) {
			TextView v = tabs.get(i);
			// This tag is what switchTabAndContent parses to match tabs with drawables and grids.
			v.setTag(i + "");
			if(isMyself){
				v.setText(((String)v.getText()).replace("ta", "我"));
			}
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The showoff tab only shows a toast and never switches content.
					if(v.equals(tab_showoff)){
						Toast.makeText(getContext(), getContext().getString(R.string.txt_stay_tuned), Toast.LENGTH_SHORT).show();
					}else{
						switchTabAndContent(v);
					}
				}
			});
		}
		// A non-negative initTabid is looked up as a view id through findViewById.
		switchTabAndContent(initTabid < 0 ? R.id.ui_btn_released:initTabid);

		t_info = (TextView) findViewById(R.id.ui_info);
		t_fansCount = (TextView) findViewById(R.id.ui_fans_count);
		t_followingCount = (TextView) findViewById(R.id.ui_following_count);
		avatar = (ImageView) findViewById(R.id.ui_member_info_avatar);

		linerId = (FrameLayout) findViewById(R.id.linerId);

		// 计算列表区域距屏幕底部的可用高度
		ViewTreeObserver observer = linerId.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removing the listener on its first call means vh is measured once. For example,
				// a 1280-pixel display with linerId at y 400 gives vh 880.
				linerId.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int[] location = new int[2];
				linerId.getLocationOnScreen(location);
				vh = ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight()-location[1];
			}
		});

		btn_fans = findViewById(R.id.ui_btn_fans);
		btn_following = findViewById(R.id.ui_btn_following);
		// The Boolean tag stored here tells the click listener which action to take.
		btn_function = isMyself ?findViewById(R.id.ui_message) : findViewById(R.id.ui_btn_follow);
		btn_function.setTag(isMyself);//false 关注 true 私信
		if (isMyself) {  
			findViewById(R.id.ui_btn_follow).setVisibility(View.GONE);
			findViewById(R.id.ui_message).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.ui_btn_follow).setVisibility(View.VISIBLE);
			findViewById(R.id.ui_message).setVisibility(View.GONE);
		}
		(findViewById(R.id.ui_message)).setVisibility(View.GONE);
		btn_function.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Boolean b = (Boolean)v.getTag();
				if(b){
					//id.ui_message
					Toast.makeText(getContext(), getContext().getString(R.string.txt_stay_tuned), Toast.LENGTH_SHORT).show();
				}else{//关注此人
					// Sends the follow request with the stored user id and auth. If the decoded
					// message equals the fixed success text, message 8 sets the label to
					// cancel-follow; any other text sends 9. Failure, start and finish do nothing.
					HttpUtils.postFollowSomeone(SaveUtil.getUserId(mContext), userId, SaveUtil.getUserAuth(mContext), new AsyncHttpResponseHandler(){
						@Override
						public void onFailure(Throwable e, String result) {
						}
						@Override
						public void onFinish() {
						}
						@Override
						public void onStart() {
						}
						@Override
						public void onSuccess(String result) {
							Log.e("TAG", "result="+result);
							String msg = HttpUtils.decodeMsg(result);
							Log.e("TAG", "msg="+msg);
							if(msg.equals("关注成功"))
								handle.sendEmptyMessage(8);
							else
								handle.sendEmptyMessage(9);
						}
					});
				}
			}
		});
		
	}

	/**
	 * Message 0 follows a loaded detail, 1 follows the status check, and 8 or 9 set the follow
	 * label.
	 */
	private Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				// Starts the status check, then fills the header and builds the grids without
				// waiting for it. Its reply later triggers setViewsLater through message 1.
				String listurl = HttpUtils.urlOfCheckMemberFollowed(SaveUtil.getUserId(mContext),userId);
				AsyncHttpClient listclient = new AsyncHttpClient();
				listclient.get(listurl, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String data) {
						if (HttpUtils.decodeField(data, "is_follow").equals("1")) {
							map.put("followstatus", "1");
						} else {
							map.put("followstatus", "0");
						}
						handle.sendEmptyMessage(1);
					}
					@Override
					public void onFailure(Throwable error, String content) {
						if (map == null) {
							displayAlertDialog("网络发生错误");
							((IActivity) mContext).finish();
						}
					}
				});
				showViewsLater();
				createGridView();
			}
				break;
			case 1:
				setViewsLater();
				break;
			case 8:
				changeFollowImage(true);//取消关注
				break;
			case 9:
				changeFollowImage(false);//关注
				break;

			default:
				break;
			}
		};
	};

	private void init() {
		// Another member's id comes from the "uid" intent extra, while the own id comes from
		// SaveUtil.
		if(!isMyself){
			this.userId = ((Activity) mContext).getIntent().getStringExtra("uid");
		}else{
			userId = SaveUtil.getUserId(mContext);
		}
		displayProgressDialog(true);
		String url = HttpUtils.getMemberDetail(userId);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFinish() {
				// onFinish hides the progress dialog for both success and failure.
				displayProgressDialog(false);
			}
			
			@Override
			public void onSuccess(String data) {
				try {
					LogUtil.debug(data);
					JSONObject resultJson = new JSONObject(data);
					Object body = resultJson.opt("info");
					// An "info" object replaces map. An "info" array shows a no-data dialog and
					// returns without message 0, so nothing else loads. A missing "info" or a
					// parse exception still sends 0 with map unchanged, and the size checks
					// downstream then skip the header and grids.
					if (body != null && body instanceof JSONObject) {

						map = Jsontool.json2Map(resultJson.get("info").toString());
					} else if (body != null && body instanceof JSONArray) {

						displayAlertDialog("暂无数据");
						return;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				handle.sendEmptyMessage(0);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Closes the screen only when nothing was loaded into map before.
				if (map.isEmpty()) {
					displayAlertDialog("网络发生错误");
					((IActivity) mContext).finish();
				}
			}
		});
	}

	private void displayAlertDialog(String msg) {
		// Dialog requests are dropped when the context does not implement IActivity.
		if (mContext instanceof IActivity) {
			((IActivity) mContext).displayAlertDialog(msg);
		}
	}

	private void displayAlertDialog(String msg,
			DialogInterface.OnClickListener onClick) {
		if (mContext instanceof IActivity) {
			((IActivity) mContext).displayAlertDialog(msg, onClick);
		}
	}

	private void displayAlertDialog(View view) {
		if (mContext instanceof IActivity) {
			((IActivity) mContext).displayAlertDialog(view);
		}
	}

	private void displayProgressDialog(Boolean value) {
		if (mContext instanceof IActivity) {
			((IActivity) mContext).displayProgressDialog(value);
		}
	}

	public Handler getActivityHandler() {
		// A null return makes showViewsLater and changeFollowImage skip their UI updates.
		if (mContext instanceof IActivity) {
			return ((IActivity) mContext).getHandler();
		} else {
			return null;
		}
	}

	public int getScreenWidth(){
		// Falls back to 0 when the context does not implement IActivity, and createGridView uses
		// this width for column sizing.
		if (mContext instanceof IActivity) {
			return ((IActivity) mContext).getScreenWidth();
		} else {
			return 0;
		}
	}

	public int getScreenHeight(){
		if (mContext instanceof IActivity) {
			return ((IActivity) mContext).getScreenHeight();
		} else {
			return 0;
		}
	}

	protected void setViewsLater() {

		// Attaches the following-list click only when "follows" parses to a positive integer. For
		// the own profile with no count, a toast is shown instead.
		if (map.get("follows") != null
				&& !map.get("follows").toString().equals("")
				&& Integer.parseInt(map.get("follows").toString()) > 0) {

			/**
			 * 打开关注的人列表
			 */
			btn_following.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,MemberListActivity.class);
					intent.putExtra("listUrl",HttpUtils.urlOfGetMembersByMemberFollow(userId));
					intent.putExtra("bundle.key.id", userId);
					intent.putExtra("bundle.key.state", isMyself);
					// The list title is built from user_name, which must be present in map.
					intent.putExtra("title",map.get("user_name").toString()+"关注的人");
					mContext.startActivity(intent);
				}
			});
		} else if(isMyself){
			Toast.makeText(getContext(), "你暂没有关注的人", Toast.LENGTH_SHORT).show();
		}

		/**
		 * 打开粉丝列表
		 */

		if (map.get("fans") != null&& !map.get("fans").toString().equals("")
				&& Integer.parseInt(map.get("fans").toString()) > 0) {
			btn_fans.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,MemberListActivity.class);
					intent.putExtra("listUrl",HttpUtils.urlOfGetMembersByMemberFans(userId));
					intent.putExtra("bundle.key.id", userId);
					intent.putExtra("bundle.key.state", isMyself);
					intent.putExtra("title", !isMyself?map.get("user_name")+"的粉丝":"我的粉丝");
					mContext.startActivity(intent);
				}
			});
		}else if(isMyself){
			Toast.makeText(getContext(), "你暂没有粉丝", Toast.LENGTH_SHORT).show();
		}
	}

	protected void showViewsLater() {
		if (getActivityHandler() != null) {
			getActivityHandler().post(new Runnable() {
				@Override
				public void run() {
					// Expects follows, fans, user_img and introduce in map. The text "null",
					// produced from a JSON null, hides the introduction.
					if (map.size() >= 1) {
						t_followingCount.setText(map.get("follows").toString());
						t_fansCount.setText(map.get("fans").toString());
						AQuery aq = new AQuery(mContext);
						LogUtil.debug(map.get("user_img").toString());
						aq.id(avatar)
								.image(map.get("user_img").toString(), true,true);
						if(map.get("introduce").toString() != null&&! map.get("introduce").toString().equals("null")){
							t_info.setVisibility(View.VISIBLE);
							t_info.setText(map.get("introduce").toString());
						}else{
							t_info.setVisibility(View.GONE);
						}

					}
				}
			});

			

			/**
			 * 关注按钮文字改变
			 */
			if (!isMyself) {
				if (map.size() > 0) {
					// When called from message 0, "followstatus" is usually not set yet, so
					// valueOf gives "null", which matches neither branch and leaves the label
					// unchanged.
					if (String.valueOf(map.get("followstatus")).equals("0")) {
						changeFollowImage(false);
					} else if (String.valueOf(map.get("followstatus")).equals("1")) {
						changeFollowImage(true);
					}
				}

			} 
		}
	}
	/**
	 * 切换关注按钮的文字
	 * 
	 * @param flag
	 *            true 已关注（显示取消关注） false 未关注（显示关注）
	 */
	private void changeFollowImage(final boolean flag) {
		// Posts to the activity handler, and changes the label only when btn_function is a
		// TextView, which is the follow button.
		if (getActivityHandler() != null) {
			getActivityHandler().post(new Runnable() {
				@Override
				public void run() {
					TextView tv = null;
					if(btn_function instanceof TextView){//检查是否是关注ta按钮
						tv = (TextView)btn_function;
					}
					if (tv != null) {
						if (flag) {
							tv.setText("取消关注");
						} else {
							tv.setText("关注");
						}
					}
				}
			});
		}
	}

	public GridView getLikedGrid() {
		// Each getter looks the grid up by id on every call.
		return (GridView) findViewById(R.id.ui_liked_gridview);
	}

	public GridView getFollowGrid() {
		return (GridView) findViewById(R.id.ui_follow_gridview);
	}

	public GridView getShowoffGrid() {
		return (GridView) findViewById(R.id.ui_showoff_gridview);
	}
	
	/**
	 * The new footer's height is subtracted in GridHeightListener on the next scroll.
	 */
	public void setFoot(View v) {
		this.v_foot = v;
		getFollowGrid().invalidate();
		getLikedGrid().invalidate();
	}

	public View getFoot() {
		return this.v_foot;
	}

	private MyScrolLoadListView likedListView;
	private MyScrolLoadListView followListView;
	private MyScrolLoadListView showoffListView;

	/**
	 * 初始化列表
	 * */
	private void createGridView() {
		// Does nothing until map holds detail. Counts are capped at 15 items, one page, to size
		// each grid's first height.
		if (map.size() >= 1) {

			int itemCount0 = 0, itemCount1 = 0;
			if(Integer.parseInt(map.get("adds").toString())>15){
				itemCount0 = 15;
			}else if(Integer.parseInt(map.get("adds").toString())>0){
				itemCount0 = Integer.parseInt(map.get("adds").toString());
			}
			
			if(Integer.parseInt(map.get("favs").toString())>15){
				itemCount1 = 15;
			}else if(Integer.parseInt(map.get("favs").toString())>0){
				itemCount1 = Integer.parseInt(map.get("favs").toString());
			}
			/**
			 * 计算每项大小
			 * */
			int baseWidth = 0, margin = 5, columns = 3, leftWidth = getScreenWidth() - margin - margin * columns + baseWidth;
			int newWidth = (baseWidth + leftWidth / columns);

			String url0 = HttpUtils.urlOfGetGoodsByMemberPublish(userId);
			String url1 = HttpUtils.urlOfGetGoodsByMemberLike(userId);
			
			GridAdapter likedAdapter = new GridAdapter(mContext, likedMap,newWidth);
			getLikedGrid().setAdapter(likedAdapter);
			// Loads pages with page parameter "p" and page size 15. The decoder returns the "info"
			// array as a list, or an empty list when parsing fails.
			likedListView = new MyScrolLoadListView(mContext, getLikedGrid(), likedMap, url0, "p", 15,new MyScrolLoadListView.MyScrolLoadListViewListener() {
						@Override
						public List<Map<String, Object>> onResultDecode(String result) {
							Log.e("TAGmListView1", "result11=" + result);
							try {
								return Jsontool.jsonArray2List(Jsontool.json2Map(result).get("info").toString());
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							return new ArrayList<Map<String, Object>>();
						}
						@Override
						public void onLoadingStart(int curPage) {
						}
						@Override
						public void onLoadingEnd(int curPage) {
						}
					});
			likedListView.setAllowedPageExists(1000);
			// The loader's handler is passed to the adapter before beginLoad starts fetching page
			// 1.
			likedAdapter.listHandler = likedListView.mHandler;
			// 这才开始执行加载
			
			likedListView.beginLoad(1);
			getLikedGrid().setNumColumns(columns);
			getLikedGrid().setColumnWidth(newWidth);
			getLikedGrid().setStretchMode(GridView.STRETCH_SPACING);
			// With 7 items and newWidth 233, the height is ceil(7 / 3) = 3 rows times (5 + 233)
			// plus 5, which is 719. With 0 items it is 5.
			getLikedGrid().getLayoutParams().height = (int) Math.ceil((float)itemCount0 / columns) * (margin + newWidth) + margin;

			GridAdapter followAdapter = new GridAdapter(mContext, followingMap,newWidth);
			getFollowGrid().setAdapter(followAdapter);

			followListView = new MyScrolLoadListView(mContext, getFollowGrid(), followingMap, url1, "p", 15,
					new MyScrolLoadListView.MyScrolLoadListViewListener() {
						@Override
						public List<Map<String, Object>> onResultDecode(String result) {
							Log.e("TAGmListView1", "result11=" + result);
							try {
								return Jsontool
										.jsonArray2List(Jsontool.json2Map(result).get("info").toString());		
							} catch (Exception e) {
								e.printStackTrace();
							}
							return new ArrayList<Map<String, Object>>();
						}
							@Override
							public void onLoadingStart(int curPage) {
					
							}
							@Override
							public void onLoadingEnd(int curPage) {
							}
						});
			followListView.setAllowedPageExists(1000);
			followAdapter.listHandler = followListView.mHandler;
			// 这才开始执行加载
			
			followListView.beginLoad(1);
			getFollowGrid().setNumColumns(columns);
			getFollowGrid().setColumnWidth(newWidth);
			getFollowGrid().setStretchMode(GridView.STRETCH_SPACING);
			getFollowGrid().getLayoutParams().height = (int) Math.ceil((float) itemCount1 / columns) * (margin + newWidth) + margin;

			// Opens product detail with the tapped row's share_id and its position.
			getLikedGrid().setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
							Log.e("TAG", "on itemClick0" + position + "   itemId="+likedMap.get(position).get("share_id").toString());
							Intent intent = new Intent(mContext, ProductDetailActivity.class);
							intent.putExtra("goodsid", likedMap.get(position).get("share_id").toString());
							intent.putExtra("position", position);
							intent.putExtra("type", "grid");
							mContext.startActivity(intent);
						}
					});

			getFollowGrid().setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
							Log.e("TAG", "on itemClick1" + position+"--"+followingMap.size());
							Intent intent = new Intent(mContext, ProductDetailActivity.class);
							intent.putExtra("goodsid", followingMap.get(position).get("share_id").toString());
							intent.putExtra("position", position);
							intent.putExtra("type", "grid");
							mContext.startActivity(intent);
						}
					});

			// The first scroll with items replaces the fixed height set above.
			getFollowGrid().setOnScrollListener(new GridHeightListener(getFollowGrid()));
			getLikedGrid().setOnScrollListener(new GridHeightListener(getLikedGrid()));

		}
	}

	/**
	 * Once a grid reports items, each scroll sets its height to vh minus the current footer
	 * height, for example 880 - 100 = 780.
	 */
	class GridHeightListener implements AbsListView.OnScrollListener {
		private View gridView;

		public GridHeightListener(View v) {
			this.gridView = v;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			// Empty grids keep the height set in createGridView.
			if (totalItemCount > 0) {

				// This is the liked grid's LayoutParams object even when the listener belongs to
				// the follow grid, so after a scroll both grids use the same params object.
				FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) getLikedGrid().getLayoutParams(); // 取喜欢列表当前的布局参数
				LogUtil.trace((getFoot() == null ? 0 : getFoot().getHeight()),this);
				linearParams.height = vh - (getFoot() == null ? 0 : getFoot().getHeight());// 高度设为可用高度减去底栏高度

				gridView.setLayoutParams(linearParams); // 应用到当前列表

			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}
	}

}
