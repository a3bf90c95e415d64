/*
 * Screen for sending a feedback text of up to 140 characters. The base class calls init to set up
 * the counted input and a send button in the title bar. Pressing that button posts the text and
 * closes the screen once the server reports success; otherwise a toast explains.
 */
package com.prirevio.activity;

import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.prirevio.R;
import com.prirevio.ui.EditTextCount;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.utils.HttpUtils;
import com.utils.LogUtil;

import org.apache.commons.lang.StringUtils;

public class FeedbackActivity extends BaseActivity {
	private EditTextCount input;
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
	}

	@Override
	protected void init() {
		super.init();
		input = (EditTextCount) findViewById(R.id.ui_info);
		// Read from the launching intent, defaulting to 0 when the extra is absent.
		type = getIntent().getIntExtra("com.prirevio.bundle.tag", 0);
		input.setMaxLength(140);
		input.setHint(getString(R.string.txt_feekback_hint));
		setRightButton(android.R.drawable.ic_menu_send);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int id) {
		super.onCheckedChanged(radioGroup, id);
		LogUtil.trace(radioGroup, this);
	}

	@Override
	public void onRightClick() {
		// Blank or whitespace-only input is rejected locally with a toast and is never sent.
		if (StringUtils.isNotBlank(input.getContentText())) {
			HttpUtils.postFeedback(input.getContentText(), new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					displayProgressDialog(true);
				}

				@Override
				public void onSuccess(String result) {
					LogUtil.trace(result, FeedbackActivity.this);
					// The reply carries a status and a message. The message is toasted either way,
					// and only status "1" closes the screen.
					String status = HttpUtils.decodeField(result, "status");
					String msg = HttpUtils.decodeField(result, "msg");
					LogUtil.trace(msg, mContext);
					Toast.makeText(FeedbackActivity.this, msg, Toast.LENGTH_SHORT).show();
					if (status.equals("1")) {
						finish();
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					Toast.makeText(FeedbackActivity.this, FeedbackActivity.this.getString(R.string.error_network_connect),
							Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFinish() {
					// Called after either outcome, so the dialog opened in onStart is hidden
					// whether the post succeeded or failed.
					displayProgressDialog(false);
				}
			});
		} else {
			Toast.makeText(mContext, getString(R.string.error_content_blank), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onTitleChange() {

	}

	@Override
	public void onTitleClick() {

	}

	@Override
	protected void onBackKeyDown() {
		onBackPressed();
	}
}
