/*
 * News tab screen built on ViewPagerActivity. init marks radio tag "1" and asks App for info data
 * of kind 1, and the same request repeats when another screen returns a result. notifyData
 * rebuilds the pager from App's recommend page and positive attention entries. loadDatailData
 * parses the detail feed into listMap for a headline gallery, and onChange keeps the headline
 * title in step with the gallery's position.
 */
package com.prirevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.prirevio.R;
import com.prirevio.adapter.GallayAdapter;
import com.prirevio.core.App;
import com.prirevio.core.IActivity;
import com.prirevio.data.BundleVO;
import com.prirevio.ui.FlingGallery;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;
import com.utils.HttpUtils;
import com.utils.Jsontool;
import com.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoActivity extends ViewPagerActivity implements View.OnTouchListener, Animator.AnimatorListener,FlingGallery.OnChangeListener{
	/**
	 * Headline rows from the detail feed; the gallery adapter and onChange both index into it by
	 * position.
	 */
	public List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();

	/**
	 * Replaced for each detail load and cancelled in onPause, so pending requests for this context
	 * stop when the screen leaves the foreground.
	 */
	AsyncHttpClient client = new AsyncHttpClient();

	private boolean mIsGalleryAnim = false;

	private boolean mIsGalleryHide = false;

	private FlingGallery gallery;

	private ObjectAnimator animator;

	private ViewGroup container;

	private static boolean isCollapsingGallery = false;

	private TextView mGalleryTitle;

	@Override
	public void onRightClick() {
		Intent intent = new Intent(this,SearchActivity.class);
		startActivity(intent);
	}

	@Override
	public void onTitleChange() {
	}

	@Override
	public void onTitleClick() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTag(getString(R.string.host_info));
		setContentView(R.layout.activity_info);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		App.getInstance().requestIData(1);
	}

	@Override
	protected void init() {
		super.init();
        setRadioTag("1");
		mGalleryTitle = (TextView) findViewById(R.id.ui_title);

		App.getInstance().requestIData(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On every resume, the info tab button is checked and selectedRadioGroup runs for it, so
		// the tab bar shows this screen as current.
		RadioButton current = (RadioButton)findViewById(R.id.ui_tab_info);
		current.setChecked(true);
		selectedRadioGroup(current.getId());
		MobclickAgent.onEvent(mContext, "news_index");
	}

	@Override
	public void notifyData(int what) {
		List<BundleVO> pages = new ArrayList<BundleVO>();
		// The page list is rebuilt from scratch each time: the recommend page for kind 1 comes
		// first, then each positive attention entry in order.
		pages.add(App.getInstance().getRecommend(1));
		pages.addAll(App.getInstance().getInfoAttention().getPositive());
		setData(pages);
	}

	private void initGallery() {
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Passing false means requests already running are not interrupted.
		client.cancelRequests(mContext, false);
	}

	private void showGallery(int dis) {
		if (gallery != null) {
			if (animator != null) {
				animator.cancel();
			}
			// Any running slide is cancelled first, so only one animator moves the gallery's
			// layoutY, taking 300 ms to reach dis.
			animator = ObjectAnimator.ofInt(gallery, "layoutY", dis).setDuration(300);
			animator.addListener(this);
			animator.start();
		}

	}

	private void loadDatailData() {
		String url = HttpUtils.getInfoDetail();
		LogUtil.debug(" begin:" + url);
		// The previous client's requests are cancelled before a fresh client with a 4-second
		// timeout replaces it.
		client.cancelRequests(mContext, false);
		client = new AsyncHttpClient();
		client.setTimeout(4000);
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFinish() {

			}

			public IActivity getAppActivity() {
				return InfoActivity.this;
			}

			@Override
			public void onSuccess(String data) {
				LogUtil.debug("end:" + data);
				try {
					JSONObject resultJson = new JSONObject(data);
					int status = resultJson.getInt("status");
					// Only status 1 adds rows and rebuilds the gallery adapter; other statuses and
					// parse errors leave the gallery as it was.
					if (status == 1) {
						listMap.addAll(Jsontool.jsonArray2List(resultJson.getJSONArray("info")));
						GallayAdapter adapter = new GallayAdapter(InfoActivity.this,
								listMap, getAppActivity().getScreenWidth(),
								getResources().getDimension(R.dimen.thumb_info_height), "thumb");
						adapter.setIsFillType(true);
						gallery.setAdapter(adapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {

				getAppActivity().displayAlertDialog(
						InfoActivity.this.getString(R.string.error_network_connect));

			}
		});
	}

	public void changeBg(int position) {
		LinearLayout iconLayout = (LinearLayout) findViewById(R.id.ui_iconlayout);
		// Only the icon at position gets new_icon_g and every other child gets new_icon_w, so a
		// position outside the range leaves all of them on new_icon_w.
		for (int i = 0; i < iconLayout.getChildCount(); i++) {
			if (i == position) {
				iconLayout.getChildAt(i).findViewById(R.id.image)
						.setBackgroundResource(R.drawable.new_icon_g);
			} else {
				iconLayout.getChildAt(i).findViewById(R.id.image)
						.setBackgroundResource(R.drawable.new_icon_w);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		LogUtil.trace(event, this);
		// Touches go to the gallery's own handler; with no gallery, the event is reported
		// unhandled.
		return gallery == null ? false : gallery.onGalleryTouchEvent(event);
	}

	@Override
	public void onAnimationStart(Animator animation) {
		super.onAnimationStart(animation);
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		super.onAnimationEnd(animation);
	}

	@Override
	public void onAnimationCancel(Animator animation) {

	}

	@Override
	public void onAnimationRepeat(Animator animation) {

	}
	@Override
	public void onChange(FlingGallery gallery, int currentPosition, Adapter adapter) {
	   // Expects currentPosition to lie within listMap and each row to have a title.
	   mGalleryTitle.setText(listMap.get(currentPosition).get("title").toString());
	}

}
