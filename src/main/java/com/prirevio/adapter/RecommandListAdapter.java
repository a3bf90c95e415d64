/*
 * Lists recommended apps with each row's name and icon from its map, and opens the row's
 * android_link with ACTION_VIEW when tapped.
 */
package com.prirevio.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.prirevio.R;

import java.util.List;
import java.util.Map;

/**
 * 推荐应用列表:图标和名称,点击打开 android_link
 */
public class RecommandListAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, Object>> mList;

	public RecommandListAdapter(Context context, List<Map<String, Object>> list) {
		this.mContext = context;
		this.mList = list;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.ui_recommand_list_item, parent, false);
		}
		// Declared final so the click listener below captures this row's map. A reused row
		// therefore opens the app it now shows.
		final Map<String, Object> item = mList.get(position);
		((TextView) convertView.findViewById(R.id.ui_item_title)).setText(item.get("name").toString());
		// Both true flags turn on AQuery's memory and file caching for the icon. name and icon
		// must be present, or toString throws.
		new AQuery(convertView).id(R.id.image).image(item.get("icon").toString(), true, true);
		// 监听每次重新设置,复用的行打开它现在显示的应用
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Started from the adapter's context without a new-task flag, so that context
				// needs to be an activity.
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.get("android_link").toString())));
			}
		});
		return convertView;
	}
}
