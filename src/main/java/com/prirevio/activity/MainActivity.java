/*
 * Shows the tab host layout. init finds the TabHost and calls setup(), which TabHost requires
 * before any tab is added. The radio and title callbacks take no action.
 */
package com.prirevio.activity;

import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.prirevio.R;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    TabHost tabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_tab_host_radiogroup);
    }

    @Override
    protected void init() {
	super.init();
	tabHost = (TabHost) findViewById(R.id.tabhost);
	tabHost.setup();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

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
