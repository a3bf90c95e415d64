/*
 * Shows a pull-to-refresh, paged list of goods for one category, fetched over HTTP. newInstance
 * stores the category id, the order option (read later as the request type) and a content label.
 * onActivityCreated calls init, which builds the list, binds GoodsListAdapter to the shared mList
 * and asks for page 1. A pull down resets to page 1 and replaces the rows; a pull up asks for the
 * next page and appends. Both go through refresh and doRequest to one shared response handler, and
 * clearAll resets list, adapter and paging whenever a new view is created.
 */
package com.prirevio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.prirevio.R;
import com.prirevio.adapter.GoodsListAdapter;
import com.prirevio.core.App;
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
import com.utils.SaveUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductPagerFragment extends Fragment
{
	/**
	 * Keys read by the response handler: rows under LIST are used only when RESULT_CODE equals
	 * SUCCESS_CODE.
	 */
	private static final String RESULT_CODE = "status";
	private static final String SUCCESS_CODE = "1";
	private static final String TOTAL_SIZE = "tatoalPages";
	private static final String LIST = "info";
	@SuppressWarnings("unused")
	private static final String DESC = "desc";

	PullToRefreshListView ptrListView;
	CommonListView orgListView = null;
	/**
	 * The adapter is built on this same list object, so rows added or cleared here show up after
	 * notifyDataSetChanged.
	 */
	ArrayList<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	/**
	 * Kept across recreation through onSaveInstanceState and onCreate, and used as the root view's
	 * tag.
	 */
	String mContent = "";
	View content;
	/**
	 * Set by the last pull direction and read by the shared handler when the answer arrives, so it
	 * decides whether rows are appended or replace the list.
	 */
	protected boolean mIsLoadMore = false;
	/**
	 * 1-based page number, passed as the first format argument of the request URL.
	 */
	protected int currentPage = 1;

	/**
	 * orderOpt becomes the request type read by refresh: null or "1" lists the category given by
	 * id, "0" picks its action from an "othertype" argument. Because of the + "", a null id is
	 * stored as the text "null".
	 */
	public static ProductPagerFragment newInstance(String content, String id,String orderOpt)
	{
		ProductPagerFragment result = new ProductPagerFragment();
		result.mContent = content;
		Bundle b = new Bundle();
		b.putString("com.prirevio.poi.type", orderOpt);
		b.putString("com.prirevio.poi.pid", id+ "");
		b.putString("com.prirevio.poi.state", content + "");
		result.setArguments(b);
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The field set by newInstance is not kept when the system recreates the fragment, so it
		// is restored from the saved bundle.
		if (savedInstanceState != null && savedInstanceState.containsKey("com.prirevio.poi.state"))
		{
			mContent = savedInstanceState.getString("com.prirevio.poi.state");
		}

	}

	Bundle saveBundle;

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		LogUtil.trace("<on save instance State>" + outState, this);
		outState.putString("com.prirevio.poi.state", mContent);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_product_list, null);
		view.setTag(mContent);

		// A fragment can get a new view while the same instance lives, so old rows, adapter and
		// page are dropped here before init builds a fresh list.
		clearAll();

		return view;
	}

	GoodsListAdapter mAdapter;

	/**
	 * Releases the adapter's map and any list views, empties mList in place (the adapter holds a
	 * reference to it) and returns paging to page 1 in replace mode.
	 */
	public void clearAll()
	{
		if(mAdapter!=null)
		{
			mAdapter.clearMap();
		}
		mAdapter = null;

		if (orgListView != null)
		{
			orgListView.destroy();
			orgListView = null;
		}
		if (ptrListView != null)
		{
			ptrListView.setOnPullEventListener(null);
			ptrListView.removeAllViews();
			ptrListView = null;
		}

		if (mList != null)
		{
			mList.clear();
		}
		mIsLoadMore = false;
		currentPage = 1;
	}

	/**
	 * Needs getView, so it may run only after onCreateView has returned; onActivityCreated calls
	 * it.
	 */
	private void init()
	{
		// Screen width in pixels is handed to the adapter.
		int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		LogUtil.trace("<init product pager fragment>" + orgListView,this);
		LinearLayout listContainer = (LinearLayout) getView().findViewById(R.id.ui_container);
		LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		listParams.weight = 1;
		// A list kept from earlier is re-added instead of rebuilt. It must be removed from its old
		// parent first, because addView throws when the view already has a parent.
		if (ptrListView == null)
		{
			ptrListView = (PullToRefreshListView) LayoutInflater.from(getActivity()).inflate(R.layout.layout_listview_in_viewpager, listContainer, false);
			mAdapter = new GoodsListAdapter(getActivity(), mList,screenWidth);
			ptrListView.setAdapter(mAdapter);
						

			// BOTH enables the pull-down refresh and the pull-up load-more callbacks below.
			ptrListView.setMode(PullToRefreshBase.Mode.BOTH);
			ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase refreshView)
				{
					LogUtil.trace("pull down");
					mIsLoadMore = false;
					currentPage = 1;
					refresh(mIsLoadMore);
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase refreshView)
				{
					LogUtil.trace("pull up");
					mIsLoadMore = true;
					// Example: with page 2 shown, a pull up requests page 3. If that brings no
					// rows or fails, the handler steps back to 2.
					currentPage++;
					refresh(mIsLoadMore);
				}

			});

		} else
		{
			((ViewGroup) ptrListView.getParent()).removeView(ptrListView);
		}

		listContainer.addView(ptrListView, listParams);

		// The first request of each view replaces the list with page 1 (clearAll resets both).
		refresh(mIsLoadMore);

	}
	public void loadMore(String urlFormat, Object ... params)
	{
		AsyncHttpClient client = new AsyncHttpClient();
		String url = String.format(urlFormat,params);
		
		LogUtil.trace("<page url>" + url,this);
		client.get(url, asyncHttpResponseHandler);
	}
	public void refresh(){
		refresh(false);
	}


	/**
	 * Returns early without an activity, since the analytics event and the user id need one. Type
	 * "1" gives action "lists" with cid taken from the pid argument, so a fragment made with id
	 * "12" asks for page currentPage of "lists" for "12".
	 */
	public void refresh(boolean isLoadMore)
	{
		if(getActivity()== null || getActivity().isFinishing())
		{
			return;
		}
		
		// main_url is a format string that receives, in order, page, action name, user id and cid.
		String baseUrl = App.getInstance().getResources().getString(R.string.main_url);
		String actionName = "";
		String cid = "";
		Bundle b = getArguments();
		String type = b.getString("com.prirevio.poi.type");
		if (type == null)
			type = "1";
		if (type != null)
		{
			if (type.equals("0"))
			{
				String otherType = b.getString("othertype");

				if (otherType.equals("0"))
				{
					actionName = "dareninfo";
				} else if (otherType.equals("1"))
				{
					actionName = "vuinfo";
				}

			} else if (type.equals("1"))
			{
				actionName = "lists";
				String tempCid = b.getString("com.prirevio.poi.pid");

				if (tempCid != null)
				{
					cid = tempCid;
				}
				
			}
			LogUtil.debug("actionName:" + actionName + ",cid:" + cid + ",type:" + type,this);

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("cat_id", cid);
			MobclickAgent.onEvent(getActivity(), "good_index_cat", map);
			doRequest(baseUrl, currentPage, actionName, SaveUtil.getUserId(getActivity()), cid);
		}

	}

	private void doRequest(String urlFormat, Object... params)
	{
		AsyncHttpClient client = new AsyncHttpClient();

		String url = String.format(urlFormat, params);
		// The default suffix is joined with "&", so the formatted URL must already carry a query
		// string.
		url += "&" + HttpUtils.getDefaultFix();
		LogUtil.trace("<page url>" + url,this);
		client.get(url, asyncHttpResponseHandler);

	}

	/**
	 * Shared by every request of this fragment. A response is applied using mIsLoadMore and
	 * currentPage as they are when it arrives.
	 */
	private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler()
	{
		@Override
		public void onStart()
		{
		}

		@Override
		public void onSuccess(String result)
		{
			JSONArray dataJson = null;
			try
			{
				// Line breaks are turned into spaces before the text is parsed.
				JSONObject object = new JSONObject(result.replaceAll("\r|\n", " "));
				if (object.optString(RESULT_CODE, "").equals(SUCCESS_CODE))
				{
					Object infoData = object.get(LIST);
					// "info" may be an object that wraps a "list" array, or the array itself.
					if (infoData instanceof JSONObject)
					{
						dataJson = ((JSONObject) infoData).getJSONArray("list");
					} else
					{
						dataJson = object.getJSONArray(LIST);
					}
					if (!dataJson.isNull(0))
					{
						dataJson.length();

					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			LogUtil.trace("<data result start>" + mList.size());
			// Parse errors leave dataJson null, and an empty array or a null first element also
			// leaves mList unchanged.
			if (dataJson != null && !dataJson.isNull(0) && dataJson.length() > 0)
			{
				try
				{

					if (mIsLoadMore)
					{
						mList.addAll(Jsontool.jsonArray2List(dataJson));
					} else
					{
						// A refresh replaces every row with page 1.
						mList.clear();
						mList.addAll(Jsontool.jsonArray2List(dataJson));
					}

					LogUtil.trace("<data result>" + mList.size());
					if (mAdapter != null)
					{
						mAdapter.notifyDataSetChanged();
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			
			} else if (mIsLoadMore)
			{
				// A pull up that brought no rows asks for the same page again next time.
				currentPage--;
			}
			
		}

		@Override
		public void onFailure(Throwable e, String result)
		{
			// A failed pull up undoes its increment, so the next pull up asks for the same page.
			if (mIsLoadMore)
			{
				currentPage--;
			}
		}

		@Override
		public void onFinish()
		{
			// Ends the pull after every answer, also an empty, failed or non-success one.
			ptrListView.onRefreshComplete();
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		LogUtil.debug("on activity create," + getContent(),this);
		
		init();

	}

	Parcelable mListState;

	@Override
	public void onResume()
	{
		super.onResume();
		
		if (mAdapter != null)
		{
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Scroll offset taken in onPause from orgListView; it stays 0 while orgListView is null.
	 */
	private int positionCache = 0;


	public int getPositionCache()
	{
		return positionCache;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		LogUtil.debug("on start," + getContent() + "," + getArguments().getString("com.prirevio.poi.pid"),this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (orgListView != null)
		{
			positionCache = orgListView.getScrolledY();
			LogUtil.trace(positionCache,this);

		}
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		LogUtil.debug("on attach," + getContent(),this);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		LogUtil.debug("on detach," + getContent(),this);
	}

	public void setContent(String v)
	{
		mContent = v;
		// Call only while the fragment has a view, as getView is null before onCreateView.
		getView().setTag(mContent);
	}

	public String getContent()
	{
		return mContent;
	}

	/**
	 * Page-list callbacks over mList: error without addFlag empties the rows and shows an empty
	 * tip, and clearData empties them as well.
	 */
	class ListViewListener extends CommonPageListViewListener
	{

		public ListViewListener(PageListView listView, List<Map<String, Object>> list, BaseAdapter baseAdapter)
		{
			super(listView, list, baseAdapter);

		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{

		}

		@Override
		public void error(AdapterView<?> parent, String code, String desc, boolean addFlag)
		{
			if (!addFlag)
			{
				mList.clear();
				mListView.setEmptyTip("no data");
			}
		}

		@Override
		public void requestSuccessXML(AdapterView<?> parent, String data, boolean addFlag, int categoryID, int orderOpt)
		{

		}

		@Override
		public void scrollToTop(boolean flag)
		{
		}

		@Override
		public void modifyScrollPosition(int newPosition)
		{
		}

		@Override
		public void clearData()
		{
			mList.clear();
		}

	}
}
