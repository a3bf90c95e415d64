/*
 * Profile screen, where a radio group opens other screens and one button logs in or out. Each
 * checked item starts an activity or, for cache clearing, shows a choice dialog, then the group is
 * unchecked. The button label follows SaveUtil.isLogin and is refreshed in init, in onResume and
 * after each click. When logged in, a click calls the logout endpoint, and on status "1" it clears
 * the saved user, starts the home activity and exits the app.
 */
package com.prirevio.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.androidquery.callback.BitmapAjaxCallback;
import com.prirevio.R;
import com.prirevio.core.App;
import com.drasalio.arplifyshowcase.SysApplication;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.utils.HttpUtils;
import com.utils.LogUtil;
import com.utils.SaveUtil;

import org.apache.commons.lang.StringUtils;

public class ProfileActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,View.OnClickListener
{

	private RadioGroup group;
	private View edit;
	private Button btn_login;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
	}

	/**
	 * Looks up views in the layout set in onCreate and registers this activity for both the group
	 * and the button.
	 */
	@Override
	protected void init()
	{
		super.init();
		group = (RadioGroup) findViewById(R.id.ui_radio_group);
		group.setOnCheckedChangeListener(this);
		btn_login = (Button)findViewById(R.id.ui_profile_logout);
		setLoginButton(SaveUtil.isLogin(this));
		btn_login.setOnClickListener(this);
	}
    /**
     * Logout text while logged in, login text otherwise.
     */
    private void setLoginButton(boolean isLogin){
    	btn_login.setText(isLogin?getString(R.string.txt_logout):getString(R.string.txt_login));
    }
	@Override
	protected void onResume() {
		super.onResume();
		// Login state can change while another screen is on top, so the label is read again on
		// return.
		setLoginButton(SaveUtil.isLogin(this));
	}
	
	@Override
	public void onRightClick()
	{

	}

	@Override
	public void onTitleChange()
	{

	}

	@Override
	public void onTitleClick()
	{

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		LogUtil.debug(checkedId);
		switch (checkedId)
		{
		case R.id.ui_profile_edit_data:
			gotoActivity(ProfileEditDataActivity.class,false);
			break;

		case R.id.ui_profile_custom_category:
			gotoActivity(POISettingActivity.class,false);
			break;
		case R.id.ui_profile_custom_entry:
			gotoActivity(CustomEntryActivity.class,false);
			break;
			
		case R.id.ui_profile_share:
			gotoActivity(ProfileShareActivity.class,false);
			break;
		case R.id.ui_profile_following_1626:
			gotoActivity(ProfileFollowingActivity.class,false);
			break;
		case R.id.ui_profile_about:
			gotoActivity(AboutActivity.class,false);
			break;
		case R.id.ui_profile_recommand:
			gotoActivity(RecommandActivity.class,false);
			break;
		case R.id.ui_profile_feedback:
			gotoActivity(FeedbackActivity.class,false);
			break;
		case R.id.ui_profile_clear_cache:
			String[] cacheChoices = { "图片缓存","AR组缓存"};
			new AlertDialog.Builder(mContext).setTitle("选择清除的内容")
					.setSingleChoiceItems(cacheChoices, 0, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch(which){
							case 0:
								BitmapAjaxCallback.clearCache();
								break;
							case 1:
								App.deleteARCache();
								break;
							}
							Toast.makeText(mContext, "清除完成", Toast.LENGTH_LONG).show();
							dialog.dismiss();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) 
						{
						
						}
					}).show();
			break;
		default:break;
		}
		
		// Unchecking lets the same item be chosen again. check(-1) calls this method again with
		// -1, which hits default and skips this block, so it does not loop.
		if(checkedId>-1)
		{
			group.check(-1);
		}
	}

	@Override
	public void onClick(View v) {
		// Without a login the button opens LoginActivity and sends no request.
		boolean loggedIn = SaveUtil.isLogin(this);/* 判断是否登录 */
		if (!loggedIn) {
			gotoActivity(LoginActivity.class);
		} else {
			/* 调用注销接口 */
			HttpUtils.urlLoginOut(SaveUtil.getUserId(mContext), new AsyncHttpResponseHandler() {
				@Override
				public void onStart()
				{

				}

				@Override
				public void onSuccess(String result)
				{
					Log.e("TAG", "result=" + result);
					/* 解析status */
					String status = HttpUtils.decodeField(result, "status");
					// Only status "1" clears the user and exits, but the server message is shown
					// for any reply.
					if (status != null && !status.equals("")) {
						if (status.equals("1")) {
							/* 将账号密码还原成空 */
							SaveUtil.saveUser(ProfileActivity.this, "", "");
							Intent intent = new Intent(ProfileActivity.this,App.getInstance().getHome());
							startActivity(intent);
							SysApplication.getInstance().exit();
						} 
					}
					/* 解析msg */
					String msg = HttpUtils.decodeMsg(result);
					Toast.makeText(ProfileActivity.this, msg, Toast.LENGTH_SHORT).show();
					// A saved home tag of "3" is reset to "0" after each logout reply.
					String homeTag = SaveUtil.getPreference(ProfileActivity.this, "com.prirevio.saved.tag.home");
					if (StringUtils.equals(homeTag, Integer.toString(3))) {
						SaveUtil.savePreference(ProfileActivity.this, "com.prirevio.saved.tag.home", Integer.toString(0));
					}
				}

				@Override
				public void onFailure(Throwable e, String result)
				{
					Toast.makeText(ProfileActivity.this, getString(R.string.error_network_connect), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFinish()
				{

				}
			});
		}
		// Runs as soon as the request is sent, before any reply, so right after a logout click the
		// label still reflects the old login state.
		setLoginButton(SaveUtil.isLogin(this));
	}

	@Override
	protected void onBackKeyDown()
	{
		// The back key goes through the normal back handling.
		onBackPressed();
	}
}
