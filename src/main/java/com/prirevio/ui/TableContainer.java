/*
 * A LinearLayout built from XML attributes; its private init step adds no behaviour.
 */
package com.prirevio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TableContainer extends LinearLayout{


	public TableContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init(){
		
	}
}
