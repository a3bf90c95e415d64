/*
 * On click, clears holder.dialogVisible and dismisses holder.dialog through SocializeUtils if it
 * is showing.
 */
package com.umeng.socialize.view.abs;

import android.view.View;

import com.umeng.socialize.common.SocializeUtils;

class DialogDismissListener implements View.OnClickListener {
    final UserCenterItems.b holder;

    DialogDismissListener(UserCenterItems.b holder) {
        this.holder = holder;
    }

    /**
     * The flag clears even if the dialog is already hidden.
     */
    public void onClick(View view) {
        holder.dialogVisible = false;
        if (holder.dialog.isShowing()) {
            SocializeUtils.safeDismissDialog(holder.dialog);
        }
    }
}
