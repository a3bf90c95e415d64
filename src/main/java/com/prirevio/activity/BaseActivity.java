package com.prirevio.activity;

/**
 * 所有普通页面的基类: 顶部栏(ui_topbar)、底部栏(ui_foot, 可无)、对话框和跳转都由 BaseFragmentActivity 提供.
 */
public abstract class BaseActivity extends BaseFragmentActivity {
}
