/*
 * Base for every screen. onCreate records the screen width and registers the activity with
 * SysApplication, so that exit() can finish it. setContentView looks up the optional top bar and
 * bottom tab group and then calls init(), so subclasses build their views in init(). Back goes to
 * onBackKeyDown. Picking a bottom tab starts that tab's screen and finishes this one, unless
 * radioTag marks it as the current tab. The class also owns a single progress dialog and holds the
 * update receiver while resumed.
 */
package com.prirevio.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.prirevio.R;
import com.prirevio.core.AppReceiver;
import com.prirevio.core.IActivity;
import com.prirevio.ui.TopBarListener;
import com.prirevio.ui.Topbar;
import com.drasalio.arplifyshowcase.SysApplication;
import com.utils.SaveUtil;

/**
 * 页面的基类 (BaseActivity 与以 fragment 组成的页面): setContentView 时接好顶部栏(ui_topbar)和底部栏(ui_foot, 可无), 然后调用 init().
 */
public abstract class BaseFragmentActivity extends SherlockFragmentActivity implements IActivity, TopBarListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * Set to this when the object is constructed, so anonymous listeners can use it as a context.
	 */
	protected Context mContext = this;
	protected int screenWidth;
	private Topbar topbar;
	private RadioGroup foot;
	/** 本页对应的底部标签: "0" 单品, "1" 资讯, "3" 我的, "" 无 */
	private String radioTag = "";
	private Handler mHandler;
	private ProgressDialog progressDialog;
	/**
	 * Set in onResume and onPause, and read through isPause.
	 */
	private boolean pause;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenWidth = getScreenWidth();
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// topbar is null on layouts without ui_topbar. Its title starts as the activity's title.
		topbar = (Topbar) findViewById(R.id.ui_topbar);
		if (topbar != null) {
			topbar.setTitleByString(getTitle());
		}
		foot = (RadioGroup) findViewById(R.id.ui_foot);
		if (foot != null) {
			foot.setOnCheckedChangeListener(this);
		}
		// init runs inside each setContentView call, so a subclass that sets its content twice
		// also runs init twice.
		init();
	}

	protected void init() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		pause = false;
		// The receiver is registered only while the screen is resumed and dropped in onPause, so
		// only the screen in front holds a receiver for the update action.
		AppReceiver.register(this, "com.prirevio.intent_filter_update_app");
	}

	@Override
	protected void onPause() {
		super.onPause();
		pause = true;
		AppReceiver.unregister(this);
	}

	protected boolean isPause() {
		return pause;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackKeyDown();
			// Returning true consumes the key, so the default back handling never runs. Subclasses
			// change back behaviour by overriding onBackKeyDown.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回键: 有底部栏的主页面询问是否退出程序, 其余页面返回.
	 */
	protected void onBackKeyDown() {
		// foot is null exactly when the layout has no ui_foot. Such screens simply finish through
		// onLeftClick.
		if (foot == null) {
			onLeftClick();
			return;
		}
		new AlertDialog.Builder(this).setTitle("是否退出程序")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Finishes every activity registered in SysApplication, not just this one.
						SysApplication.getInstance().exit();
					}
				}).setNegativeButton("取消", null).show();
	}

	@Override
	public void onLeftClick() {
		finish();
	}

	@Override
	public void onRightClick() {
	}

	@Override
	public void onTitleClick() {
	}

	@Override
	public void onTitleChange() {
	}

	@Override
	public Topbar getTopbar() {
		return topbar;
	}

	@Override
	public void setRightButton(int type) {
		// This requires a layout with ui_topbar, because topbar is used without a null check.
		topbar.setRightDrawable(type);
	}

	@Override
	public void setTopbarTitle(CharSequence title) {
		topbar.setTitleByString(title);
	}

	public int getTopbarHeight() {
		// Returns the layout params height, so a bar declared wrap_content gives -2, not its
		// measured size. It is 0 when there is no bar.
		return topbar == null ? 0 : topbar.getLayoutParams().height;
	}

	public int getFootHeight() {
		return foot == null ? 0 : foot.getLayoutParams().height;
	}

	@Override
	public int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	public int getScreenHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	protected void setRadioTag(String tag) {
		radioTag = tag;
	}

	/** 选中底部标签但不跳转 */
	protected void selectedRadioGroup(int id) {
		// The listener is detached while checking so that onCheckedChanged does not navigate away,
		// and it is put back afterwards. This requires a bottom tab group.
		foot.setOnCheckedChangeListener(null);
		foot.check(id);
		foot.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// radioTag names this screen's own tab, so picking it does nothing. For example, on a
		// screen with tag 1, ui_tab_info is ignored, while ui_tab_product starts ProductActivity
		// and finishes this screen.
		if (checkedId == R.id.ui_tab_product && !"0".equals(radioTag)) {
			gotoActivity(ProductActivity.class, true);
		} else if (checkedId == R.id.ui_tab_info && !"1".equals(radioTag)) {
			gotoActivity(InfoActivity.class, true);
		} else if (checkedId == R.id.ui_tab_personal && !"3".equals(radioTag)) {
			// Login is checked when the tab is tapped, so the personal tab opens MeActivity when
			// logged in and VisitorActivity otherwise.
			gotoActivity(SaveUtil.isLogin(this) ? MeActivity.class : VisitorActivity.class, true);
		}
	}

	protected void gotoActivity(Class<?> cls) {
		gotoActivity(cls, false);
	}

	/**
	 * @param finish 跳转后是否关闭本页
	 */
	protected void gotoActivity(Class<?> cls, boolean finish) {
		startActivity(new Intent(this, cls));
		if (finish) {
			finish();
		}
	}

	protected void gotoActivity(Intent intent) {
		startActivity(intent);
	}

	@Override
	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	@Override
	public void displayProgressDialog(Boolean show) {
		if (show) {
			// Only one dialog exists at a time. A show call while one is open does nothing, and
			// hiding clears the field so the next show creates a new dialog.
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(this, null, "加载中...");
			}
		} else if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public AlertDialog.Builder displayAlertDialog(View view) {
		// show() creates and displays a dialog. The builder is returned rather than that dialog,
		// so callers cannot dismiss it through the return value.
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(view).setPositiveButton("确定", null);
		builder.show();
		return builder;
	}

	@Override
	public void displayAlertDialog(String content) {
		displayAlertDialog(content, null);
	}

	@Override
	public void displayAlertDialog(String content, DialogInterface.OnClickListener listener) {
		// With a null listener, the OK button just closes the dialog.
		new AlertDialog.Builder(this).setTitle("提示").setMessage(content).setPositiveButton("确定", listener).show();
	}

	/** 按宽度和图片原尺寸(w, h)算出等比高度 */
	protected int getImageHeightByWidth(int width, String w, String h) {
		// The multiplication runs first so integer division loses less precision. For example,
		// width 720 with w 1080 and h 1620 gives 720*1620/1080 = 1080. A non-numeric w or h throws
		// NumberFormatException, and w of 0 throws ArithmeticException.
		return width * Integer.parseInt(h) / Integer.parseInt(w);
	}
}
