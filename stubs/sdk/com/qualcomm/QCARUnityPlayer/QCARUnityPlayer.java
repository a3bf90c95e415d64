/*
 * Stand-in for Vuforia's Unity extension view com.qualcomm.QCARUnityPlayer.QCARUnityPlayer
 * (the Unity player surface showing the camera). Here a plain, empty FrameLayout.
 */
package com.qualcomm.QCARUnityPlayer;

import android.content.Context;
import android.widget.FrameLayout;

public class QCARUnityPlayer extends FrameLayout {

	public QCARUnityPlayer(Context context) {
		super(context);
	}
}
