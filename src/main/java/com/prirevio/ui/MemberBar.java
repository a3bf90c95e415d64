/*
 * Shows a member's profile header: follow and fan counts, avatar, introduction and one action
 * button, which is follow for other members and a message button for the logged-in user's own
 * profile. Setup in init decides whether the profile is the user's own and wires the button. The
 * caller is expected to call setUserId before setData or any click, because the follow request,
 * follow check and list screens all use that id. setData fills the views, refreshViewControll
 * wires the count buttons, and network callbacks report follow state back through the shared
 * handler, which updates the button text.
 */
package com.prirevio.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.prirevio.R;
import com.prirevio.activity.LoginActivity;
import com.prirevio.activity.MemberListActivity;
import com.prirevio.core.IActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.utils.HttpUtils;
import com.utils.LogUtil;
import com.utils.SaveUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberBar extends FrameLayout{
	private TextView t_fansCount,t_followingCount,t_info; 
	private View btn_fans,btn_following,btn_function;
	private View v_foot;
	private boolean isMyself = false;
	private Context mContext;
	private String userId;
	private ImageView avatar;
	private Map<String,Object>data;
	/**
	 * Built with no Looper argument, so it is bound to the thread that creates the view, normally
	 * the UI thread; messages and posts here run there. Message 8 shows the followed text and 9
	 * the not-followed text.
	 */
	private Handler handle = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 8:
				changeFollowImage(true);
				break;
			case 9:
				changeFollowImage(false);
				break;
			}
		};
	};
	
	/**
	 * Created from code, onFinishInflate is not called, so init is called directly here.
	 */
	public MemberBar(Context context) {
		super(context);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.ui_member_bar, this,true);
		init();
	}
	public MemberBar(Context context,AttributeSet attrs){
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.ui_member_bar, this,true);
		mContext = context;
		TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.MemberView);
		try {
			isMyself = ta.getBoolean(R.styleable.MemberView_isMyself, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if(ta != null){
				ta.recycle();
			}
		}
	}
	
	/**
	 * For views inflated from XML, setup waits until the children exist so init can find them.
	 */
	protected void onFinishInflate() {
		super.onFinishInflate();
		init();
	}
	/**
	 * The context must be an Activity, or these casts throw. With a "uid" extra, the profile is
	 * the user's own only when that id equals the stored user id; without one, being logged in
	 * counts as one's own.
	 */
	private void init(){
		if (((Activity)(mContext)).getIntent().hasExtra("uid")) {
			isMyself = ((Activity)(mContext)).getIntent().getStringExtra("uid").equals(SaveUtil.getUserId(mContext));
		}else{
			isMyself = SaveUtil.isLogin(mContext);//自己
		}
		t_info = (TextView)findViewById(R.id.ui_info);
		t_fansCount = (TextView)findViewById(R.id.ui_fans_count);
		t_followingCount = (TextView)findViewById(R.id.ui_following_count);
		avatar = (ImageView)findViewById(R.id.ui_member_info_avatar);
		
		btn_fans = findViewById(R.id.ui_btn_fans);
		btn_following = findViewById(R.id.ui_btn_following);
		// The tag carries isMyself so the shared click listener can tell which button it is on.
		btn_function = isMyself?findViewById(R.id.ui_message):findViewById(R.id.ui_btn_follow);
        btn_function.setTag(isMyself);
        if (isMyself) {
			findViewById(R.id.ui_btn_follow).setVisibility(View.GONE);
			findViewById(R.id.ui_message).setVisibility(View.VISIBLE);
		}
		else{
			findViewById(R.id.ui_btn_follow).setVisibility(View.VISIBLE);
			findViewById(R.id.ui_message).setVisibility(View.GONE);
		}
		// INVISIBLE keeps the message button's space in the layout while hiding it.
		if (isMyself) {
			findViewById(R.id.ui_message).setVisibility(View.INVISIBLE);
		}
		btn_function.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Boolean b = (Boolean)v.getTag();
				if (b) {
					Toast.makeText(getContext(), getContext().getString(R.string.txt_stay_tuned), Toast.LENGTH_SHORT).show();
				}else{
					// Follow requests need a login, so logged-out users are sent to the login
					// screen with type "1" first.
					LogUtil.trace(SaveUtil.isLogin(mContext),this);
					if (!SaveUtil.isLogin(mContext)) {
						Intent intent = new Intent(mContext, LoginActivity.class);
						intent.putExtra("type", "1");
						mContext.startActivity(intent);
					}else{
						
						HttpUtils.postFollowSomeone(SaveUtil.getUserId(mContext), getUserId(), SaveUtil.getUserAuth(mContext), new AsyncHttpResponseHandler() {
							@Override
							public void onStart() {
							}

							@Override
							public void onSuccess(String result) {
								Log.e("TAG", "result="+result);
								String msg = HttpUtils.decodeMsg(result);
								Log.e("TAG", "msg="+msg);
								// Only this exact reply text counts as followed; any other decoded
								// message sets the button back to the not-followed label.
								if (msg.equals("关注成功")) {
									handle.sendEmptyMessage(8);
								}else{
									handle.sendEmptyMessage(9);
								}
							}
							@Override
							public void onFailure(Throwable e, String result) {
							}

							@Override
							public void onFinish() {
							}
							
						});
					}
				}
				}
		});
	}
	/**
	 * Only changes text when the chosen button is a TextView; posting through the handler lets
	 * network callbacks call this safely.
	 */
	private void changeFollowImage(final boolean flag){
		handle.post(new Runnable() {
			public void run() {
				TextView tv = null;
				if (btn_function instanceof TextView) {
					 tv = (TextView)btn_function;
				}if (tv != null) {
					if (flag) {
						tv.setText("取消关注");
					}else{
						tv.setText("关注");
					}
				}
			}
		});
	}
	public Map<String,Object> getData() {
		return data;
	}
	/**
	 * Replaces the map and redraws at once; count buttons are wired separately by
	 * refreshViewControll.
	 */
	public void setData(Map<String,Object> data) {
		this.data = data;
		refreshView();
	}
	/**
	 * Reads the map set by setData, so calling it before then fails on the null map.
	 */
	public void refreshViewControll() {
		handle.post(new Runnable() {
			
			public void run() {
				final Map<String,Object>map = getData();
				//set views controll
				if(map.get("follows")!=null&&!map.get("follows").toString().equals("")&&Integer.parseInt(map.get("follows").toString())>0){
					
					btn_following.setOnClickListener(new OnClickListener() {
						
						public void onClick(View v) {
							Intent intent = new Intent(mContext, MemberListActivity.class);
							intent.putExtra("listUrl", HttpUtils.urlOfGetMembersByMemberFollow(getUserId()));
							intent.putExtra("bundle.key.id",getUserId());
							intent.putExtra("bundle.key.state", isMyself);
							intent.putExtra("title", map.get("user_name").toString()+"关注的人");
							mContext.startActivity(intent);
						}
					})
					;
				}else if(isMyself){
					Toast.makeText(getContext(), "你暂没有关注的人", Toast.LENGTH_SHORT).show();
				}
				// Same rule as for follows, applied to the fans count and the fans list.
				if(map.get("fans")!=null&&!map.get("fans").toString().equals("")&&Integer.parseInt(map.get("fans").toString())>0){
					
					btn_fans.setOnClickListener(new OnClickListener() {
						
						public void onClick(View v) {
							Intent intent = new Intent(mContext, MemberListActivity.class);
							intent.putExtra("listUrl", HttpUtils.urlOfGetMembersByMemberFans(getUserId()));
							intent.putExtra("bundle.key.id",getUserId());
							intent.putExtra("bundle.key.state", isMyself);
							intent.putExtra("title", isMyself?"我的粉丝":map.get("user_name")+"的粉丝");
							mContext.startActivity(intent);
							}
					});
				}else if(isMyself){
					Toast.makeText(getContext(), "你暂没有粉丝", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * A null or empty map leaves the views unchanged.
	 */
	private void refreshView(){
		if(data==null||data.size()<1){
			return;
		}
		handle.post(new Runnable() {
			
			public void run() {
				final Map<String,Object>map = getData();
				LogUtil.debug("<user image url>"+map.toString(), this);
				// The "follows", "fans", "user_img" and "user_name" keys must be present, since
				// toString on a missing value throws; only the avatar load is guarded.
				t_followingCount.setText(map.get("follows").toString());
				t_fansCount.setText(map.get("fans").toString());
				try {
					AQuery aq = new AQuery(mContext);
					LogUtil.trace("<avatar url>"+map.get("user_img")+",avatar image="+avatar, mContext);
					// AQuery loads the image caching in memory but not on file, at target width
					// 90, with no fallback image.
					aq.id(avatar).image(map.get("user_img").toString(), true, false, 90, 0);
				} catch (Exception err) {
					err.printStackTrace();
				}if(map.get("introduce")!= null && !map.get("introduce").toString().equals("null")){
					t_info.setVisibility(View.VISIBLE);
					t_info.setText(map.get("introduce").toString());
				}else{
					t_info.setVisibility(View.GONE);
				}
				if (isMyself||map.size()<=0) {
					
				}else{
					//Check whether the follow.
					Log.e("<followstatus>", map.toString());
					// On other members' profiles the follow state is fetched from the server.
					checkFollow(getUserId());
					if (map.get("followstatus").toString().equals("0")) {
					}else if(map.get("followstatus").toString().equals("1")){
					}
				}
				((IActivity)(mContext)).setTopbarTitle(map.get("user_name").toString());
			}
		});
	}
	/**
	 * check if it's followed.
	 * @param targetId
	 */
	private void checkFollow(String targetId){
		String myId = SaveUtil.getUserId(mContext);
		String url = HttpUtils.urlOfCheckMemberFollowed(myId, targetId);
		AsyncHttpClient client = new AsyncHttpClient();
		// Timeout is 4000 milliseconds.
		client.setTimeout(4000);
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFinish() {
			}
			@Override
			public void onSuccess(String data) {
				LogUtil.debug("check followed"+data);
				try {
					JSONObject json = new JSONObject(data);
					// Only the string "1" counts as followed: a JSON value of {"is_follow":"1"}
					// gives true, while a numeric 1 is an Integer and gives false.
					boolean isFollowed = ("1".equals(json.get("is_follow")));
					changeFollowImage(isFollowed);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
			}
		});
	}
	public View getUnderline(){
		return findViewById(R.id.ui_underline);
	}
	/**
	 * Does nothing when the layout has no underline view.
	 */
	public void visibleUnderline(boolean v){
		if (getUnderline()!=null) {
			getUnderline().setVisibility(v?VISIBLE:GONE);
		}
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	/**
	 * The layout params must be MarginLayoutParams; setting the same margin again is skipped so no
	 * new layout pass is requested.
	 */
	public void setLayoutY(int v){
		MarginLayoutParams llp = (MarginLayoutParams)getLayoutParams();
		if(llp==null||llp.topMargin==v){
			return;
		}
		llp.topMargin = v;
		setLayoutParams(llp);
	}
	/**
	 * Returns 0 when the view has no layout params yet.
	 */
	public int getLayoutY(){
		MarginLayoutParams llp = (MarginLayoutParams)getLayoutParams();
		return llp == null? 0 : llp.topMargin;
	}
}
