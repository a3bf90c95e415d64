/*
 * Shows search results for the "searchKeyword" extra in a three-column grid that loads more pages
 * as the user scrolls. init binds a GridAdapter to the shared mList and hands both to
 * MyScrolLoadListView. That loader fetches pages through the "p" parameter, decodes each reply
 * through the listener and hides the progress dialog when a page load ends. Tapping a cell opens
 * the product detail for that row.
 */
package com.prirevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.prirevio.R;
import com.prirevio.adapter.GridAdapter;
import com.prirevio.item.GoodsItemDetailItem;
import com.prirevio.ui.MyScrolLoadListView;
import com.utils.HttpUtils;
import com.utils.Jsontool;
import com.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GridActivity extends BaseActivity {
	private GridView mGrid;
	private int newColumnWidth = 0;
	MyScrolLoadListView mGridView;
	Bundle bundle;
	public String[] imgArr;
	GoodsItemDetailItem thisItem;
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grid);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// On return to the screen, a new adapter is built over the same mList with the computed
		// column width and relinked to the loader's handler.
		GridAdapter adapter = new GridAdapter(this.mContext, mList, newColumnWidth);
		adapter.listHandler = mGridView.mHandler;
		mGrid.setAdapter(adapter);
	}

	private void findViews() {
		mGrid = (GridView) findViewById(R.id.grid);
	}

	@Override
	protected void init() {
		super.init();
		findViews();
		// getExtras() returns null when the intent carries no extras, so this screen must be
		// started with the keyword extra.
		String keyword = getIntent().getExtras().getString("searchKeyword");
		getTopbar().setTitleByString(keyword);
		displayProgressDialog(true);
		// urlOfSearchGoodsList already encodes the keyword and the phone model, so no space is left
		// here to replace.
		String baseUrl = HttpUtils.urlOfSearchGoodsList(keyword).replaceAll(" ", "%20");
		// The first adapter uses a fixed width of 200. setGridView computes newColumnWidth later,
		// and only adapters built in onRestart receive it.
		GridAdapter adapter = new GridAdapter(this.mContext, mList, 200);
		mGrid.setAdapter(adapter);
		mGridView = new MyScrolLoadListView(this.mContext, mGrid, mList,
				baseUrl, "p", 15, new MyScrolLoadListView.MyScrolLoadListViewListener() {

					@Override
					public List<Map<String, Object>> onResultDecode(String result) {
						Log.e("TAGmListView1", "result11=" + result);
						try {
							Map<String, Object> m = Jsontool.json2Map(result);
							// Any parse failure yields an empty page.
							return Jsontool.jsonArray2List(m.get("info").toString());
						} catch (Exception e) {
							e.printStackTrace();
							return new ArrayList<Map<String, Object>>();
						}
					}

					@Override
					public void onLoadingStart(int curPage) {
					}

					@Override
					public void onLoadingEnd(int curPage) {
						displayProgressDialog(false);
					}
				});
		// This link can only be made after the loader above exists, since the handler belongs to
		// it.
		adapter.listHandler = mGridView.mHandler;
		mGridView.setAllowedPageExists(1000);
		// Loading starts at page 1, and the progress dialog opened above stays up until
		// onLoadingEnd.
		mGridView.beginLoad(1);
		setGridView();
	}

	private void setGridView() {
		int baseWidth = 90;
		int margin = 5;
		int columns = 3;

		// column width derived from the screen width left after fixed margins
		int leftWidth = screenWidth - margin - 285 - 40;
		// For example, a screenWidth of 720 gives leftWidth 720-5-285-40 = 390 and a column width
		// of 390/3+90 = 220.
		newColumnWidth = leftWidth / columns + baseWidth;
		mGrid.setNumColumns(columns);
		mGrid.setColumnWidth(newColumnWidth);
		mGrid.setStretchMode(GridView.STRETCH_SPACING);
		LogUtil.trace(mList.size(), this);
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.e("TAG", "on itemClick");
				Intent intent = new Intent(mContext,
						ProductDetailActivity.class);
				// The tapped position indexes mList, the list the adapter was built on. Its
				// share_id becomes the goodsid extra, sent with the position and a "grid" type
				// tag.
				intent.putExtra("goodsid", mList.get(position).get("share_id")
						.toString());
				intent.putExtra("position", position);
				intent.putExtra("type", "grid");
				startActivity(intent);
			}
		});
	}

	@Override
	public void onTitleChange() {

	}

	@Override
	public void onTitleClick() {

	}

	@Override
	public void onRightClick() {

	}

}
