/*
 * Paging callback that keeps a shared row list in step with the pages it receives. A first page
 * (add false) clears the list and reattaches the adapter before its rows are appended, while later
 * pages only append. An error on a first page clears the list and shows the message as the list
 * view's empty tip. Errors on later pages and request failures leave the list unchanged.
 */
package com.prirevio.ui;

import android.annotation.SuppressLint;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;

import java.util.List;
import java.util.Map;

/**
 * 通用的PageListView监听 添加到Activity中通用方法
 * 1.加载ListView中的数据
 * 2.更改ListView的显示
 * 当此方法不够用时,不建议修改此类，在activity中重写即可
 * 
 *
 */
public abstract class CommonPageListViewListener extends PageListListener{

	protected PageListView mListView;
	protected List<Map<String,Object>> mList;
	protected BaseAdapter mBaseAdapter;
	/**
	 * @param listView
	 * @param list
	 * @param baseAdapter
	 */
	public CommonPageListViewListener(PageListView listView,List<Map<String, Object>> list,BaseAdapter baseAdapter) {
		super();
		this.mListView = listView;
		this.mList = list;
		this.mBaseAdapter = baseAdapter;
	}

	/*
	 * 列表获取数据成功
	 * 1.添加adapter
	 * 2.当添加第一页的时候，清空所有的内容
	 */
	@Override
	@SuppressLint("NewApi")
	public void success(AdapterView<?> view,List<Map<String, Object>> data, boolean add) {
		if (!add) {
			mList.clear();
			try {
				if(mBaseAdapter!=null){
					// ListView and GridView are tried first, and any other view is cast to
					// AbsListView; a view that is not an AbsListView throws ClassCastException,
					// which the catch prints before the rows are still added.
					if(view instanceof ListView){
						((ListView) view).setAdapter(mBaseAdapter);
					}else if(view instanceof GridView){
						((GridView) view).setAdapter(mBaseAdapter);
					}else{
						((AbsListView) view).setAdapter(mBaseAdapter);
					}					
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mList.addAll(data);
	}

	/**
	 * 列表获取数据错误
	 * 当错误的时候需要提示
	 */
	@Override
	public void error(AdapterView<?> view, String data, String message,
			boolean add) {
		// Only a failed first page empties the list, so rows from earlier pages stay visible when
		// a later page fails.
		if(!add){
			mList.clear();
			mListView.setEmptyTip(message);
		}
	}
	
	/**
	 * 网络请求失败后
	 */
	@Override
	public void requestFailure(AdapterView<?> view, String data, boolean add) {
		
	}
	
	//Adapter的get和set
	public void setAdapter(BaseAdapter baseAdapter){
		// The new adapter is attached on the next successful first page.
		this.mBaseAdapter = baseAdapter;
	}
	
	public BaseAdapter getAdapter(){
		return this.mBaseAdapter;
	}
}
