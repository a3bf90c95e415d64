/*
 * Shows a scrolling list of members fetched page by page from a URL passed in the launching
 * intent. findViews reads the title, and initList reads the list URL, id and flag from the intent
 * extras. initList then builds the adapter and a MyScrolLoadListView loader over the same ListView
 * and starts loading page 1. Each response is decoded by the onResultDecode callback, and a
 * progress dialog covers the wait until the loader reports onLoadingEnd.
 */
package com.prirevio.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prirevio.R;
import com.prirevio.adapter.MemberListAdapter;
import com.prirevio.ui.MyScrolLoadListView;
import com.utils.Jsontool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MemberListActivity extends BaseActivity{

	ListView orgListView = null;
	boolean isLoading = false;
	private List<Map<String,Object>> mList = new ArrayList<Map<String,Object>>();
	int firstListItem = 0; 
	int lastListItem = 0;
	
	public String baseUrl = "";
	public String uid = "";
	public boolean isMyself = false;

	private String title="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_list);
		findViews();
		initList();
		// The dialog is shown after initList has already called beginLoad; it is dismissed in
		// onLoadingEnd.
		displayProgressDialog(true);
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

	@Override
	protected void onBackKeyDown() {
		onBackPressed();
	}

	private void findViews(){
		Bundle b = getIntent().getExtras();
		if(b!=null){
			title = b.getString("title");
		}
		// getString returns null when the "title" key is missing, so both a missing and an empty
		// title fall back to the default text.
		if(title == null || "".equals(title)){
			title = "喜欢这个单品的人";
		}
		setTopbarTitle(title);
		setRadioTag("3");
		orgListView = (ListView) findViewById(R.id.ui_listview);
	}
	
	MyScrolLoadListView mLoader;
	MemberListAdapter mAdapter;
	String[] pages;
	Handler listHandler;
	private void initList() {
		// initList expects the intent to carry extras holding the list URL, the id handed to the
		// adapter and the boolean flag.
		baseUrl = getIntent().getExtras().getString("listUrl");  // 列表url
		uid = getIntent().getExtras().getString("bundle.key.id");
		isMyself = getIntent().getExtras().getBoolean("bundle.key.state");
		mAdapter = new MemberListAdapter(this,mList,uid);
		mAdapter.screenWidth = screenWidth;
		orgListView.setAdapter(mAdapter);
		mLoader = new MyScrolLoadListView(mContext, orgListView, mList, baseUrl, "p", 15, new MyScrolLoadListView.MyScrolLoadListViewListener() {
			
			@Override
			public void onLoadingStart(int curPage) {
			}
			
			@Override
			public void onLoadingEnd(int curPage) {
				displayProgressDialog(false);
			}
			
			@Override
			public List<Map<String, Object>> onResultDecode(String result) {
				Log.e("TAGmListView1", "result11="+result);
				try {
					Map<String, Object> resultMap;
					resultMap = Jsontool.json2Map(result);
					// The response must be a JSON object whose "info" entry is an array. Any
					// failure to decode it, including a missing "info" entry, returns an empty
					// list instead of throwing.
					mList = Jsontool.jsonArray2List(resultMap.get("info").toString());
				} catch (Exception e) {
					e.printStackTrace();
					return new ArrayList<Map<String,Object>>();
				}
				return mList;
			}
		});
		
		// The handler can be taken only after the loader is built, because it comes from the
		// loader.
		mAdapter.listHandler = mLoader.mHandler;
		
		mLoader.beginLoad(1);
		orgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

}
