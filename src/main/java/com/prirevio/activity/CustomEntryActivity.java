/*
 * Lets the user pick which screen opens first. The radio buttons carry tags 0, 1 and 3, and the
 * checked tag is saved under the home key that App.getHome reads.
 */
package com.prirevio.activity;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.prirevio.R;
import com.utils.SaveUtil;

/**
 * 自定义启动首页: 单品 "0", 资讯 "1", 我的 "3", 存为 "com.prirevio.saved.tag.home" (App.getHome 读取).
 */
public class CustomEntryActivity extends BaseActivity {
	private static final String KEY_HOME = "com.prirevio.saved.tag.home";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_entry);
	}

	@Override
	protected void init() {
		super.init();
		setTopbarTitle("自定义首页");
		RadioGroup group = (RadioGroup) findViewById(R.id.ui_custom_entry_group);
		String home = SaveUtil.getPreference(this, KEY_HOME);
		// 未保存或其他值时首页是单品
		((RadioButton) group.findViewWithTag(home.equals("1") || home.equals("3") ? home : "0")).setChecked(true);
		// The listener is attached only after the saved choice is checked, so restoring the
		// selection neither saves again nor shows the toast.
		group.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Saves the tapped button's tag as text, so the button's tag must match one of the values
		// App.getHome checks.
		SaveUtil.savePreference(this, KEY_HOME, group.findViewById(checkedId).getTag().toString());
		Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
	}
}
