/*
 * Contract an activity offers to shared code: its Handler, its screen size, finish, a progress
 * dialog, alert dialogs built from a view or from text (with an optional click listener), and the
 * top bar's title and right button.
 */
package com.prirevio.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;

public interface IActivity {
	
	public void setHandler(Handler handler);
	
	public Handler getHandler();
	
	public int getScreenWidth();
	
	public int getScreenHeight();
	
	public void finish();
	
	/**
	 * 
	 * 显示进程条
	 * @param show
	 */
	public void displayProgressDialog(Boolean show);
	
	/**
	 * 
	 * 显示提示文本通知,将提示主文本放入xml中
	 * @param view
	 * @return
	 */
	public AlertDialog.Builder displayAlertDialog(View view);
	
	/**
	 * 
	 * 显示提示文本通知,不限制提示主文本
	 * @param content
	 */
	public void displayAlertDialog(String content);
	
	/**
	 * 
	 * 显示提示文本通知,带点击监听
	 * @param content
	 * @param listener
	 */
	public void displayAlertDialog(String content, DialogInterface.OnClickListener listener);

	public void setRightButton(int type);
	
	public void setTopbarTitle(CharSequence title);
	
}
