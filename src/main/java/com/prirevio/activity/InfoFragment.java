/*
 * Fragment form of the news tab. init finds the FlingGallery, routes its touches to the gallery's
 * own handler and loads the headline feed once. onStart asks App for info data of kind 1 each time
 * the fragment starts. notifyData(int) rebuilds the pager pages from App's recommend and positive
 * attention data, while the other notifyData overloads ignore their input.
 */
package com.prirevio.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.prirevio.R;
import com.prirevio.adapter.GallayAdapter;
import com.prirevio.core.App;
import com.prirevio.core.IActivity;
import com.prirevio.data.BundleVO;
import com.prirevio.ui.FlingGallery;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.utils.HttpUtils;
import com.utils.Jsontool;
import com.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoFragment extends ViewPagerFragment implements View.OnTouchListener {
	public List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();

	private FlingGallery gallery;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_info, container, false);
		// Stored in the inherited content field before being returned.
		content = view;
		return view;
	}

	@Override
	protected void init() {
		super.init();
		initGallery();
		loadDatailData();
	}

	@Override
	public void onStart() {
		super.onStart();
		App.getInstance().requestIData(1);
	}

	private void initGallery() {
		// getView() is non-null only after onCreateView has returned, so init must run after that.
		gallery = (FlingGallery) getView().findViewById(R.id.ui_gallery);
		gallery.setOnTouchListener(this);
	}

	private void loadDatailData() {
		String url = HttpUtils.getInfoDetail();
		LogUtil.debug(" begin:" + url);
		AsyncHttpClient client = new AsyncHttpClient();
		// A new client for each load, with an 8-second timeout.
		client.setTimeout(8000);
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFinish() {

			}

			public IActivity getAppActivity() {
				// Expects the host activity to implement IActivity; the cast fails otherwise.
				return (IActivity) getActivity();
			}

			@Override
			public void onSuccess(String data) {
				LogUtil.debug("end:" + data);
				try {
					JSONObject resultJson = new JSONObject(data);
					int status = resultJson.getInt("status");
					if (status == 1) {
						// Each load replaces the headlines.
						listMap.clear();
						listMap.addAll(Jsontool.jsonArray2List(resultJson.getJSONArray("info")));
						// A new adapter is built over the refilled list each time, sized from the
						// activity's screen width and the thumb_info_height dimension.
						gallery.setAdapter(new GallayAdapter(getActivity(), listMap, getAppActivity()
								.getScreenWidth(), getResources().getDimension(R.dimen.thumb_info_height), "thumb"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Nothing is shown once the fragment has left its activity.
				if (getActivity() == null) return;
				getAppActivity().displayAlertDialog(getString(R.string.error_network_connect));
			}
		});
	}

	public void changeBg(int position) {
		// Same highlighting as the activity: only the child at position gets new_icon_g, and the
		// rest get new_icon_w.
		LinearLayout iconLayout = (LinearLayout) getView().findViewById(R.id.ui_iconlayout);
		for (int i = 0; i < iconLayout.getChildCount(); i++) {
			if (i == position) {
				iconLayout.getChildAt(i).findViewById(R.id.image).setBackgroundResource(R.drawable.new_icon_g);
			} else {
				iconLayout.getChildAt(i).findViewById(R.id.image).setBackgroundResource(R.drawable.new_icon_w);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// With no gallery yet, the touch is reported unhandled.
		return gallery == null ? false : gallery.onGalleryTouchEvent(event);
	}

	@Override
	public void notifyData(int what) {
		List<BundleVO> pages = new ArrayList<BundleVO>();
		// The recommend page for kind 1 comes first, followed by each positive attention entry.
		pages.add(App.getInstance().getRecommend(1));
		pages.addAll(App.getInstance().getInfoAttention().getPositive());
		setData(pages);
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
	public void notifyData() {

	}

}
