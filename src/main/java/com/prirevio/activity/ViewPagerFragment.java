/*
 * Base fragment that inflates fragment_product and, once its activity exists, registers with App,
 * wires the add button and builds a tab pager on the child fragment manager. setData replaces the
 * BundleVO list and refreshes adapter and indicator; pages are product or info fragments chosen by
 * the fragment's tag. Registration starts in onActivityCreated and ends in onDestroy, so data can
 * arrive while paused.
 */
package com.prirevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.prirevio.R;
import com.prirevio.core.App;
import com.prirevio.core.IData;
import com.prirevio.data.BundleVO;
import com.drasalio.arplifyshowcase.SysApplication;
import com.utils.LogUtil;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base fragment with the same tab pager, the pager and indicator taken from this fragment's own
 * layout, where the child manager adds the pages.
 */
public abstract class ViewPagerFragment extends SherlockFragment implements IData {
	/**
	 * Expected to hold a List<BundleVO>; null yields zero pages.
	 */
	private Object data = null;
	ArrayList<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	ActionBar actionbar;
	public static final int GET_ALL_POI_COMPLETE = 0;
	public static final int GET_ALL_POI_PROCRESS = 1;
	/**
	 * Empty hook subclasses may override.
	 */
	protected void refresh() {
	}
	View content;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Not attached here; the returned view becomes getView, which init and initBar search.
		content = inflater.inflate(R.layout.fragment_product, container, false);
		return content;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		App.getInstance().registerIData(this);
		// Both lookups need the view from onCreateView, so they run here rather than in onCreate.
		init();
		initBar();
	}

	@Override
	public void setData(Object obj) {
		LogUtil.trace(obj, this);
		data = obj;
		// Requires initBar to have run, since adapter and indicator are created there.
		adapter.notifyDataSetChanged();
		indicator.notifyDataSetChanged();
	}

	@Override
	public Object getData() {
		return data;
	}

	public List<BundleVO> getListData() {
		return (List<BundleVO>) getData();
	}

	private FragmentPagerAdapter adapter;
	private ViewPager pager;
	private TabPageIndicator indicator;

	private void initBar() {
		// The child manager nests the page fragments inside this fragment.
		adapter = new POIPagerIndicatorAdapter(getChildFragmentManager());
		pager = (ViewPager) getView().findViewById(R.id.pager);
		pager.setAdapter(adapter);
		indicator = (TabPageIndicator) getView().findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
			}
		});
	}
	
	protected void init() {
		ImageButton addPOI = (ImageButton) getView().findViewById(R.id.ui_fragment_product_toolbar_addpoi);
		addPOI.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				/* 0:模式为添加产品，1为添加实景点 */
				int mode = 0;
				// getTag here is the tag this fragment was added with; host_product gives mode 0,
				// anything else 1.
				if (getTag().equals(getActivity().getString(R.string.host_product))) {
					// 添加产品
					mode = 0;
				} else {
					mode = 1;
				}
				it.putExtra("bundle.key.data", mode);
				it.setClass(getActivity(), POISettingActivity.class);
				// Routes the result back to this fragment with the mode as request code.
				getActivity().startActivityFromFragment(ViewPagerFragment.this, it, mode);
			}
		});
	}

	/**
	 * Each page fragment is kept under its category's id, and every notifyDataSetChanged moves a
	 * page to its category's index and drops it once its category is gone, so each title shows its
	 * own category's page.
	 */
	class POIPagerIndicatorAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> list = new ArrayList<Fragment>();

		public POIPagerIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			String name = getListData().get(position).getName();
			int id = getListData().get(position).getId();
			LogUtil.trace("<get item>" + position, this);
			if (getTag().equals(getActivity().getString(R.string.host_product))) {
				fragment = ProductPagerFragment.newInstance(name, id + "", "1");
			} else {
				fragment = InfoPagerFragment.newInstance(name, id + "", "1");
			}

			return fragment;
		}

		@Override
		public long getItemId(int position) {
			return getListData().get(position).getId();
		}

		@Override
		public int getItemPosition(Object object) {
			// Matches the page's pid argument to each entry id as a string: ids [7, 3] and pid "3"
			// return 1, pid "9" returns POSITION_NONE.
			String pid = ((Fragment) object).getArguments().getString("com.prirevio.poi.pid");
			for (int i = 0; i < getCount(); i++) {
				if ((getItemId(i) + "").equals(pid)) return i;
			}
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return getListData() == null ? 0 : getListData().size();
		}

		@Override
		public void notifyDataSetChanged() {
			LogUtil.trace("<notifyDataSetChanged>" + getListData(), this);
			super.notifyDataSetChanged();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getListData() == null ? null : getListData().get(position % getListData().size()).getName();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.trace("ondestroy," + getTag(), this);
		// Paired with the registration in onActivityCreated.
		App.getInstance().unregisterIData(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.debug("<sysapplication like>" + SysApplication.like, this);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
