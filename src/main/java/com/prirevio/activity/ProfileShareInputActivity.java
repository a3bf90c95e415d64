/*
 * Collects up to 140 characters of text and sends it to the platform chosen by the int extra
 * "com.prirevio.bundle.tag". That extra also picks the screen title from the title_share array.
 * The send button runs onRightClick, which does nothing while the text is blank.
 */
package com.prirevio.activity;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.androidquery.AQuery;
import com.prirevio.R;
import com.prirevio.ui.EditTextCount;
import com.cn.sc.commom.auth.sina.SinaWeibo;
import com.utils.LogUtil;
import com.utils.WeixinAuth;

import org.apache.commons.lang.StringUtils;

public class ProfileShareInputActivity extends BaseActivity {
	private EditTextCount input;
	/**
	 * 0 selects Sina Weibo, 1 and 2 a WeChat friend send, 3 WeChat moments; other values send
	 * nothing.
	 */
	private int type = 0;

	@Override
	public void onTitleChange() {
	}

	@Override
	public void onTitleClick() {
	}

	@Override
	public void onRightClick() {
		// Whitespace-only text counts as blank, so tapping send with it has no effect.
		if (StringUtils.isNotBlank(input.getContentText())) {
			switch (type) {
			case 0:
				SinaWeibo sina = new SinaWeibo(
						this,
						"YOUR_SINA_APP_KEY",
						"https://itunes.apple.com/cn/app/modaro/id000000000?ls=1&mt=8");
				// This path hands the Sina client a fixed app key and link; the typed text is not
				// passed.
				sina.start();
				break;
			case 1:
			case 2:
				AQuery aq = new AQuery(this);
				WeixinAuth wechat = new WeixinAuth(this, "YOUR_WEIXIN_APP_ID");
				// Cases 1 and 2 use the same two-argument handler and send the same message.
				wechat.sendAppDataToWX("Modaro 分享", input.getContentText(), "Modaro",
						null, 0, 0);
				break;
			case 3:
				AQuery aqT = new AQuery(this);
				// 第三个参数 1 表示分享到朋友圈
				WeixinAuth moments = new WeixinAuth(this, "YOUR_WEIXIN_APP_ID",
						1);
				moments.sendAppDataToWX("Modaro 分享", input.getContentText(), "Modaro",
						null, 0, 0);
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_input);
	}

	@Override
	protected void init() {
		super.init();
		this.input = (EditTextCount) findViewById(R.id.ui_info);
		this.type = getIntent().getIntExtra("com.prirevio.bundle.tag", 0);
		// The extra indexes the title array directly, so it must be a valid index, or this line
		// throws.
		String title = getResources().getStringArray(R.array.title_share)[this.type];
		setTopbarTitle(title);
		this.input.setMaxLength(140);
		setRightButton(android.R.drawable.ic_menu_send);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		super.onCheckedChanged(group, checkedId);
		LogUtil.trace(group, this);
	}
}
