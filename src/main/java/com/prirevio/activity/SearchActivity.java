/*
 * Keeps a search history list and opens SearchResultActivity for a keyword. init() loads saved
 * history into listItem, binds it through a SimpleAdapter and wires three actions. Search
 * validates and trims the text, saves it and, if the save reports success, appends it to the list.
 * Clear empties both stored and shown history. Tapping a history row searches its title again.
 */
package com.prirevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.prirevio.R;
import com.utils.SaveUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchActivity extends BaseActivity {
	/**
	 * Each row is a map with one "title" key; the SimpleAdapter below binds that key to text1.
	 */
	private ArrayList<HashMap<String, Object>> listItem;
	private SimpleAdapter listItemAdapter;
	private ListView listview;

	@Override
	public void onTitleChange() {
	}

	@Override
	public void onTitleClick() {
	}

	@Override
	public void onRightClick() {
	}

	@Override
	protected void onBackKeyDown() {
		onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
	}

	@Override
	protected void init() {
		super.init();

		final TextView search = (TextView) findViewById(R.id.ui_btn_search);
		final EditText editText = (EditText) findViewById(R.id.ui_search_filter);
		/**
		 * 搜索事件触发
		 */
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Removing spaces before the check treats space-only input as empty.
				if (editText.getText().toString().replace(" ", "").equals("")) {
					Toast.makeText(mContext, "搜索内容不能为空！", Toast.LENGTH_LONG)
							.show();
				} else {
					String key = editText.getText().toString().trim();
					Log.e("TAG", "go search key word="+key);
					if (key != null && !key.equals("")) {
						// The keyword is added to the shown list only when the save reports
						// success, so the list mirrors what was stored.
						boolean isSuccess=SaveUtil.saveSearchHistory(mContext, key);
						/*
						 * 增加历史记录
						 */
						if(isSuccess){
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("title",key);
							// listItem and listItemAdapter are assigned later in init, but no
							// click can happen before init ends, so they are set by then.
							listItem.add(map);
							listItemAdapter.notifyDataSetChanged();
						}
						ListView listView = ((ListView) findViewById(R.id.ui_listview));
						// Shows the list again after a clear made it invisible.
						listView.setVisibility(View.VISIBLE);
						/**
						 * 搜索结果在toSearch里面去实现
						 */
						toSearch(key);
					} else {
						Toast.makeText(mContext, "搜索内容不能为空！", Toast.LENGTH_LONG)
								.show();
					}

				}
			}
		}

		);
		TextView clear = (TextView) findViewById(R.id.ui_clearCache);
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/**
				 * 清空历史记录
				 */
				SaveUtil.clearSearchHistory(mContext);
				ListView listView = ((ListView) findViewById(R.id.ui_listview));
				// The stored history is cleared first, then the in-memory list, and the adapter is
				// told so the rows disappear.
				listView.setVisibility(View.INVISIBLE);
				if (listItem != null)
					listItem.clear();
				listItemAdapter.notifyDataSetChanged();
			}
		});
		/**
		 * 从保存缓存中获取 历史搜索列表
		 */
		String[] history = SaveUtil.getSearchHistoryArray(mContext);
		listItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < history.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			/**
			 * 这里使用一个key=title,表示标题,它的对应值就是list[]中的元素
			 */
			map.put("title", history[i]);
			listItem.add(map);
		}
		// The adapter wraps listItem itself, so changes to that list appear after
		// notifyDataSetChanged.
		listItemAdapter = new SimpleAdapter(mContext, listItem,
				R.layout.ui_member_list_entry_item,
				new String[] { "title" }, new int[] { android.R.id.text1 });
		ListView lv = (ListView) findViewById(R.id.ui_listview);
		lv.setAdapter(listItemAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				@SuppressWarnings("unchecked")
				Map<String, Object> data = (Map<String, Object>) listItemAdapter
						.getItem(position);
				/**
				 * 根据key=title取出请求内容值,并对应搜索请求
				 */
				toSearch(data.get("title").toString());
			}
		});

	}

	/**
	 * 打开搜索结果页面
	 * 
	 * @param content
	 */
	protected void toSearch(String content) {
		Intent it = new Intent(this,SearchResultActivity.class);
		// The keyword goes to the results screen under the "bundle.key.data" extra.
		it.putExtra("bundle.key.data", content);
		startActivity(it);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
