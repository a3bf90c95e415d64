/*
 * Fetches the recommended-apps list from the server and shows it in a list view through
 * RecommandListAdapter. The progress dialog opens in onStart and closes in onFinish. Entries with
 * no usable android_link are dropped first, so every shown row has a link.
 */
package com.prirevio.activity;

import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.prirevio.R;
import com.prirevio.adapter.RecommandListAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.utils.HttpUtils;
import com.utils.Jsontool;

import im.yixin.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecommandActivity extends BaseActivity {
	private ListView listview;
	private BaseAdapter adapter;
	/**
	 * Replaced by the parsed response; it keeps all entries, including those filtered out of the
	 * adapter.
	 */
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();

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
		setContentView(R.layout.activity_recommand);
	}

	@Override
	protected void init() {
		super.init();
		this.listview = (ListView) findViewById(R.id.ui_listview);
		/**
		 * 请求推荐应用列表
		 */
		HttpUtils.getAppRecommand(new AsyncHttpResponseHandler() {
			public void onStart() {
				RecommandActivity.this.displayProgressDialog(true);
			};
			@Override
			public void onSuccess(String content) {
				try {
					mList = Jsontool
							.jsonArray2List(content);
					/**
					 * 数据校验,android_link为空的就不要显示了
					 */
					List<Map<String, Object>> withLinks = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < mList.size(); i++) {
						Map<String, Object> app = mList.get(i);
						// Concatenating with "" turns a missing key or null value into the text
						// "null", which is why "null" is rejected below along with blank and
						// "undefined".
						String url = "" + app.get("android_link");
						if (StringUtil.isNotBlank(url)&& !"null".equals(url)&&!"undefined".equals(url)) {
							withLinks.add(app);
						}

					}
					// A fresh adapter is set for each successful response, built only from the
					// filtered list.
					adapter = new RecommandListAdapter(mContext, withLinks);
					RecommandActivity.this.listview.setAdapter(adapter);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
			}

			@Override
			public void onFinish() {
				RecommandActivity.this.displayProgressDialog(false);
			}
		});
	}
}
