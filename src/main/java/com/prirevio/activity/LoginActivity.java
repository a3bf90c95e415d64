/*
 * Checks that both fields are filled, then posts them through HttpUtils.postLogin. On status 1 it
 * stores uid and userauth with SaveUtil.saveUser and finishes with RESULT_OK for the caller. Any
 * other status shows the server's message, and a network failure shows a generic error. The
 * progress dialog spans the request from onStart to onFinish.
 */
package com.prirevio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.prirevio.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.utils.HttpUtils;
import com.utils.SaveUtil;

/**
 * 登录: 成功时保存 uid 和 userauth, 以 RESULT_OK 关闭; 失败时显示服务器的 msg.
 */
public class LoginActivity extends BaseActivity {
	private EditText name;
	private EditText password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
	}

	@Override
	protected void init() {
		super.init();
		setTopbarTitle("登录");
		name = (EditText) findViewById(R.id.ui_login_name);
		password = (EditText) findViewById(R.id.ui_login_password);
		findViewById(R.id.ui_login_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		findViewById(R.id.ui_login_regist).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoActivity(RegistActivity.class);
			}
		});
	}

	private void login() {
		// Empty fields never reach the network. Only the length is checked, so input made of
		// spaces passes.
		if (name.getText().length() == 0 || password.getText().length() == 0) {
			Toast.makeText(mContext, getString(R.string.error_login_blank), Toast.LENGTH_SHORT).show();
			return;
		}
		HttpUtils.postLogin(name.getText().toString(), password.getText().toString(), new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				displayProgressDialog(true);
			}

			@Override
			public void onSuccess(String result) {
				// Status is compared as the text 1; any other value counts as a failed login and
				// shows the decoded message.
				if (HttpUtils.decodeField(result, "status").equals("1")) {
					SaveUtil.saveUser(mContext, HttpUtils.decodeField(result, "uid"),
							HttpUtils.decodeField(result, "userauth"));
					// The result is set before finish, so the caller receives RESULT_OK.
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(mContext, HttpUtils.decodeMsg(result), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(mContext, getString(R.string.error_network_connect), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				// onFinish runs after either outcome, so the dialog closes on success, server
				// error and network failure alike.
				displayProgressDialog(false);
			}
		});
	}
}
