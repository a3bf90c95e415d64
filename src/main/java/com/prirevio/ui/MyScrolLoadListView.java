/*
 * Pages rows into a list the caller owns. beginLoad fetches one page over HTTP, the listener
 * decodes it, the rows are appended and the list's adapter is refreshed. The adapter's getView
 * messages reach mHandler, which asks for the next page once the last row is shown. isLoading,
 * hasMore, curPage and allowedPageExists together gate that request, so pages are fetched one at a
 * time and loading stops after a short page or at the page limit.
 */
package com.prirevio.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.prirevio.core.App;
import com.utils.LogUtil;

import java.util.List;
import java.util.Map;

/**
 * 滚动分页加载:请求 baseUrl&pageParam=N,把解析出的行加到给定的 list 中并刷新 adapter。
 * adapter 每次 getView 都向 mHandler 发 MSG_getview,显示到最后一行时加载下一页;
 * 某一页不足 pageSize 行时不再加载。
 */
public class MyScrolLoadListView {

	public interface MyScrolLoadListViewListener {
		public void onLoadingStart(int curPage);

		public void onLoadingEnd(int curPage);

		/** 把服务器返回解析成一页的行 **/
		public List<Map<String, Object>> onResultDecode(String result);
	}

	private AbsListView mListView;
	private List<Map<String, Object>> mList;
	private String baseUrl;
	private String pageParam;
	private int pageSize;
	private MyScrolLoadListViewListener listener;

	/** 最后成功加载的页 **/
	private int curPage = 0;
	private boolean isLoading = false;
	private boolean hasMore = true;
	/** 最多加载的页数,默认不限 **/
	private int allowedPageExists = Integer.MAX_VALUE;

	/**
	 * 交给 adapter 的 listHandler
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 is the row being shown: with 20 rows, showing row 19 while no load is in flight
			// requests curPage + 1.
			if (msg.what == App.MSG_getview && msg.arg1 >= mList.size() - 1
					&& !isLoading && hasMore && curPage < allowedPageExists) {
				beginLoad(curPage + 1);
			}
		}
	};

	public MyScrolLoadListView(Context context, AbsListView listView, List<Map<String, Object>> list,
			String baseUrl, String pageParam, int pageSize, MyScrolLoadListViewListener listener) {
		this.mListView = listView;
		this.mList = list;
		this.baseUrl = baseUrl;
		this.pageParam = pageParam;
		this.pageSize = pageSize;
		this.listener = listener;
	}

	public void setAllowedPageExists(int n) {
		this.allowedPageExists = n;
	}

	/** 重新加载第一页,成功后替换原有的行 **/
	public void reload() {
		beginLoad(1);
	}

	public void beginLoad(final int page) {
		isLoading = true;
		// baseUrl must already carry a query string: base ?a=1, param p and page 3 give ?a=1&p=3.
		String url = baseUrl + "&" + pageParam + "=" + page;
		LogUtil.trace("<page url>" + url, this);
		new AsyncHttpClient().get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				listener.onLoadingStart(page);
			}

			@Override
			public void onSuccess(String result) {
				List<Map<String, Object>> data = listener.onResultDecode(result);
				if (page == 1) {
					mList.clear();
				}
				mList.addAll(data);
				curPage = page;
				// pageSize 10 with 7 rows back means there is no later page; the list's adapter
				// must be a BaseAdapter for the refresh that follows.
				hasMore = data.size() >= pageSize;
				((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
			}

			@Override
			public void onFinish() {
				isLoading = false;
				listener.onLoadingEnd(page);
			}
		});
	}
}
