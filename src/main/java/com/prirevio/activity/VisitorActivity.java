/*
 * Visitor profile screen whose radio group items act as one-shot menu buttons that open other
 * screens or a cache-clearing dialog, then clear their own check. The login button starts
 * LoginActivity with request code 3; a successful result opens MeActivity. Each resume re-checks
 * the personal tab.
 */
package com.prirevio.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.androidquery.callback.BitmapAjaxCallback;
import com.prirevio.R;
import com.prirevio.core.App;
import com.utils.LogUtil;

public class VisitorActivity extends BaseActivity implements View.OnClickListener {
	private RadioGroup group;
	private Button btn_login;
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_visitor);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-selects the personal tab on each return, including back from screens opened here.
		RadioButton rb = (RadioButton) findViewById(R.id.ui_tab_personal);
		rb.setChecked(true);
		selectedRadioGroup(rb.getId());
	}

	@Override
	protected void init() {
		super.init();
		setRadioTag("3");
		group = (RadioGroup) findViewById(R.id.ui_entry_radio_group);
		group.setOnCheckedChangeListener(this);
		btn_login = (Button)findViewById(R.id.ui_profile_login);
		btn_login.setOnClickListener(this);
	}

	@Override
	public void onRightClick() {
		
	}

	@Override
	public void onTitleChange() {
		
	}

	@Override
	public void onTitleClick() {
		
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		LogUtil.debug(checkedId);
		// Only the entry group is handled here; any other group goes to the base class.
		if (group.getId() == R.id.ui_entry_radio_group) {
			switch (checkedId) {
				case R.id.ui_profile_share:
				gotoActivity(ProfileShareActivity.class, false);
				break;
				case R.id.ui_profile_following_1626:
				gotoActivity(ProfileFollowingActivity.class, false);
				break;
				case R.id.ui_profile_clear_cache:
				final String[] cacheChoices = { "图片缓存", "AR组缓存" };
				// Starts with index 0 selected; tapping an item acts at once, with no confirm
				// step.
				new AlertDialog.Builder(mContext).setTitle("选择清除的内容").setSingleChoiceItems(cacheChoices, 0,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which indexes cacheChoices: 0 clears the image cache, 1 the AR group cache.
							// The toast and dismiss run for either choice.
							switch (which) {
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
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).show();
				
				break;
				case R.id.ui_profile_recommand:
				gotoActivity(RecommandActivity.class, false);
				break;
				case R.id.ui_profile_about:
				gotoActivity(AboutActivity.class, false);
				break;
				case R.id.ui_profile_feedback:
				gotoActivity(FeedbackActivity.class, false);
				break;
				
			}
			// Clearing the check lets the same item fire again; the clear itself calls back with
			// -1, which matches no case and stops here.
			if (checkedId > -1) {
				group.check(-1);
			}
			
		} else {
			super.onCheckedChanged(group, checkedId);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// Code 3 is the request onClick uses for login; a successful login opens
				// MeActivity with type and userId both "0".
				case 3:
				Intent intent = new Intent(this, MeActivity.class);
				intent.putExtra("type", "0");
				intent.putExtra("userId", "0");
				gotoActivity(intent);
				break;
			}
		}
	}

	@Override
	public void onClick(View view) {
		// In this class only btn_login registers this listener, so every click here means login.
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("type","1");
		startActivityForResult(intent, 3);
	}
}
