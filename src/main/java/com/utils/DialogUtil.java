/*
 * Keeps at most one progress dialog, held in a static field.
 */
package com.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One shared progress dialog: showDialog opens it on ctx, closeDialog dismisses it.
 */
public class DialogUtil {

	private static ProgressDialog dialog;

	public static void showDialog(Context ctx) {
		// Closing first means an earlier dialog is never left open and unreachable.
		closeDialog();
		dialog = ProgressDialog.show(ctx, null, "正在加载...");
	}

	public static void closeDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
