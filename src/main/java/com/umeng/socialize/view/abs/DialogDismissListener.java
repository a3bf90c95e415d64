package com.umeng.socialize.view.abs;

import com.umeng.socialize.common.SocializeUtils;

class ar_2 implements android.view.View.OnClickListener {
    final   com.umeng.socialize.view.abs.UserCenterItems.b holder;

    ar_2(   com.umeng.socialize.view.abs.UserCenterItems.b bVar) {
        holder = bVar;
    }

    public void onClick(android.view.View view) {
        holder.dialogVisible = false;
        if (((com.umeng.socialize.view.abs.UserCenterItems.b)holder).dialog.isShowing()) {
            SocializeUtils.safeDismissDialog(((com.umeng.socialize.view.abs.UserCenterItems.b)holder).dialog);
        }
    }
}
