/*
 * Main tabbed screen. Its title-bar button opens the profile screen when the personal tab is
 * current and the search screen on any other tab. Each time the window gains focus, it checks for
 * a usable SD card; if there is none, it shows a dialog that can only end by closing the screen.
 * The back key asks for confirmation before shutting the app down.
 */
package com.prirevio.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.prirevio.R;
import com.drasalio.arplifyshowcase.SysApplication;
import com.drasalio.arplifyshowcase.heper.UntityHeper;
import com.utils.ActivityManager;

public class IndexActivity extends BaseTabActivity {

    /**
     * Created with this activity and used only when the user confirms exit.
     */
    private ActivityManager activityManager = ActivityManager.getActivityManager(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init() {
        // Set before super.init() so the base tab setup sees model 0.
        currentModel = 0;
        super.init();

        setRightButton(R.drawable.skin_search);
    }

    @Override
    public void onRightClick() {
        // If the tab host has not been set yet, the click is ignored.
        if (mTabHost != null) {
            Intent it = null;
            // The current tab is told apart by comparing its tag with the host_personal string.
            if (mTabHost.getCurrentTabTag().equals(getResources().getString(R.string.host_personal))) {
                it = new Intent(IndexActivity.this, ProfileActivity.class);
                startActivity(it);
            } else {
                it = new Intent(IndexActivity.this, SearchActivity.class);
                startActivity(it);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onTitleChange() {
    }

    @Override
    public void onTitleClick() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only a focus gain asks; the shown dialog takes the focus, so it is not asked again.
        super.onWindowFocusChanged(hasFocus);

        // without a usable sd card the app cannot run, so force the user to quit
        if (hasFocus && UntityHeper.getSDPath() == null) {
            AlertDialog alert = new AlertDialog.Builder(this).setTitle("提示").setMessage("您的sd卡状态异常,程序即将退出，请检查手机sd卡状态!")
                    .setNeutralButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            IndexActivity.this.finish();
                        }
                    }).create();
            // Not cancelable, so the back key and outside touches cannot simply dismiss it. The
            // key listener below turns back into quitting instead.
            alert.setCancelable(false);
            alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        IndexActivity.this.finish();
                    }
                    // Returning false leaves the event unconsumed; the screen has already been
                    // finished.
                    return false;
                }
            });
            alert.show();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here. Leaving requires the confirm button, which finishes this
        // screen and then asks ActivityManager and SysApplication to exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(this).setTitle("是否退出程序")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            IndexActivity.this.finish();
                            activityManager.exit();
                            SysApplication.getInstance().exit();
                        }
                    }).setNegativeButton("取消", null).show();

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
