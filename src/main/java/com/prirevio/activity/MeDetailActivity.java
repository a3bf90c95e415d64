/*
 * Shows the current user's released or liked items in a MemberView, whose header slides away on
 * upward swipes and returns on downward ones. init opens the tab id passed under
 * "bundle.key.data", released by default, and marks the personal tab selected. dispatchTouchEvent
 * lets the views handle each event first. It then may start a 300 ms animation of the header's
 * "layoutY". mIsAnim blocks further toggles until onAnimationEnd clears it.
 */
package com.prirevio.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import com.prirevio.R;
import com.prirevio.ui.MemberView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.utils.LogUtil;

public class MeDetailActivity extends BaseActivity implements
		Animator.AnimatorListener {
	private float startY = 0;
	private float lastY = -1;
	private float lastX = -1;
	private float distanceY = -1;

	private ObjectAnimator animator;
	private boolean mIsAnim = false;
	private boolean mIsTitleHide = false;
	private MemberView memberView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_detail);
	}

	@Override
	protected void init() {
		super.init();
		memberView = (MemberView) findViewById(R.id.ui_memberview);
		memberView.switchTabAndContent(getIntent().getIntExtra("bundle.key.data",R.id.ui_btn_released));
		setRadioTag("3");
		RadioButton current = (RadioButton) findViewById(R.id.ui_tab_personal);
		current.setChecked(true);
		selectedRadioGroup(current.getId());
		memberView.setFoot(findViewById(R.id.ui_foot));
	}

	@Override
	public void onRightClick() {

	}

	@Override
	public void onTitleChange() {

	}

	@Override
	public void onTitleClick() {

	}

	@Override
	protected void onBackKeyDown() {
		onBackPressed();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		super.dispatchTouchEvent(event);
		if (mIsAnim)
			return false;

		int action = event.getAction();
		float xPos = event.getX();
		float yPos = event.getY();

		if (action == MotionEvent.ACTION_DOWN) {
			lastY = yPos;
		} else if (action == MotionEvent.ACTION_MOVE) {
			// Example: a move from y 200 to y 190 with x changing by 3 gives distanceY 10 and
			// distanceX 3, so it counts as an upward swipe and hides a visible header.
			float distanceY = Math.abs(yPos - lastY);
			float distanceX = Math.abs(xPos - lastX);
			boolean down = yPos > lastY ? true : false;
			lastY = yPos;
			lastX = xPos;
			// a mostly vertical move hides or shows the header
			if (distanceX < 8 && distanceY > 8) {
				if (!mIsTitleHide && !down) {
					LogUtil.trace("!down", this);
					showTopbar(-getMemberHeader().getHeight());
				} else if (mIsTitleHide && down) {
					showTopbar(0);
				} else {
					// A swipe toward the state already reached changes nothing and starts no
					// animation.
					return false;
				}
				mIsTitleHide = !mIsTitleHide;
			} else {
				return false;
			}
			mIsAnim = true;
		}
		// Returns false in every case, after super has already delivered the event to the views.
		return false;
	}

	/**
	 * move the topbar to the given y position
	 */
	private void showTopbar(int dis) {
		if (getMemberHeader() == null)
			return;
		// The listener is removed before cancelling, so the old animation's callbacks cannot clear
		// mIsAnim or hide the header.
		if (animator != null) {
			animator.removeListener(this);
			animator.cancel();
		}
		// A dis of minus the header height moves it fully above its place, and 0 puts it back.
		animator = ObjectAnimator.ofInt(getMemberHeader(), "layoutY", dis)
				.setDuration(300);
		animator.addListener(this);
		animator.start();
	}

	public View getMemberHeader() {
		return memberView.getHeader();
	}

	@Override
	public void onAnimationStart(Animator animation) {
		// The header is made visible as soon as any animation starts, so it can be seen sliding in
		// either direction.
		getMemberHeader().setVisibility(View.VISIBLE);
		if (!mIsTitleHide)
			memberView.updateGridViews(mIsTitleHide);
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// When hiding, the header is set to GONE only once it has finished sliding out.
		if (mIsTitleHide) {
			getMemberHeader().setVisibility(View.GONE);
			memberView.updateGridViews(!mIsTitleHide);
		}
		mIsAnim = false;
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}
}
