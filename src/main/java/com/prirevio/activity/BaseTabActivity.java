/*
 * Hosts four tab fragments in a FragmentTabHost and drives them from the bottom radio group rather
 * than the host's own indicators. Checking a button switches to the tab at that button's index. On
 * start, the button at currentModel is checked, which triggers the same switch.
 */
package com.prirevio.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.prirevio.R;

/**
 * 底部 RadioGroup 切换的四个 fragment 标签页: 单品, 资讯, 晒物, 我的; 打开时显示 currentModel 页.
 */
public abstract class BaseTabActivity extends BaseFragmentActivity {
	protected FragmentTabHost mTabHost;
	/**
	 * An index into both the radio group's children and the tab order, where 0 is the first tab.
	 * It takes effect only if set before onCreate reaches setContentView, since init reads it
	 * there.
	 */
	protected int currentModel = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_index);
	}

	@Override
	protected void init() {
		super.init();
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		addTab(R.string.host_product, ProductFragment.class);
		addTab(R.string.host_info, InfoFragment.class);
		addTab(R.string.host_showoff, ShowoffFragment.class);
		addTab(R.string.host_personal, PersonalFragment.class);
		// 选中底部按钮, onCheckedChanged 随之切换标签页
		RadioGroup foot = (RadioGroup) findViewById(R.id.ui_foot);
		((RadioButton) foot.getChildAt(currentModel)).setChecked(true);
	}

	private void addTab(int tagRes, Class<?> fragment) {
		String tag = getString(tagRes);
		mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(tag), fragment, null);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// This relies on button order matching tab order. For example, checking the third child
		// selects tab 2, the showoff fragment. It replaces the base navigation, so no activity is
		// started.
		mTabHost.setCurrentTab(group.indexOfChild(group.findViewById(checkedId)));
	}
}
