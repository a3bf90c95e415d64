/*
 * Shows search results for one keyword as tabs, one page fragment per entry of categories. init
 * reads the keyword from the launching intent, starts a request for per-category totals, and binds
 * a pager and tab indicator to an adapter that builds the page fragments. When the totals arrive,
 * each tab title gets its count appended and the tabs redraw. On failure the user is offered a
 * retry that repeats the request. The left and back actions cancel pending requests and clear
 * adapter, which the response handler checks before editing titles.
 */
package com.prirevio.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.prirevio.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.utils.HttpUtils;
import com.utils.LogUtil;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the results for one keyword as three tabs. titles and categories are index-aligned: entry i
 * of each describes the same tab.
 */
public class SearchResultActivity extends BaseFragmentActivity {

	/**
	 * Keep these two arrays the same length and order. getItem maps a position to a category, and
	 * the totals loop writes titles[i] from categories[i].
	 */
	private String[] titles = { "单品", "资讯", "用户" };
	private String[] categories = { "goods", "news", "user" };
	private ViewPager pager;
	private TabPageIndicator indicator;
	private FragmentStatePagerAdapter adapter;
	private String keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);

	}

	/**
	 * The request is only started here; its handler skips all title work while adapter is null.
	 */
	protected void init() {
		super.init();
		client = null;
		keyword = getIntent().getStringExtra("bundle.key.data");
		loadSearchResultTotalData();
		adapter = new IndicatorAdapter(getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
	}

	AsyncHttpClient client;

	private void loadSearchResultTotalData() {
		client = new AsyncHttpClient();
		LogUtil.trace(
				"<get totol start>" + HttpUtils.urlOfSearchAllType(keyword),
				this);
		displayProgressDialog(true);
		client.get(mContext, HttpUtils.urlOfSearchAllType(keyword),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						displayProgressDialog(false);
						LogUtil.trace("get total success:" + response, this);
						Object info;
						if (adapter != null) {
							try {
								info = new JSONObject(response).opt("info");
								if (info != null && info instanceof JSONObject) {
									JSONObject jsInfo = (JSONObject) info;
									String title;
									// For each tab, reads category + "_totle" from info and adds
									// it in parentheses: with goods_totle "12", titles[0] becomes
									// its old text followed by "(12)". A missing key throws and is
									// caught below; titles already changed stay changed, but the
									// tabs are not redrawn.
									for (int i = 0; i < getTitles().length; i++) {
										title = getTitles()[i];
										String category = getCategories()[i];
										StringBuilder sb = new StringBuilder(title);
										sb.append("(")
												.append(jsInfo.getString(category
														+ "_totle")).append(")");
										getTitles()[i] = sb.toString();
									}
									// The adapter rebuilds the pages and the indicator redraws the
									// labels from getPageTitle.
									adapter.notifyDataSetChanged();
									indicator.notifyDataSetChanged();
								} else if (info != null
										&& info instanceof JSONArray) {
									displayAlertDialog("数据出错");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String message) {
						LogUtil.trace("get total failure:" + message, this);
						displayProgressDialog(false);
						// The listener passed here restarts the totals request when clicked.
						displayAlertDialog(
								mContext.getString(R.string.error_network_connect)
										+ ",重试?", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										loadSearchResultTotalData();
									}
								});
						super.onFailure(error, message);
					}
				});
	}

	public String[] getTitles() {
		return titles;
	}

	public String[] getCategories() {
		return categories;
	}

	class IndicatorAdapter extends FragmentStatePagerAdapter {

		private ArrayList<Fragment> list = new ArrayList<Fragment>();

		public IndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// position indexes categories directly, and each category name picks the fragment
			// subclass. That subclass receives the name and the keyword.
			String name = getCategories()[position];

			Class<? extends SearchResultFragment> cls = null;
			if ("goods".equals(name)) {
				cls = SearchResultProductFragment.class;
			} else if ("news".equals(name)) {
				cls = SearchResultInfoFragment.class;
			} else if ("user".equals(name)) {
				cls = SearchResultUserFragment.class;
			}
			return SearchResultFragment.newInstance(cls, name, keyword);
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return getTitles().length;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop every page on notifyDataSetChanged, so each tab
			// fragment is created again through getItem.
			return POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getTitles()[position % getTitles().length];
		}
	}

	@Override
	protected void onBackKeyDown() {
		// Back goes through the same cleanup as the left action.
		onLeftClick();
	}

	@Override
	public void onLeftClick() {
		super.onLeftClick();
		// Cancels requests tied to mContext, interrupting running ones, then clears adapter so a
		// late totals response changes nothing.
		if (client != null) {
			client.cancelRequests(mContext, true);
			client = null;
		}
		adapter = null;
	}

	@Override
	public void onRightClick() {
	}

	@Override
	public void onTitleChange() {
	}

	@Override
	public void onTitleClick() {
	}

}
