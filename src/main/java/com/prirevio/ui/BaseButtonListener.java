/*
 * Keeps one 20-value color matrix for each of the press, release and select states and applies the
 * chosen one to a view as a ColorMatrixColorFilter. addListener builds a fresh listener bound to a
 * view and installs it as that view's touch listener. The setters replace a state's matrix, and
 * getEffect returns the matrix currently held for a state code.
 */
package com.prirevio.ui;

import android.graphics.ColorMatrixColorFilter;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.prirevio.R;
import com.prirevio.core.App;

/**
 * Description 利用ColorMatrix更换按钮状态的监听
 * 
 */
public class BaseButtonListener implements View.OnTouchListener {
	// 三个状态代码
	public static final int ON_PRESS = 0;
	public static final int ON_RELEASE = 1;
	public static final int ON_SELECT = 2;
	// 细节代码
	private static final float[] PRESSED = new float[] { 2, 0, 0, 0, -50,
			0, 2, 0, 0, -50, 0, 0, 2, 0, -50, 0, 0, 0, 5, 0 };
	private static final float[] RELEASED = new float[] { 1, 0, 0, 0, 0, 0,
			1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0 };
	private static final float[] SELECTED = new float[] { 2, 0, 0, 0, -50,
			0, 2, 0, 0, -50, 0, 0, 2, 0, -50, 0, 0, 0, 5, 0 };
	// 当前状态下的细节代码
	private float[] currentPress = PRESSED;
	private float[] currentRelease = RELEASED;
	private float[] currentSelect = SELECTED;
	private int state = -1;
	public View owner = null;
	/**
	 * Returns the new listener rather than this one; its owner is the given view, which update
	 * falls back to when passed a null view.
	 */
	public View.OnTouchListener addListener(View view) {
		BaseButtonListener result = new BaseButtonListener();
		result.owner = view;
		view.setOnTouchListener(result);
		return result;
	}
	public BaseButtonListener() {
		super();
	}
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return false;
	}

	/**
	 * Applies the state's matrix only for ON_PRESS: an ImageView gets the filter on its image, and
	 * any other view gets it on its background drawable, which is then set back as the background.
	 */
	private void update(int state, View view) {
		if(view==null){
			view = owner;
		}
		if (view == null) {
			Log.e(App.getInstance().getString(R.string.tag_basebutton_listener), "需要更新状态的View不存在");
		}
		float[] effect = getEffect(state);
		if(state==ON_PRESS){
			if (view instanceof ImageView) {
				((ImageView) view).setColorFilter(new ColorMatrixColorFilter(effect));
			} else {
				view.getBackground().setColorFilter(new ColorMatrixColorFilter(effect));
				view.setBackgroundDrawable(view.getBackground());
			}
		}
	}

	/**
	 * Any code other than the three state constants gives null.
	 */
	public float[] getEffect(int state) {
		float[] result = null;
		if (state == ON_PRESS) {
			result = this.currentPress;
		} else if (state == ON_RELEASE) {
			result = this.currentRelease;
		} else if (state == ON_SELECT) {
			result = this.currentSelect;
		}
		return result;
	}

	public void setPress(float[] newEffect) {
		this.currentPress = newEffect;
	}

	public void setRelease(float[] newEffect) {
		this.currentRelease = newEffect;
	}

	public void setSelect(float[] newEffect) {
		this.currentSelect = newEffect;
	}
}
