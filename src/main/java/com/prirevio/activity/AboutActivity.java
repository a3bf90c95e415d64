/*
 * Shows the about screen with its title and the version name from App.getVersion. If the version
 * cannot be read, the text is 版本 followed by nothing.
 */
package com.prirevio.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.prirevio.R;
import com.prirevio.core.App;

/**
 * 关于: 程序名和版本.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}

	@Override
	protected void init() {
		super.init();
		setTopbarTitle("关于");
		((TextView) findViewById(R.id.ui_about_version)).setText("版本 " + App.getInstance().getVersion());
	}
}
