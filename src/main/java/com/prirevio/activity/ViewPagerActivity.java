/*
 * Shows a tab pager whose pages come from a list of BundleVO stored as this activity's data,
 * replaced through setData while the activity is registered with App between onResume and onPause.
 * The pager adapter builds a product or info page fragment per entry, chosen by comparing getTag
 * with the host_product string. dispatchTouchEvent watches vertical drags to slide the top bar out
 * or back with a 300 ms animation, and the animation callbacks set the bar's visibility and resize
 * the pager to the screen height left over. A toolbar button opens POISettingActivity in mode 0 or
 * 1.
 */
package com.prirevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.prirevio.R;
import com.prirevio.core.App;
import com.prirevio.core.IData;
import com.prirevio.data.BundleVO;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.utils.LogUtil;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ViewPagerActivity extends BaseFragmentActivity implements IData, Animator.AnimatorListener {
	/**
	 * When non-null, overrides the intent's tag extra in getTag.
	 */
	private String tag = null;
	/**
	 * Expected to hold a List<BundleVO>; null yields zero pages.
	 */
	private Object data = null;
	private FragmentStatePagerAdapter adapter;
	private ViewPager pager;
	private TabPageIndicator indicator;
	private ObjectAnimator animator;
	ArrayList<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();

	@Override
	public Object getData() {
		return data;
	}

	public List<BundleVO> getListData() {
		return (List<BundleVO>) getData();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Registration with App lasts only while resumed, since onPause removes it.
		App.getInstance().registerIData(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		App.getInstance().unregisterIData(this);
	}

	public String getTag() {
		Intent intent = this.getIntent();
		// If neither setTag nor the intent supplied a tag this returns null, so callers that call
		// equals on the result need one of the two.
		return tag == null ? intent.getStringExtra("com.prirevio.bundle.tag") : tag;
	}

	public void setTag(String v) {
		tag = v;
	}

	public TabPageIndicator getIndicator() {
		return indicator;
	}

	private float startY = 0;
	private float lastY = -1;
	private float lastX = -1;
	private float distanceY = -1;
	/**
	 * Blocks gesture handling while the bar animates; onAnimationEnd clears it.
	 */
	private boolean mIsAnim = false;

	@Override
	public void onRightClick() {

	}

	/**
	 * True once a hide has started; flipped when the animation starts, not when it ends.
	 */
	private boolean mIsTitleHide = false;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children get every event first; gesture detection only observes afterwards.
		super.dispatchTouchEvent(ev);
		// While an animation runs, moves are ignored, so one drag toggles the bar at most once.
		if (!mIsAnim) {
			int action = ev.getAction();
			float y, x;
			x = ev.getX();
			y = ev.getY();
			Boolean isFingerMovingDown;
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					lastY = y;
					break;
				case MotionEvent.ACTION_MOVE:
					// isFingerMovingDown is true when y grows, i.e. the finger travels down the screen.
					// Example: lastY 200, y 190 gives disY 10 > 8 and isFingerMovingDown false, so a
					// visible bar hides.
					float disY = Math.abs(y - lastY);
					float disX = Math.abs(x - lastX);
					isFingerMovingDown = (y > lastY);
					lastY = y;
					lastX = x;
					// lastY is updated on each move, so the 8 px threshold applies per event: a
					// slow drag of 5 px per event never toggles the bar.
					if (disY > 8 && !mIsTitleHide && !isFingerMovingDown) {
						// 隐藏
						showTopbar(-getTopbarHeight());
					} else if (disY > 8 && mIsTitleHide && isFingerMovingDown) {
						// 显示
						showTopbar(0);
					} else {
						break;
					}
					// Flipped before the animation finishes, so onAnimationEnd already sees the
					// new state.
					mIsTitleHide = !mIsTitleHide;
					mIsAnim = true;
					break;
				default:
					break;
			}
		}
		return false;
	}

	/**
	 * dis is the target layoutY: minus the bar height slides it above view, 0 brings it back.
	 */
	private void showTopbar(int dis) {
		if (getTopbar() != null) {
			if (animator != null) {
				// Stops a running slide so only one animator drives the bar.
				animator.cancel();
			}
			LogUtil.trace("<show topbar>" + mIsTitleHide, this);
			animator = ObjectAnimator.ofInt(getTopbar(), "layoutY", dis).setDuration(300);
			// This activity receives the start and end callbacks that show, hide and resize.
			animator.addListener(this);
			animator.start();
		}
	}

	@Override
	public void onTitleClick() {
	}

	@Override
	public void onTitleChange() {

	}

	@Override
	protected void init() {
		super.init();
		// Both pager screens open the search from the right button.
		setRightButton(R.drawable.skin_search);
		initBar();
	}

	private void initBar() {
		ImageButton addPOI = (ImageButton) findViewById(R.id.ui_fragment_product_toolbar_addpoi);
		addPOI.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				/* 0:模式为添加产品，1为添加实景点 */
				int mode = 0;
				// The product tag gives mode 0, any other tag mode 1.
				if (getTag().equals(getString(R.string.host_product))) {
					// 添加产品
					mode = 0;
				} else {
					mode = 1;
				}
				it.putExtra("bundle.key.data", mode);
				it.setClass(ViewPagerActivity.this, POISettingActivity.class);
				// The mode is both the extra and the request code, so results return with code 0
				// or 1.
				startActivityForResult(it, mode);
			}
		});
		adapter = new POIPagerIndicatorAdapter(getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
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

	@Override
	public void setData(Object obj) {
		LogUtil.trace(obj, this);
		data = obj;
		// Requires initBar to have run, since adapter and indicator are created there.
		adapter.notifyDataSetChanged();
		indicator.notifyDataSetChanged();
		// Passing true (bar hidden) leaves the bar height out of the offset, so the pager grows.
		updatePageHeight(mIsTitleHide);
	}

	class POIPagerIndicatorAdapter extends FragmentStatePagerAdapter {
		private ArrayList<Fragment> list = new ArrayList<Fragment>();

		public POIPagerIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// Each page gets a fresh fragment built from its entry's name and its id as a string.
			String name = getListData().get(position).getName();
			int id = getListData().get(position).getId();
			LogUtil.trace("<get item>" + position, this);
			if (getTag().equals(getString(R.string.host_product))) {
				fragment = ProductPagerFragment.newInstance(name, id + "", "1");
			} else {
				fragment = InfoPagerFragment.newInstance(name, id + "", "1");
			}

			return fragment;
		}

		@Override
		public int getCount() {
			return getListData() == null ? 0 : getListData().size();
		}

		@Override
		public int getItemPosition(Object object) {
			// Every page counts as removed on notifyDataSetChanged, so the state adapter rebuilds
			// all pages from the new list.
			return POSITION_NONE;
		}

		@Override
		public void notifyDataSetChanged() {
			LogUtil.trace("<notifyDataSetChanged>" + getListData(), this);
			super.notifyDataSetChanged();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// For positions within the list the modulo returns the position unchanged; size 3 and
			// position 4 give entry 1.
			return getListData() == null ? null : getListData().get(position % getListData().size()).getName();
		}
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
	}

	@Override
	public void onAnimationCancel(Animator arg0) {
	}

	@Override
	public void onAnimationEnd(Animator arg0) {
		if (mIsTitleHide) {
			// GONE only after the slide completes, so the bar stays drawn while moving out.
			getTopbar().setVisibility(View.GONE);
			LogUtil.trace("<animation end istitlehide and mIsTitleHide == true>" + mIsTitleHide, this);
		}
		updatePageHeight(mIsTitleHide);
		mIsAnim = false;
	}

	@Override
	public void onAnimationRepeat(Animator arg0) {
	}

	@Override
	public void onAnimationStart(Animator arg0) {
		// A bar left GONE by a hide must be visible again before it can slide back in.
		getTopbar().setVisibility(View.VISIBLE);
	}

	public int getTitleBarHeight() {
		// The content view's top within the window, i.e. the space above the content area.
		int contentTop = this.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
		return contentTop;
	}

	public void updatePageHeight(boolean show) {
		int infoOffset = (int) mContext.getResources().getDimension(R.dimen.h7);
		int offset = 0;
		if (!show) {
			// Example: bar 100, foot 80, status bar 50, h7 20: shown gives 210, hidden 110, so on
			// a 1280 px screen the pager is 1070 or 1170 tall.
			offset = getTopbarHeight() + getFootHeight() + App.getStatusBarHeight() - infoOffset;
		} else {
			offset = getFootHeight() + App.getStatusBarHeight() - infoOffset;
		}
		LogUtil.trace("<offset height>" + offset + "<statusbar height>" + App.getStatusBarHeight() + ",<v_infoOffset>"
			+ infoOffset, this);
		// Before initBar the pager is null and the resize is skipped; its parent must use
		// LinearLayout params for the cast.
		if (pager != null) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) pager.getLayoutParams();
			lp.height = getScreenHeight() - offset;
			pager.setLayoutParams(lp);
		}
	}
}
