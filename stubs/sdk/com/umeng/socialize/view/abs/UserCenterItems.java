// Stand-in for the outside Umeng social SDK class com.umeng.socialize.view.abs.UserCenterItems.
// Plain stand-in: only the holder b with the fields DialogDismissListener uses.
package com.umeng.socialize.view.abs;

import android.app.Dialog;

public class UserCenterItems {
	static class b {
		boolean dialogVisible;
		Dialog dialog;
	}
}
