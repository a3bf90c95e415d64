/*
 * Registers a new account. The click handler checks the fields in order and shows a toast for the
 * first problem found. When all pass, it posts name, email and password to the server. A reply
 * whose status is "1" opens IndexActivity, finishes this screen and stores the returned uid and
 * auth token. Any other status, or a network failure, shows an alert instead.
 */
package com.prirevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.prirevio.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.utils.HttpUtils;
import com.utils.SaveUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends BaseActivity {
	private EditText name;
	private EditText email;
	private EditText password;
	private EditText password1;
	private Button login;
	private Button regist;

	private Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_regist);

		// Views are looked up right after the layout is set, and setViews needs the regist button
		// they find.
		findViews();
		setViews();

	}

	@Override
	protected void onBackKeyDown() {
		onLeftClick();
	}

	@Override
	protected void init() {
		super.init();
		this.mHandler = new Handler();
	}

	private void findViews() {
		this.name = (EditText) findViewById(R.id.name);
		this.email = (EditText) findViewById(R.id.email);
		this.password = (EditText) findViewById(R.id.password);
		this.password1 = (EditText) findViewById(R.id.password1);

		this.regist = (Button) findViewById(R.id.btn_regist);

	}

	/**
	 * On success the info text is ignored; on failure a fixed message is shown instead of it.
	 */
	private void registResult(boolean success, String info) {
		if (success) {
			Intent intent = new Intent(this, IndexActivity.class);
			startActivity(intent);

			// Finishing removes this screen from the back stack, so Back from the index does not
			// return to the form.
			this.finish();
		} else {
			displayAlertDialog(getString(R.string.msg_on_fail));
		}
	}

	private void setViews() {

		this.regist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String nameStr = name.getText().toString();
				String emailStr = email.getText().toString();
				String passwordStr = password.getText().toString();
				String password1Str = password1.getText().toString();
				// The checks run in order and stop at the first failure: empty name, empty email,
				// badly formed email, empty password, then a second password that differs. The
				// email checks share one message, and so do the password checks.
				if (nameStr == null || nameStr.equals("")) {
					Toast.makeText(mContext,
							getString(R.string.error_register_username),
							Toast.LENGTH_SHORT).show();
				} else if (emailStr == null || emailStr.equals("")) {
					Toast.makeText(mContext,
							getString(R.string.error_register_email),
							Toast.LENGTH_SHORT).show();
				} else if (!validEmail(emailStr)) {
					Toast.makeText(mContext,
							getString(R.string.error_register_email),
							Toast.LENGTH_SHORT).show();
				} else if (passwordStr == null || passwordStr.equals("")) {
					Toast.makeText(mContext,
							getString(R.string.error_register_password),
							Toast.LENGTH_SHORT).show();
				} else if (!passwordStr.equals(password1Str)) {
					Toast.makeText(mContext,
							getString(R.string.error_register_password),
							Toast.LENGTH_SHORT).show();
				} else {
					 // post 提交
					  
					 HttpUtils.postRegist(nameStr, emailStr, passwordStr,
					 new
					 AsyncHttpResponseHandler() {

					 @Override
					 public void onSuccess(String content) {
					 // 返回内容含用户凭证,不写入日志
					 Log.e("TAG", "post result received");
					 JSONObject jo;
					 try {
					 jo = new JSONObject(content);
					 // getString throws JSONException when a key is missing, so a reply without
					 // status or msg skips every branch below.
					 String status = jo.getString("status");
					 String msg = jo.getString("msg");
					 if (status.equals("1")) {
					
					 Toast.makeText(mContext,getString(R.string.msg_register_success),Toast.LENGTH_SHORT).show(); 
					 // The user is still saved after this call: finish() only schedules the close
					 // and does not stop this method.
					 registResult(true, msg);
					
					 // If uid or userauth is missing, the exception is caught, registration is
					 // still treated as done, and nothing is saved.
					 String uid = jo.getString("uid");
					 String auth = jo.getString("userauth");
					 SaveUtil.saveUser(mContext, uid, auth);
					
					 } else {
					 registResult(false, msg);
					 }
					 } catch (JSONException e) {
					
					 e.printStackTrace();
					 }
					 }
					
					 @Override
					 public void onFinish() {
					 // Runs after success or failure, so the dialog opened in onStart always
					 // closes.
					 displayProgressDialog(false);
					 }
					
					 @Override
					 public void onFailure(Throwable error,
					 String content) {
					
					 Log.e("TAG", "post fali="+ content);
					 registResult(false,
					 getString(R.string.error_network_connect));
					 }
					
					 @Override
					 public void onStart() {
					 displayProgressDialog(true);
					 }
					 });
				}
			}
		});

	}

	@Override
	public void onTitleChange() {
	}

	@Override
	public void onTitleClick() {
	}

	@Override
	public void onRightClick() {
	}

	public static boolean validEmail(String email) {
		Pattern pattern = Pattern
				.compile("(?:\\w(?:[-._\\w]*\\w)?@\\w[-._\\w]*\\w\\.\\w{2,}$)");
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

}
