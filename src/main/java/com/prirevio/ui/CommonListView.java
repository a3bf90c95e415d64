/*
 * A PageListView that, when built from XML, registers the common empty layout and footer layout
 * with the ids of their message text views.
 */
package com.prirevio.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.prirevio.R;

/**
 * 通用的ListView 提供对ListView人性化的改进
 * 1.加入载入数据的提示
 * 2.空数据提示
 * 
 */
public class CommonListView extends PageListView{

	public CommonListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		//设置空
		addEmptyView(R.layout.common_empty, R.id.common_empty_message);
		//footerview
		addFooterView(R.layout.common_footerview, R.id.common_footer_message);
	}

}
