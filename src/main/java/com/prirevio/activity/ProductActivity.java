/*
 * Product tab of the pager activity; its pages are a recommendation page followed by the user's
 * positive product attention entries. Category 0 data is requested from App in init and again
 * after any activity result. App's notifyData(int) reply then rebuilds the pages, and the right
 * button opens SearchActivity.
 */
package com.prirevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;

import com.prirevio.R;
import com.prirevio.core.App;
import com.prirevio.data.BundleVO;
import com.parse.ParseAnalytics;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ProductActivity extends ViewPagerActivity {

	@Override
	public void onRightClick() {
		Intent intent = new Intent(this, SearchActivity.class);
		this.startActivity(intent);
	}

	@Override
	public void onTitleClick() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ParseAnalytics.trackAppOpened(getIntent());
		this.setTag(this.getString(R.string.host_product));

		this.setContentView(R.layout.activity_product);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Re-requests the data whatever the request and result codes are.
		App.getInstance().requestIData(0);
	}

	@Override
	protected void init() {
		super.init();
		this.setRadioTag("0");
		App.getInstance().requestIData(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-checks the product tab on every resume so the tab bar matches this screen.
		RadioButton current = (RadioButton) findViewById(R.id.ui_tab_product);
		current.setChecked(true);
		this.selectedRadioGroup(current.getId());

		MobclickAgent.onEvent(mContext, "goods_index");
	}

	@Override
	public void notifyData(int what) {
		// The notified number is ignored; page 0 is always the recommendation for category 0,
		// followed by the positive entries in their order.
		List<BundleVO> pages = new ArrayList<BundleVO>();
		pages.add(App.getInstance().getRecommend(0));
		pages.addAll(App.getInstance().getProductAttention().getPositive());
		setData(pages);
	}

	@Override
	public void onTitleChange() {
		
	}

}
