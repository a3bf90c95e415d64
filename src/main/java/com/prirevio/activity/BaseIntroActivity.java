/*
 * Shows the intro page once. Tapping it stores the first-run flag as false, which App.onCreate
 * then leaves as it is, and replaces this screen with the home screen from App.getHome.
 */
package com.prirevio.activity;

import android.os.Bundle;
import android.view.View;

import com.prirevio.R;
import com.prirevio.core.App;
import com.utils.SaveUtil;

/**
 * 首次运行的介绍页, 点击进入首页, 之后不再显示.
 */
public class BaseIntroActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);
	}

	@Override
	protected void init() {
		super.init();
		findViewById(R.id.ui_intro_page).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SaveUtil.savePreferenceBoolean(mContext, "com.prirevio.saved.firstrun", false);
				gotoActivity(App.getInstance().getHome(), true);
			}
		});
	}
}
