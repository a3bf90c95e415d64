/*
 * Shows a member's released or liked items in a MemberView, opening the tab id passed under
 * "bundle.key.data", released by default. Upward swipes slide the header away and downward swipes
 * bring it back. dispatchTouchEvent lets the views handle each event first, then may start a 300
 * ms animation of the header's "layoutY". mIsAnim ignores further swipes until onAnimationEnd
 * clears it. Each resume records a "user_center" analytics event.
 */
package com.prirevio.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.prirevio.R;
import com.prirevio.ui.MemberView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;
import com.utils.LogUtil;

public class MemberDetailActivity extends BaseActivity implements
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
		setContentView(R.layout.activity_member_detail);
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
	protected void init() {
		super.init();
		MemberView mv = (MemberView) findViewById(R.id.ui_memberview);
		mv.switchTabAndContent(getIntent().getIntExtra("bundle.key.data",
				R.id.ui_btn_released));
		mv.setFoot(findViewById(R.id.ui_foot));
		setRadioTag("");
		// memberView must be set before any swipe, since getMemberHeader reads it.
		memberView = mv;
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
			// Example: a move from y 300 to y 312 with x changing by 2 gives distanceY 12 and
			// distanceX 2, a downward swipe that brings a hidden header back.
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
		// Removing the listener before cancelling keeps the old animation's callbacks from
		// clearing mIsAnim or hiding the header.
		if (animator != null) {
			animator.removeListener(this);
			animator.cancel();
		}
		// A dis of minus the header height moves it fully above its place, and 0 restores it.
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
		// Visible from the start, so the header can be seen while it slides either way.
		getMemberHeader().setVisibility(View.VISIBLE);
		if (!mIsTitleHide)
			memberView.updateGridViews(mIsTitleHide);
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// When hiding, the header becomes GONE only after it has slid out.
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
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onEvent(mContext, "user_center");
	}
}
