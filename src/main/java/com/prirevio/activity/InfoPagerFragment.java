/*
 * Shows one tab's paged list of entries fetched from a server, inside a pull-to-refresh list view.
 * newInstance stores the tab's id, type and label. onActivityCreated builds the list view, or
 * reattaches the existing one, and fires the first request. A pull down resets to page 1 and
 * replaces the rows of the shared mList. A pull up advances currentPage and appends, and the
 * single response handler steps that page back when a load-more request fails or returns nothing.
 * The handler reads mIsLoadMore and currentPage when the response arrives, so both fields are
 * shared state between the pull callbacks and the network callbacks.
 */
package com.prirevio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.prirevio.R;
import com.prirevio.adapter.InfoListAdapter;
import com.prirevio.core.App;
import com.prirevio.core.IActivity;
import com.prirevio.core.IFragment;
import com.prirevio.ui.CommonListView;
import com.prirevio.ui.CommonPageListViewListener;
import com.prirevio.ui.PageListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.utils.HttpUtils;
import com.utils.Jsontool;
import com.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InfoPagerFragment extends Fragment implements IFragment{
	/**
	 * Key of the response field whose value must equal SUCCESS_CODE before any rows are used.
	 */
	private static final String RESULT_CODE = "status";
	private static final String TOTAL_SIZE = "tatoalPages";
	private static final String SUCCESS_CODE = "1";

	/**
	 * Key under which rows arrive, either directly as an array or as an object that holds a "list"
	 * array.
	 */
	private static final String LIST = "info";
	private static final String DESC = "desc";

	PullToRefreshListView ptrListView;

	CommonListView orgListView = null;
	InfoListAdapter mAdapter;
	/**
	 * Rows shown by the adapter; the same instance is handed to InfoListAdapter, so it is cleared
	 * and refilled in place and never replaced.
	 */
	ArrayList<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	/**
	 * 是否加载中，标志
	 */
	protected boolean mIsLoadMore = false;
	/**
	 * 当前分类的页面
	 */
	protected int currentPage = 1;
	/**
	 * 标签信息，包括Title和TabSpec的tag
	 */
	String mContent = "";

	/**
	 * pTabId is later sent as the category id of every request, and content is kept both in
	 * mContent and in the arguments; the "" + concatenation turns a null into the text "null".
	 */
	public static InfoPagerFragment newInstance(String content, String pTabId,String type) {
		InfoPagerFragment fragment = new InfoPagerFragment();
		fragment.mContent = content;
		Bundle bundle = new Bundle();
		bundle.putString("com.prirevio.poi.type", type);
		bundle.putString("com.prirevio.poi.pid", "" + pTabId);
		bundle.putString("com.prirevio.poi.state", "" + content);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the label after recreation, read from the key that onSaveInstanceState writes.
		if (savedInstanceState != null && savedInstanceState.containsKey("com.prirevio.poi.state")) {
			mContent = savedInstanceState.getString("com.prirevio.poi.state");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("com.prirevio.poi.state", mContent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_info_list, container, false);
		// 绑定分类名称
		view.setTag(mContent);
		// Resets list view, adapter, rows and paging, so init builds them again for the freshly
		// inflated view.
		clearAll();
		return view;
	}
	
	/**clear all data*/
	public void clearAll() {
		// With the adapter and list view dropped, init takes its creation branch and binds a new
		// adapter to mList.
		mAdapter = null;
		if (orgListView != null) {
			orgListView.destroy();
			orgListView = null;
		}
		if(ptrListView != null){
			ptrListView.setOnPullEventListener(null);
			ptrListView.removeAllViews();
			ptrListView = null;
		}
		// mList is emptied, not replaced, so adapters built on it keep sharing the same instance.
		if(mList != null){
			mList.clear();
		}
		mIsLoadMore = false;
		currentPage = 1;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init needs getView(), which exists only after onCreateView, so it runs here and not in
		// onCreate.
		init();
	}

	/**
	 * initialize the components.
	 */
	private void init() {
		LinearLayout listContainer = (LinearLayout) getView().findViewById(R.id.ui_container);
		LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Weight 1 lets the list take the container's remaining height.
		listParams.weight = 1.f;
		// The list view is created once; on later calls it is first detached from its old parent,
		// because addView below requires a view with no parent.
		if (ptrListView == null) {
			// add the user list.
			ptrListView = (PullToRefreshListView) LayoutInflater.from(getActivity()).inflate(R.layout.layout_listview_in_viewpager, listContainer, false);
			mAdapter = new InfoListAdapter(getActivity(), mList);
			ptrListView.setAdapter(mAdapter);
			// BOTH enables pulling down to reload page 1 and pulling up to load the next page.
			ptrListView.setMode(PullToRefreshBase.Mode.BOTH);
			ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase refreshView) {
					LogUtil.trace("pull down");
					mIsLoadMore = false;
					currentPage= 1;
					refresh(mIsLoadMore);
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase refreshView) {
					LogUtil.trace("pull up");
					mIsLoadMore = true;
					// The page is advanced before the request and stepped back if that request
					// fails or returns no rows.
					currentPage++;
					refresh(mIsLoadMore);
				}

			});
		}else{
			// remove from the last one
			((ViewGroup) ptrListView.getParent()).removeView(ptrListView);
		}
		listContainer.addView(ptrListView, listParams);
		// to refresh the whole list, first time loaded
		refresh(mIsLoadMore);
	}

	/**
	 * refresh the list
	 */
	public void refresh(){
		refresh(false);
	}
	
	/**
	 * The flag argument is not read here; which page is requested comes from currentPage, and
	 * whether rows are appended is decided by mIsLoadMore in the handler.
	 */
	public void refresh(boolean isLoadMore){
		// Stops once the fragment has no activity or it is closing, since the analytics event
		// needs a live activity.
		if(getActivity() == null || getActivity().isFinishing()) return;
		// info_url is a format string; doRequest fills its placeholders in order with currentPage,
		// "zixun_list" and the category id, for example 2, "zixun_list", "7".
		String baseUrl = App.getInstance().getResources().getString(R.string.info_url);
		String cid = getArguments().getString("com.prirevio.poi.pid");
		LogUtil.trace("<info pager fragment cid>" + (cid), this);
		//umeng
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("cat_id", cid);
		MobclickAgent.onEvent(getActivity(), "news_index_cat", map);
		doRequest(baseUrl, currentPage, "zixun_list", cid);
	}
	
	/**
	 * One handler serves every request of this fragment; its callbacks run after the response and
	 * read the paging fields as they are at that moment.
	 */
	private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler(){
		
		@Override
		public void onStart() {
		};
		
		@Override
		public void onSuccess(String result) {
			JSONArray dataJson = null;
			try{
				// Carriage returns and newlines are replaced by spaces before the text is parsed.
				JSONObject obj = new JSONObject(result.replaceAll("\r|\n", " "));
				// Only status "1" yields rows; any other status leaves dataJson null.
				if(obj.optString(RESULT_CODE, "").equals(SUCCESS_CODE)){
					Object info = obj.get(LIST);
					// Accepts {"info":{"list":[...]}} as well as {"info":[...]}.
					if(info instanceof JSONObject){
						dataJson = ((JSONObject) info).getJSONArray("list");
					}else{
						dataJson = obj.getJSONArray(LIST);
					}
					if(!dataJson.isNull(0)) {
						dataJson.length();
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}

			// A failed status, a parse error, an empty array or a JSON null first element all
			// return before the list is touched, a pull up stepping its page back.
			LogUtil.trace("<data result start>" + mList.size());
			//handler the exception and result data from server. 
			if(dataJson == null || dataJson.isNull(0) || dataJson.length() <= 0) {
				// For example, a pull up from page 2 asks for page 3; if it returns [],
				// currentPage falls back to 2, so the next pull up asks for page 3 again.
				if(mIsLoadMore) currentPage--;
				return;
			}
			try {
				// Load more appends after the existing rows; a refresh clears them first, so page
				// 1 replaces the whole list.
				if(mIsLoadMore) {
					//load more data to add the list adapter
					mList.addAll(Jsontool.jsonArray2List(dataJson));
				} else {
					mList.clear();
					// create list
					mList.addAll(Jsontool.jsonArray2List(dataJson));
				}
				LogUtil.trace("<data result>" + mList.size());
				if(mAdapter != null) mAdapter.notifyDataSetChanged();
				// The pull indicator is also ended in onFinish, which covers the early returns
				// above.
				ptrListView.onRefreshComplete();
				
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
		
		@Override
		public void onFailure(Throwable error, String content) {
			// Only a load-more step is undone; a failed page-1 refresh keeps currentPage at 1 and
			// the rows already shown.
			if(mIsLoadMore) currentPage--;
		};
		
		@Override
		public void onFinish() {
			// Runs after both success and failure, so the refresh indicator stops in every case.
			ptrListView.onRefreshComplete();
		};
	};
	
	/**
	 * send request to get list infos and refresh the listview
	 * @param urlFormat: request format
	 * @param params: parameters
	 */
	@SuppressWarnings("deprecation")
	private void doRequest(String urlFormat, Object... params){
		// A new client is made for each request, all of them sharing asyncHttpResponseHandler.
		AsyncHttpClient client = new AsyncHttpClient();
		// String.format fills urlFormat with params in order; the default suffix is then joined
		// with "&", so the format must already contain a query part.
		String url = String.format(urlFormat, params);
		url = url + "&" + HttpUtils.getDefaultFix();
		LogUtil.trace("<page url>" + url, this);
		client.get(url, asyncHttpResponseHandler);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LogUtil.debug("on resume," + getContent() + "," + positionCache, this);
		try{
			// mAdapter is null until init has run and again after clearAll; the catch absorbs a
			// resume in that window.
			mAdapter.notifyDataSetChanged();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Last known scroll offset, written by onPause from orgListView and by
	 * ListViewListener.modifyScrollPosition, and returned by getPositionCache.
	 */
	private int positionCache = 0;
	@SuppressWarnings("deprecation")
	@Override
	public int getPositionCache() {
		return positionCache;
	}

	@Override
	public void onPause() {
		super.onPause();
		if(orgListView != null){
			positionCache = orgListView.getScrolledY();
			LogUtil.trace("<on pause cache position>" + positionCache,this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		LogUtil.debug("on stop," + getContent(), this);
	}

	@Override
	public void onStart() {
		super.onStart();
		LogUtil.debug("on start," + getContent() + "," + getArguments().getString("com.prirevio.poi.pid"), this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogUtil.debug("on attach," + getContent(), this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LogUtil.debug("on detach," + getContent() + "," + positionCache, this);
	}
	
	/**
	 * @return the tab label of this fragment
	 */
	public String getContent() {
		return mContent;
	}
	
	/**
	 * scrollToTop
	 * @param flag wether use smooth way
	 */
	private void callScrollToTop(boolean flag){
		// Sends what 100000 with the smooth flag under "bundle.key.data" to the host's handler;
		// does nothing when the host activity is not an IActivity.
		if(getActivity() instanceof IActivity){
			Message msg = new Message();
			msg.what = 100000;
			Bundle bundle = new Bundle();
			bundle.putBoolean("bundle.key.data", flag);
			msg.setData(bundle);
			((IActivity) getActivity()).getHandler().sendMessage(msg);
		}
	}

	/**
	 * @function this class is used to deal with the listview refresh, scroll and
	 * click action.
	 */
	class ListViewListener extends CommonPageListViewListener{
		/**
		 * initialize the fields
		 * @param listView current pagelistview
		 * @param list listviews' data
		 * @param baseAdapter listviews' adapter
		 */
		public ListViewListener(PageListView listView, List<Map<String, Object>> list, BaseAdapter baseAdapter) {
			super(listView, list, baseAdapter);
		}

		@Override
		public void clearData() {
			// Empties the fragment's shared mList, the same list the adapter displays.
			mList.clear();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}

		@Override
		public void error(AdapterView<?> parent, String result, String desc,boolean isAdd) {
			// Only a failed first load (isAdd false) empties the rows and sets the empty tip; a
			// failed append keeps the rows already loaded.
			if(!isAdd){
				mList.clear();
				mListView.setEmptyTip("\u7cfb\u7edf\u7e41\u5fd9\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\u3002");
			}
		}

		@Override
		public void requestSuccessXML(AdapterView<?> parent, String result, boolean isAdd, int totalPage, int curPage) {

		}

		@Override
		public void scrollToTop(boolean smooth) {
			LogUtil.trace("scroll to top in infopagerfragment", InfoPagerFragment.this);
		}

		@Override
		public void modifyScrollPosition(int y) {
			LogUtil.trace("modify scroll position:" + y, this);
			// Stored so getPositionCache reports the latest offset even without a pause.
			positionCache = y;
		}
	}
	
  
}
