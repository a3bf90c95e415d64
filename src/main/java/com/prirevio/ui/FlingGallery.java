/*
 * Keeps one adapter item as its only child. A GestureDetector, fed from outside through
 * onGalleryTouchEvent, turns a fling into a step forward or back with wrap-around. showPosition
 * then rebuilds the child and tells the change listener. setLayoutY and getLayoutY read and write
 * the top margin, so the view can be moved by changing that margin.
 */
package com.prirevio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * 一次显示 adapter 中的一项,左右滑动切换到下一项/上一项(首尾相接)
 */
public class FlingGallery extends FrameLayout {

	public interface OnChangeListener {
		public void onChange(FlingGallery gallery, int currentPosition, Adapter adapter);
	}

	private Adapter mAdapter;
	private int mPosition = 0;
	private OnChangeListener mListener;
	private GestureDetector mDetector;

	public FlingGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// 必须接收 down,后续的 fling 才会传过来
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (mAdapter == null || mAdapter.getCount() == 0) {
					return false;
				}
				// 向左滑显示下一项,向右滑显示上一项
				int count = mAdapter.getCount();
				// Adding count - 1 steps back without going negative: with 5 items at 0, a
				// rightward fling gives (0 + 4) % 5 = 4 and a leftward one gives 1.
				showPosition((mPosition + (velocityX < 0 ? 1 : count - 1)) % count);
				return true;
			}
		});
	}

	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		showPosition(0);
	}

	public void setOnChangeListener(OnChangeListener listener) {
		mListener = listener;
	}

	private void showPosition(int position) {
		mPosition = position;
		// Each switch builds a fresh view with no convertView, and the listener hears nothing when
		// the adapter is empty.
		removeAllViews();
		if (mAdapter.getCount() == 0) {
			return;
		}
		addView(mAdapter.getView(position, null, this));
		if (mListener != null) {
			mListener.onChange(this, position, mAdapter);
		}
	}

	/**
	 * 由外部的 OnTouchListener 转交触摸事件
	 */
	public boolean onGalleryTouchEvent(MotionEvent event) {
		return mDetector.onTouchEvent(event);
	}

	public void setLayoutY(int v) {
		MarginLayoutParams llp = (MarginLayoutParams) getLayoutParams();
		if (llp == null || llp.topMargin == v) {
			return;
		}
		llp.topMargin = v;
		setLayoutParams(llp);
	}

	public int getLayoutY() {
		MarginLayoutParams llp = (MarginLayoutParams) getLayoutParams();
		return llp == null ? 0 : llp.topMargin;
	}
}
