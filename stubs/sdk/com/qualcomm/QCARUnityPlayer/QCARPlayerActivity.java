/*
 * Stand-in for Vuforia's Unity extension activity com.qualcomm.QCARUnityPlayer.QCARPlayerActivity
 * (the activity hosting the Unity player with the camera). Its content view holds one
 * QCARUnityPlayer view; after onCreate QCAR counts as initialized.
 */
package com.qualcomm.QCARUnityPlayer;

import android.app.Activity;
import android.os.Bundle;

import com.qualcomm.QCAR.QCAR;

public class QCARPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only an empty view is shown here, and no Unity scene or camera starts, unlike Vuforia's
		// activity.
		setContentView(new QCARUnityPlayer(this));
		QCAR.init();
	}
}
