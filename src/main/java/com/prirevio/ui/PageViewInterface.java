/*
 * Adapter access plus the Destroy lifecycle, implemented by PageListView.
 */
package com.prirevio.ui;

import android.widget.ListAdapter;

import com.prirevio.core.Destroy;

public interface PageViewInterface extends Destroy{

	public void setAdapter(ListAdapter adapter);
	public ListAdapter getAdapter();
}
