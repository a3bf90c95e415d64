/*
 * Shows category names in a draggable grid and reports the resulting order as ids through
 * getItemsId.
 */
package com.prirevio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prirevio.R;
import com.prirevio.data.BundleVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 可拖动的分类格子,每格显示分类名称
 */
public class DragGridAdapter extends ArrayAdapter<BundleVO> {

	public DragGridAdapter(Context context, List<BundleVO> list) {
		// 复制一份,拖动和 clear/addAll 不会改动传入的 list
		super(context, R.layout.ui_drag_grid_item, R.id.ui_item_title, new ArrayList<BundleVO>(list));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base class inflates or reuses the cell. The text is then set from getName, replacing
		// the toString value the base wrote.
		View v = super.getView(position, convertView, parent);
		((TextView) v.findViewById(R.id.ui_item_title)).setText(getItem(position).getName());
		return v;
	}

	/**
	 * 按当前顺序返回所有项的 id
	 */
	public int[] getItemsId() {
		// For example, items with ids 5, 2 and 9 in that order give {5, 2, 9}. An empty grid gives
		// an empty array.
		int[] ids = new int[getCount()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = getItem(i).getId();
		}
		return ids;
	}
}
