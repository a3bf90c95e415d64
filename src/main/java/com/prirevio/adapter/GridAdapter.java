/*
 * Feeds a square image grid. Each cell is columnWidth by columnWidth and loads the row's thumb
 * through AQuery. Every getView call also sends App.MSG_getview with the position to listHandler
 * when one is set.
 */
package com.prirevio.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;
import com.prirevio.R;
import com.prirevio.core.App;

import java.util.List;
import java.util.Map;

/**
 * 九宫格图片适配器,每格显示行中的 "thumb",宽高都是 columnWidth
 */
public class GridAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, Object>> mList;
	private int columnWidth;

	/**
	 * 可以用这个handler来通知请求数据
	 */
	public Handler listHandler;

	public GridAdapter(Context context, List<Map<String, Object>> list, int columnWidth) {
		this.mContext = context;
		this.mList = list;
		this.columnWidth = columnWidth;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A message is sent on every bind, before the cell is built. Since getView runs often, the
		// handler receives repeated positions as the grid scrolls and redraws.
		Message msg = new Message();
		msg.what = App.MSG_getview;
		msg.arg1 = position;
		if (listHandler != null) {
			listHandler.sendMessage(msg);
		}

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.ui_grid_item, parent, false);
			// The size is set only on newly inflated cells, and reused cells keep the size they
			// were given.
			convertView.setLayoutParams(new AbsListView.LayoutParams(columnWidth, columnWidth));
		}
		AQuery aq = new AQuery(convertView);
		// The two true flags turn on AQuery's memory and file caching, and columnWidth is the
		// target width the image is scaled to. A row without thumb throws NullPointerException.
		aq.id(R.id.image).image(mList.get(position).get("thumb").toString(), true, true, columnWidth, 0);
		return convertView;
	}
}
