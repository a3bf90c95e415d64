/*
 * Callbacks that PageListView makes into its owner: item clicks, response handling, the page
 * count, failures, clearing data on destroy, and scroll events.
 */
package com.prirevio.ui;

import android.widget.AdapterView;

public interface PageListener extends AdapterView.OnItemClickListener{
	/** 请求列表成功时的回掉 **/
	public void requestSuccess(AdapterView<?> listView, String result, boolean isFirst);
	/** 请求列表失败时的回调 **/
	public void requestFailure(AdapterView<?> listView, String content, boolean isFirst);
	/** 获取总页数 **/
	public int getTotalPage(AdapterView<?> listView, boolean isFirst);
	/** 清空数据 **/
	public void clearData();
	
	/**
	 * True when scrolling stops at the top row; false once per downward gesture that starts below
	 * the top.
	 */
	public void scrollToTop(boolean atTop);
	
	public void requestSuccessXML(AdapterView<?> listView, String result, boolean isFirst,int totalCount,int pageSize);
	
	/**
	 * Receives the first visible position each time it changes.
	 */
	public void modifyScrollPosition(int firstVisibleItem);
}
