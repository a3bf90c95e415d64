/*
 * Wraps a ListView and an empty-state view in a FrameLayout, and loads pages from an HTTP API into
 * the list. request() fills urlFormat from params with String.format, where params[0] is the page
 * number, and sends a GET through AsyncHttpClient. The shared response handler passes the body to
 * the PageListener and takes the page count from it. It then advances index and params[0], and
 * hides or removes the footer. Scroll callbacks set shouldRefresh when the last row is visible,
 * and an idle scroll requests the next page unless a request is in flight or index is past
 * totalSize. destroy() detaches everything, after which each handler callback returns early.
 */
package com.prirevio.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.utils.LogUtil;

/**
 * Acts as its own ListView's scroll and item-click listener, so paging and footer taps are handled
 * here before anything reaches the PageListener.
 */
public class PageListView extends FrameLayout implements PageViewInterface,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
 
	/** listview 分页的监听器 **/
	private PageListener onPageListViewListener;


	/**
	 * Cast to Activity in the handler callbacks, so it must be an Activity; destroy() sets it to
	 * null, which the onFailure guard relies on.
	 */
	protected Context context;

	/** 当前是否正在加载数据 **/
	private boolean refreshing = false;

	/**
	 * 想要去的第一页的数据
	 **/
	private boolean isFirst = false;

	private GestureDetector detector;

	/**
	 * Added before emptyView, so the empty view draws above it in the frame.
	 */
	private ListView listView;

	private FootViewLinearLayout emptyView;

	/**
	 * Null until an addFooterView call; onItemClick compares clicked views against it to detect
	 * footer taps.
	 */
	private FootViewLinearLayout footerView;

	private HeadViewLinearLayout headerView;

	/** 是否应该去获取新的数据 **/
	private boolean shouldRefresh = false;

	/**
	 * Format string whose placeholders are filled from params in request().
	 */
	private String urlFormat;

	/**
	 * params[0] is the page number; onSuccess overwrites it with the advanced index, so reusing
	 * this array requests the next page.
	 */
	private Object[] params;

	/**
	 * 0 for first-page requests (doGetRequest, doPostRequest, refresh) and 1 for next-page ones;
	 * the listener receives requestId == 1 as its boolean.
	 */
	private int requestId;

	/**
	 * Next page to fetch, read from params[0] in request() and incremented after each success.
	 */
	private int index = 1;

	/** 剩下的页数 **/
	private int totalSize = 100;
	
	/**
	 * Lets scrollToTop(false) fire at most once per gesture; onScrollStateChanged re-arms it on
	 * idle.
	 */
	private boolean canCall = true;

	private boolean isTop = false;
	
	/**
	 * First visible position seen by the previous onScroll, compared against the current one to
	 * tell the scroll direction.
	 */
	private int lastFirstCache = 0;
	
	private boolean scrollDirection = false;

	private int scrolledX = 0;
	private int scrolledY = 0;
	
	/**
	 * 请求分页接口
	 */
	private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {

		// Shows the footer with loading text while a request runs.
		@Override
		public void onStart() {
			Log.e("before", requestId + "");
			// Checked before touching any view, because destroy() nulls the views.
			if (mDestroy)
				return;
			String before = "loading...";

			if (footerView != null) {
				footerView.getMsgTextView().setText(before);
				footerView.setVisibility(View.VISIBLE);
			}
			if (listView != null) {
				listView.setFooterDividersEnabled(true);
			}
		};

		@Override
		public void onSuccess(String result) {
			// Stops once destroyed or once the hosting Activity is finishing.
			if (destroyed() || ((Activity) context).isFinishing())
				return;
			// A listener exception is only logged; finally still hides the footer and clears
			// refreshing so paging can go on.
			try {
				listView.setVisibility(View.VISIBLE);
				onPageListViewListener.requestSuccess(listView, result,
						requestId == 1);
				// Overwrites totalSize with the listener's page count, which bounds index below
				// and in onScrollStateChanged.
				totalSize = onPageListViewListener.getTotalPage(listView,
						requestId == 1);

				// 有footer时刷新一下当前列表
				if (listView.getAdapter() != null
						&& listView.getFooterViewsCount() != 0) {
					// The cast holds because a ListView with footers wraps its adapter in a
					// HeaderViewListAdapter, and the data changes only show after
					// notifyDataSetChanged on the wrapped adapter.
					HeaderViewListAdapter adapter = (HeaderViewListAdapter) listView
							.getAdapter();

					// 更新列表数据
					if (adapter.getWrappedAdapter() instanceof BaseAdapter) {
						((BaseAdapter) adapter.getWrappedAdapter())
								.notifyDataSetChanged();
					}
				}

				// Example: a request for page 3 sets index to 3; here it becomes 4 and params[0]
				// becomes 4, so the next request(1, ...) formats page 4.
				index++;
				params[0] = index;

				// 没有适配器时设置一个空的适配器
				if (listView.getAdapter() == null) {
					// Gives the list a non-null adapter so later getAdapter() checks see one.
					listView.setAdapter(new HeaderViewListAdapter(null, null,
							null));
				}

				// 超过最大页码数后，footerView应该消失
				if (listView.getFooterViewsCount() != 0
						&& index > totalSize) {
					// Example: totalSize 5, after page 5 succeeds index is 6, which exceeds 5, so
					// the footer is removed and no more pages are offered.
					listView.removeFooterView(footerView);
				}

				// A page count of zero or less means there is nothing further to load.
				if (listView.getFooterViewsCount() != 0
						&& totalSize <= 0) {
					listView.removeFooterView(footerView);
				}
			} catch (Exception e) {
				Log.e("listview", String.valueOf(e.getMessage()));
			} finally {
				if (footerView != null) {
					footerView.setVisibility(View.GONE);
				}
				refreshing = false;
			}
		}

		// Guards on context rather than destroyed(), relying on destroy() setting context to null.
		@Override
		public void onFailure(Throwable error, String content) {
			if (context == null
					|| ((Activity) context).isFinishing()) {
				return;
			}
			String error_msg = "网络错误，请重试！";
			try {
				// Error text goes in the footer only for next-page requests; for first-page
				// requests the listener alone handles the failure.
				if (requestId != 0 && footerView != null) {
					footerView.getMsgTextView().setText(error_msg);
				}
				onPageListViewListener.requestFailure(listView, content,
						requestId == 1);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (requestId != 0 && footerView != null) {
					footerView.setVisibility(View.GONE);
				}
				refreshing = false;
			}
		};

		// The library calls this after onSuccess or onFailure, so for next-page requests it writes
		// the error text and then hides the footer; onStart replaces the text on the next request.
		@Override
		public void onFinish() {
			if (destroyed() || ((Activity) context).isFinishing())
				return;
			String error_msg = "网络错误，请重试！";
			try {
				if (requestId != 0) {
					footerView.getMsgTextView().setText(error_msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (requestId != 0 && footerView != null) {
					footerView.setVisibility(View.GONE);
				}
				refreshing = false;
			}
		};
	};

	public PageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		// Shares this view's XML attributes, as do the empty view and its TextView below.
		listView = new ListView(context, attrs);
		listView.setDividerHeight(0);

		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		listView.setVerticalFadingEdgeEnabled(false);
		
		// The default empty view uses a plain TextView as its message view and stays hidden until
		// setEmptyTip.
		emptyView = new FootViewLinearLayout(context, attrs);
		emptyView.setVisibility(View.GONE);
		TextView t = new TextView(context, attrs);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setMsgTextView(t);
		emptyView.addView(t);
		this.addView(listView);
		this.addView(emptyView);
		isFirst = false;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	/**
	 * Setting true blocks request(); setting false lets a second request start while one is still
	 * running.
	 */
	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getListViewContext() {
		return context;
	}

	/**
	 * Also set on the inner list, so touches landing on the list reach the same listener.
	 */
	@Override
	public void setOnTouchListener(OnTouchListener l) {
		super.setOnTouchListener(l);
		listView.setOnTouchListener(l);
	}

	public FootViewLinearLayout getEmptyView() {
		return emptyView;
	}

	/**
	 * The replacement is added last, so it sits above the list; setEmptyTip needs it to have a
	 * message TextView.
	 */
	public void setEmptyView(FootViewLinearLayout emptyView) {
		removeView(this.emptyView);
		this.emptyView = emptyView;
		addView(emptyView);
	}

	/**
	 * Counts the inner ListView as equal to this view, otherwise falls back to View's identity
	 * check.
	 */
	@Override
	public boolean equals(Object o) {
		if (listView.equals(o)) {
			return true;
		} else {
			return super.equals(o);
		}
	}

	public PageListener getOnPageListViewListener() {
		return onPageListViewListener;
	}

	public void setOnPageListViewListener(
			PageListener onPageListViewListener) {
		this.onPageListViewListener = onPageListViewListener;
	}

	/**
	 * 当listview中没有数据的时候的显示的视图
	 */
	public void addEmptyView(int layoutid, int id) {
		// Inflates layoutid into the empty view and takes the TextView with id as its message
		// view.
		emptyView.init(layoutid, id);
	}

	/**
	 * Only hides the empty view; the list's visibility is left as it is.
	 */
	public void removeEmptyView() {
		emptyView.setVisibility(View.GONE);
	}
	/**
	 * Hides the list; the next successful response makes it visible again.
	 */
	public void setEmptyTip(String content) {
		listView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		emptyView.getMsgTextView().setText(content);
	}

	/**
	 * 往ListView中添加headerview
	 * **/

	public void addHeaderView(int layoutid, int id) {
		// One header instance is reused; it is added to the list only if the list has no header,
		// and init replaces its content on each call.
		if (headerView == null) {
			headerView = new HeadViewLinearLayout(context);
		}
		if (listView.getHeaderViewsCount() == 0) {
			listView.addHeaderView(headerView);
		}
		headerView.init(layoutid, id);
	}

	/**
	 * 往ListView中添加footerView
	 * **/
	public void addFooterView(int layoutid, int id) {
		// Same reuse rule as addHeaderView: one footer, added once, content replaced by init.
		if (footerView == null) {
			footerView = new FootViewLinearLayout(context);
		}
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(footerView);
		}
		footerView.init(layoutid, id);
	}

	/**
	 * Unlike the other overload, adds v even if a footer is already present, and makes it the
	 * footer that the handler and onItemClick use.
	 */
	public void addFooterView(FootViewLinearLayout v) {
		if (!(v instanceof FootViewLinearLayout)) {
			throw new RuntimeException("加入的view类型必须是FootViewLinearLayout");
		}
		footerView = v;
		listView.addFooterView(v);
	}

	/**
	 * 往ListView中添加适配器
	 * 
	 * @param adapter
	 *            适配器
	 */
	public void setAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public ListAdapter getAdapter() {
		return listView.getAdapter();
	}

	/** 控制滚动监听的方法 **/

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Positions include header and footer rows, since they come from the list itself.
		isTop = (firstVisibleItem == 0);
		// Example: first 10, 5 visible, 15 total gives 10 + 5 == 15, so the last row is showing
		// and an idle scroll may load more.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			shouldRefresh = true;
		} else {
			shouldRefresh = false;
		}
		
		int currentFirstVisibleItem = getListView().getFirstVisiblePosition();
		
		// A larger first position than last time means the list moved down.
		if (currentFirstVisibleItem > lastFirstCache) { 
			scrollDirection = true;
			if (canCall) { // 下滚
				// Tells the listener it is no longer at the top, once per gesture and only when
				// the first row is off screen.
				if (!isTop && onPageListViewListener != null) {
					onPageListViewListener.scrollToTop(false);
				}
				canCall = false;
			}
			if (onPageListViewListener != null) {
				onPageListViewListener.modifyScrollPosition(currentFirstVisibleItem);
			}
		} else if (currentFirstVisibleItem < lastFirstCache) { // 上滚
			scrollDirection = false;
			if (onPageListViewListener != null) {
				onPageListViewListener.modifyScrollPosition(currentFirstVisibleItem);
			}
		}
		
		// Stored after the comparison so the next onScroll compares against this position.
		lastFirstCache = currentFirstVisibleItem;
	}

	/**
	 * 监听滚动状态的改变方法
	 * 
	 * @param view
	 * @param scrollState
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.e("11111",totalSize+"");;
		if (scrollState == SCROLL_STATE_IDLE) {
			// Example: index 4, totalSize 5, last row visible and nothing loading, so request(1,
			// ...) sends params with params[0] already set to 4.
			if (shouldRefresh && onPageListViewListener != null
					&& totalSize > 0 && !refreshing && index <= totalSize) {
				Log.e("add","添加数据"+index);
				this.request(1, urlFormat, params);
			} 
			// Reports reaching the top only if no downward move in this gesture cleared canCall.
			if (isTop && canCall && onPageListViewListener != null) {
				onPageListViewListener.scrollToTop(true);
			}
			
			// Re-armed on every idle so the next gesture can report a downward scroll again.
			canCall = true;
			// Stores the first visible position at rest, returned by getScrolledY.
			scrolledY = getListView().getFirstVisiblePosition();
		}
	}
	
	public int getScrolledX() {
		return scrolledX;
	};
	
	public int getScrolledY() {
		return scrolledY;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The footer row is delivered as an ordinary item click, so tapping it loads the next page
		// or retries after a failure.
		if (footerView != null && view.equals(footerView)) {
			if (!refreshing) {
				this.request(1, urlFormat, params);
			}
		} else {
			if (onPageListViewListener != null) {
				onPageListViewListener.onItemClick(parent, view, position, id);
			}
		}
	}

	/**
	 * Starts paging from whatever page params[0] holds; params[0] must be an Integer.
	 */
	public void doGetRequest(String urlFormat, Object... params) {
		this.request(0, urlFormat, params);
	}

	public void doPostRequest(String urlFormat, Object... params) {
		this.request(0, urlFormat, params);
	}

	protected void request() {

	}

	/**
	 * Requires more than one row because a wrapping HeaderViewListAdapter counts header and footer
	 * rows, so one data row plus a footer gives false.
	 */
	public boolean hasData() {
		if (getAdapter() != null) {
			LogUtil.trace(getAdapter().getCount(), this);
		}
		return getAdapter() != null && getAdapter().getCount() > 1;
	}

	/**
	 * 请求分页 api接口 urlFormat api 接口的url params api的参数 params[] 第一个参数必须是page
	 **/
	protected void request(int id, String urlFormat, Object... params) {
		// A request already running keeps its id, params and index, and no new one is sent.
		if (refreshing)
			return;
		this.requestId = id;
		this.params = params;
		// An empty params array or a non-Integer first element throws here.
		this.index = (Integer) this.params[0];
		this.urlFormat = urlFormat;
		// A new client is made for each request; the response handler field is shared by all of
		// them.
		AsyncHttpClient client = new AsyncHttpClient();
		// Example: a format of "list?page=%d&size=%d" with params {2, 20} gives page=2 and
		// size=20.
		String url = String.format(urlFormat, params);
		LogUtil.trace("<page url>" + url, this);
		if (!refreshing) {
			// Set before the GET is sent, so scroll and click paths see the request as running and
			// send no duplicate.
			refreshing = true;

			client.get(url, asyncHttpResponseHandler);
		}
	}

	/** 也可以直接调用此方法请求下一页的数据 **/
	public void nextPage() {
		// Reuses urlFormat and params from an earlier request, so a first doGetRequest or
		// doPostRequest must come before this.
		this.request(1, urlFormat, params);
	}

	public void refresh() {
		// params[0] has moved on to the next page, so page 1 is asked for with a copy.
		Object[] first = params.clone();
		// The caller's array keeps its next-page value; only the copy asks for page 1.
		first[0] = 1;
		// Id 0 keeps failure text out of the footer, as for the first load.
		this.request(0, urlFormat, first);

	}


	/**
	 * Returns the page count that onSuccess last stored, or the value given to setLeftCount.
	 */
	public int getLeftCount() {
		return totalSize;
	}


	/**
	 * A value of zero or less stops scroll-triggered paging in onScrollStateChanged.
	 */
	public void setLeftCount(int leftCount) {
		this.totalSize = leftCount;
	}

	public ListView getListView() {
		return this.listView;
	}
	
	public void removeListViewFooterView(){
		// Exceptions from removal are swallowed, so calling this after destroy() does nothing
		// visible.
		try{
			if (this.listView.getFooterViewsCount() != 0){
				this.listView.removeFooterView(footerView);
			}
		}catch(Exception e){
			
		}
	}
	
	public void removeListViewHeaderView(){
		try{
			if (this.listView.getHeaderViewsCount() != 0){
				this.listView.removeHeaderView(headerView);
			}
		}catch(Exception e){
			
		}
		
	}


	/**
	 * Boxed, but always holds true or false.
	 */
	private  Boolean mDestroy = false;

	/**
	 * @see Destroy#destroyed()
	 */
	@Override
	public Boolean destroyed() {
		return mDestroy;
	}

	/**
	 * @see Destroy#destroy()
	 */
	@Override	 
	public void destroy() {
		// Makes repeated calls do nothing.
		if (this.destroyed())
			return;
		// Set first so handler callbacks that arrive during or after teardown return early.
		mDestroy = true;
		// ListView和它下面的Adapter
		if(getOnPageListViewListener() != null){
			// The listener clears its data before the reference to it is dropped.
			getOnPageListViewListener().clearData();
		}
		setOnPageListViewListener(null);

		if (footerView != null) {
			footerView.dispose();
		}
		footerView = null;
		if (emptyView != null) {
			emptyView.dispose();
		}
		emptyView = null;

		if (listView != null) {
			// Unhooks the adapter and this view's listeners so the list no longer calls back into
			// this object.
			listView.setAdapter(null);
			listView.setOnScrollListener(null);
			listView.setOnItemClickListener(null);
			listView = null;
		}
		removeAllViews();
		context = null;
	}

	/**
	 * Header container whose content init replaces; msgTextView is where status text is written.
	 */
	public final  class HeadViewLinearLayout extends LinearLayout {

		private TextView msgTextView;
		private Context headContext;

		public HeadViewLinearLayout(Context context) {
			super(context);
			headContext = context;
		}

		public HeadViewLinearLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
			headContext = context;
		}

		/**
		 * findViewById returns null when id is not in the inflated layout, which leaves
		 * msgTextView null.
		 */
		public void init(int layoutid, int id) {
			View view = View.inflate(headContext, layoutid, null);
			this.removeAllViews();
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			this.addView(view, lp);
			msgTextView = (TextView) view.findViewById(id);
		}

		// 不允许随意调用不存在的资源，只用自己的
		void init() {
			// Builds its own 18sp black TextView, 80 pixels tall, instead of inflating a layout.
			this.removeAllViews();
			msgTextView = new TextView(headContext);
			msgTextView.setTextSize(18f);
			msgTextView.setTextColor(Color.BLACK);
			msgTextView.setGravity(Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, 80);
			this.addView(msgTextView, lp);
			this.setGravity(Gravity.CENTER);
		}

		public TextView getMsgTextView() {
			return msgTextView;
		}

		public void setMsgTextView(TextView msgTextView) {
			this.msgTextView = msgTextView;
		}

	}

	/**
	 * Footer and empty-view container with the same init forms as the header, plus dispose() for
	 * teardown.
	 */
	public final class FootViewLinearLayout extends LinearLayout {

		private TextView msgTextView;
		private Context footContext;

		public FootViewLinearLayout(Context context) {
			super(context);
			footContext = context;
		}

		public FootViewLinearLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
			footContext = context;
		}

		/**
		 * Each call throws away the previous content and message view.
		 */
		public void init(int layoutid, int id) {
			View view = View.inflate(footContext, layoutid, null);
			this.removeAllViews();
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			this.addView(view, lp);
			msgTextView = (TextView) view.findViewById(id);
		}

		// 不允许随意调用不存在的资源，只用自己的
		void init() {
			this.removeAllViews();
			msgTextView = new TextView(footContext);
			msgTextView.setTextSize(18f);
			msgTextView.setTextColor(Color.BLACK);
			msgTextView.setGravity(Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, 80);
			this.addView(msgTextView, lp);
			this.setGravity(Gravity.CENTER);
		}

		public TextView getMsgTextView() {
			return msgTextView;
		}

		public void setMsgTextView(TextView msgTextView) {
			this.msgTextView = msgTextView;
		}
		/**
		 * 当ListView被销毁或移除的时候,Dispose需要被调用
		 */
		public void dispose() {
			// Drops the context and children; init(layoutid, id) would fail after this because
			// inflation needs footContext.
			footContext = null;
			this.removeAllViews();
		}
	}
}
