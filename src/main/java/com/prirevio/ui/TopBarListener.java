/*
 * Callbacks for taps on a top bar's left, right and title areas, plus access to the bar.
 */
package com.prirevio.ui;

public interface TopBarListener {
	public void onLeftClick();
	public void onRightClick();
	public void onTitleClick();
	public void onTitleChange();
	public Topbar getTopbar();
}
