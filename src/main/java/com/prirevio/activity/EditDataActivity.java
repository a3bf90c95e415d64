/*
 * Shows only the edit-data layout; its title-bar callbacks from the base activity do nothing.
 */
package com.prirevio.activity;

import android.os.Bundle;

import com.prirevio.R;

public class EditDataActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_data);
		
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

}
