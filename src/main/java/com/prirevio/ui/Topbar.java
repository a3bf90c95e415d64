/*
 * Builds three children in a fixed order: a back button, a title that takes the leftover width,
 * and an image button. Each tap is routed by view identity to TopBarListener, which the hosting
 * context must implement or the cast fails. Setting the title also calls onTitleChange.
 */
package com.prirevio.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 顶部栏: 左(返回), 标题, 右按钮; 点击交给所在的 activity (TopBarListener).
 * layoutY 是顶部栏的上边距, ObjectAnimator 用它把栏滑出/滑入.
 */
public class Topbar extends LinearLayout implements View.OnClickListener {
	private TopBarListener listener;
	private Button left;
	private TextView title;
	private ImageButton right;

	public Topbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		listener = (TopBarListener) context;
		setGravity(Gravity.CENTER_VERTICAL);
		// 64 dp in pixels for both side buttons: density 2 gives 128 px.
		int side = (int) (64 * getResources().getDisplayMetrics().density);

		left = new Button(context);
		left.setText("返回");
		left.setTextColor(Color.WHITE);
		left.setBackgroundColor(Color.TRANSPARENT);
		addView(left, new LayoutParams(side, LayoutParams.MATCH_PARENT));

		title = new TextView(context);
		title.setGravity(Gravity.CENTER);
		title.setTextColor(Color.WHITE);
		title.setTextSize(18);
		title.setSingleLine();
		// Width 0 with weight 1 lets the title fill whatever the two fixed buttons leave.
		addView(title, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

		// Added last, so it is child 2; tests reach it by that index.
		right = new ImageButton(context);
		right.setBackgroundColor(Color.TRANSPARENT);
		addView(right, new LayoutParams(side, LayoutParams.MATCH_PARENT));

		left.setOnClickListener(this);
		title.setOnClickListener(this);
		right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == left) {
			listener.onLeftClick();
		} else if (v == right) {
			listener.onRightClick();
		} else {
			listener.onTitleClick();
		}
	}

	public void setTitleByString(CharSequence text) {
		title.setText(text);
		listener.onTitleChange();
	}

	public void setRightDrawable(int resId) {
		right.setImageResource(resId);
	}

	/**
	 * Needs margin layout params already set by the parent; the new top margin takes effect on the
	 * next layout.
	 */
	public void setLayoutY(int y) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
		lp.topMargin = y;
		setLayoutParams(lp);
	}

	public int getLayoutY() {
		return ((ViewGroup.MarginLayoutParams) getLayoutParams()).topMargin;
	}
}
