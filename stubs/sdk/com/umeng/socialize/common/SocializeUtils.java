// Stand-in for the outside Umeng social SDK class com.umeng.socialize.common.SocializeUtils.
// Plain stand-in: dismisses a dialog without letting a failure (e.g. a finished window) escape.
package com.umeng.socialize.common;

import android.app.Dialog;

public class SocializeUtils {
	public static void safeDismissDialog(Dialog dialog) {
		try {
			dialog.dismiss();
		} catch (Exception e) {
		}
	}
}
