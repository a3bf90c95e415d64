/*
 * Base page fragment for one search category: it owns a pull-to-refresh list over the row maps in
 * mList, requests result pages for the keyword and category, and fills mList from each response.
 * Subclasses override init, call the base first so the list view exists, then attach an adapter
 * over mList with setAdapter. Pulling down reloads page 1 and replaces rows; pulling up asks for
 * the next page and appends. One shared response handler reads mIsLoadMore and currentPage when a
 * reply arrives.
 */
package com.prirevio.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.prirevio.R;
import com.prirevio.core.App;
import com.prirevio.ui.CommonListView;
import com.prirevio.ui.CommonPageListViewListener;
import com.prirevio.ui.PageListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.utils.HttpUtils;
import com.utils.Jsontool;
import com.utils.LogUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResultFragment extends Fragment {

	ListViewListener listener;
	PullToRefreshListView ptrListView;
	CommonListView orgListView = null;
	BaseAdapter mAdapter;

	/**
	 * Shared with the subclass adapters; responses change it in place and notify mAdapter, so it
	 * stays the same instance.
	 */
	ArrayList<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	protected boolean mIsLoadMore = false;

	/**
	 * Page sent with each request, starting from 1. Pull up raises it first and lowers it again if
	 * that page fails or comes back empty.
	 */
	protected int currentPage = 1;
	/**
	 * Category name, set by newInstance and kept across state saves under bundle.key.state.
	 */
	String mContent = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey("bundle.key.state")) {
			mContent = savedInstanceState.getString("bundle.key.state");
		}
	}

	/**
	 * Builds cls through its no-argument constructor, so each subclass needs one. The arguments
	 * bundle carries the keyword, read later by getKeyword, and the category as text.
	 */
	public static SearchResultFragment newInstance(
			Class<? extends SearchResultFragment> cls, String content,
			String keyword) {
		SearchResultFragment result = null;
		try {
			result = cls.newInstance();
			LogUtil.trace(result, App.getInstance());
		} catch (java.lang.InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		result.mContent = content;
		Bundle b = new Bundle();
		b.putString("bundle.key.data", keyword);
		b.putString("bundle.key.state", String.valueOf(content));
		result.setArguments(b);
		return result;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("bundle.key.state", mContent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_info_list, container,
				false);
		// Drops the list view and rows kept from an earlier view, so init builds a new list inside
		// this layout, starting again from page 1.
		clearAll();

		return view;

	}

	/**
	 * Tears down any list views, empties mList in place, and sets paging back to page 1 in replace
	 * mode.
	 */
	public void clearAll() {
		mAdapter = null;
		if (orgListView != null) {
			orgListView.destroy();
			orgListView = null;
		}
		if (ptrListView != null) {
			ptrListView.setOnPullEventListener(null);
			ptrListView.removeAllViews();
			ptrListView = null;
		}
		if (mList != null) {
			mList.clear();
		}
		mIsLoadMore = false;
		currentPage = 1;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	/**
	 * Needs getView(), so it runs from onActivityCreated, after onCreateView. The pull-to-refresh
	 * list is inflated once, answers pulls from both ends, and is added to ui_container before the
	 * first request goes out.
	 */
	void init() {
		LinearLayout ll = (LinearLayout) getView().findViewById(
				R.id.ui_container);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		llp.weight = 1;

		if (ptrListView == null) {
			ptrListView = (PullToRefreshListView) LayoutInflater.from(
					getActivity()).inflate(
					R.layout.layout_listview_in_viewpager, ll, false);

			ptrListView.setMode(PullToRefreshBase.Mode.BOTH);
			ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase refreshView) {
					LogUtil.trace("pull down");
					mIsLoadMore = false;
					currentPage = 1;
					refresh(mIsLoadMore);

				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase refreshView) {
					LogUtil.trace("pull up");
					mIsLoadMore = true;
					currentPage++;
					refresh(mIsLoadMore);
				}
			});
		} else {
			((ViewGroup) ptrListView.getParent()).removeView(ptrListView);
		}
		ll.addView(ptrListView, llp);
		refresh(mIsLoadMore);
	}

	public void refresh() {
		refresh(false);
	}

	public void refresh(boolean isLoadMore) {
		// No request is made once the fragment is detached or its activity is closing.
		if(getActivity()==null || getActivity().isFinishing()){
			return;
		}
		String baseUrl = App.getInstance().getResources()
				.getString(R.string.search_url);
		// search_url is a format string filled, in order, with the page number, the category and
		// the URL-encoded keyword. Page 2 of news passes 2, "news" and the encoded text.
		doRequest(baseUrl, currentPage,getContent(), URLEncoder.encode(getKeyword()));
	}

	private void doRequest(String urlFormat, Object ...params ) {
		// Each request gets a new client but shares the single handler below; "&" plus the default
		// query suffix follows the formatted URL.
		AsyncHttpClient client = new AsyncHttpClient();
		String url = String.format(urlFormat, params);
		url += "&"+HttpUtils.getDefaultFix();
		LogUtil.trace("<page url>" + url, this);
		client.get(url, asyncHttpResponseHandler);
	}

	private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(String result) {
			
			JSONArray dataJson = null;
			JSONObject object;
			try {
				// Line breaks become spaces before parsing. Rows are taken only when status equals
				// "1"; any parse error is printed and leaves dataJson null.
				object = new JSONObject(result.replaceAll("\r|\n", " "));
				if (object.optString(RESULT_CODE, "").equals(SUCCESS_CODE)) {
					Object infoData = object.get(LIST);
					// the list is either wrapped in an object or given directly
					if (infoData instanceof JSONObject) {
						dataJson = ((JSONObject) infoData)
								.getJSONArray("list");
					} else {
						dataJson = object.getJSONArray(LIST);
					}
					if (!dataJson.isNull(0)) {
						dataJson.length();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			LogUtil.trace("<data result start>" + mList.size());
			// Rows count only if the array is non-empty and its first entry is not JSON null.
			// Load-more appends to mList and a refresh replaces its contents. A refresh that
			// brings no rows leaves the old ones shown.
			if (dataJson != null && !(dataJson.isNull(0)) && dataJson.length() > 0) {
				try {
					if (mIsLoadMore) {
						mList.addAll(Jsontool.jsonArray2List(dataJson));
					} else {
						mList.clear();
						mList.addAll(Jsontool.jsonArray2List(dataJson));
					}
					LogUtil.trace("<data result>" + mList.size());
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (mIsLoadMore) {
				// A pull up that brought no rows asks for the same page again next time.
				currentPage--;
			}
			ptrListView.onRefreshComplete();
		}

		@Override
		public void onFailure(Throwable e, String result) {
			// A failed pull up gives back the page number it took, so the next pull asks for that
			// page again.
			if (mIsLoadMore) {
				currentPage--;
			}
			ptrListView.onRefreshComplete();
		}

		@Override
		public void onFinish() {
			ptrListView.onRefreshComplete();
		}
	};

	public void setAdapter(BaseAdapter adapter) {
		mAdapter = adapter;
		LogUtil.trace("<set adapter>" + adapter, this);
		ptrListView.setAdapter(mAdapter);
	}

	public BaseAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * Keeps mList in step with list events: clearData empties it, and a failed first-page load
	 * empties it and shows an empty tip.
	 */
	class ListViewListener extends CommonPageListViewListener {

		public ListViewListener(PageListView listView,
				List<Map<String, Object>> list, BaseAdapter baseAdapter) {
			super(listView, list, baseAdapter);
		}

		@Override
		public void clearData() {
			mList.clear();

		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}

		@Override
		public void error(AdapterView<?> parent, String url, String errorInfo,
				boolean loadMore) {
			if (!loadMore) {
				mList.clear();
				mListView.setEmptyTip("no data");
			}
		}

		@Override
		public void requestSuccessXML(AdapterView<?> parent, String result,
				boolean loadMore, int start, int total) {
		}

		@Override
		public void scrollToTop(boolean atTop) {
		}

		@Override
		public void modifyScrollPosition(int scrollState) {
		}

	}

	/**
	 * A response is used only when its status field equals this code.
	 */
	private static final String SUCCESS_CODE = "1";
	private static final String RESULT_CODE = "status";

	private static final String LIST = "info";
	private static final String TOTAL_SIZE = "tatoalPages";
	private static final String DESC = "desc";

	public String getContent() {
		return mContent;
	}

	public String getKeyword() {
		return getArguments().getString("bundle.key.data");

	}

}
