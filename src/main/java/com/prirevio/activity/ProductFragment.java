/*
 * Fragment form of the product pager: init requests category 0 data from App. App's
 * notifyData(int) reply builds the pages, with the category 0 recommendation first and the
 * positive product attention entries after it. The other notifyData forms do nothing.
 */
package com.prirevio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.prirevio.core.App;
import com.prirevio.data.BundleVO;
import com.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ProductFragment extends ViewPagerFragment {

	@Override
	protected void init() {
		super.init();

		App.getInstance().requestIData(0);
	}

	@Override
	public void notifyData() {
	}

	@Override
	public void notifyData(Object data) {
	}

	@Override
	public void notifyData(Bundle data) {
	}

	@Override
	public void notifyData(Message msg) {
	}

	@Override
	public void notifyData(int what) {
		List<BundleVO> pages = new ArrayList<BundleVO>();
		pages.add(App.getInstance().getRecommend(0));
		pages.addAll(App.getInstance().getProductAttention().getPositive());
		setData(pages);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The data is requested again, using the two-argument requestIData, only for request code
		// 0 with RESULT_OK; other results just reach the superclass.
		if(requestCode==0 && resultCode==Activity.RESULT_OK){
			LogUtil.trace("<product fragment on activity result>", this);
			App.getInstance().requestIData(0,0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
