/*
 * Manual email login screen. It is prefilled with the saved mobile value, validates the entered
 * address and password, and sends a login request. On success it stores credentials and session
 * data and then opens Main. Links lead to password recovery and to registration, both started for
 * a result, but only the registration result is read back to prefill the address. The email and
 * password fields hold the last submitted values so that the response handler can save them.
 */
package com.sz.qw;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralletix.ipcam.BaseActivity;
import com.ralletix.ipcam.BaseApplication;
import com.ralletix.ipcam.activity.Main;
import com.ralletix.ipcam.globle.GToast;
import com.ralletix.ipcam.utils.IntentUtils;
import com.ralletix.ipcam.utils.SharedPreUtils;
import com.sz.jalnonor.R;

import java.util.HashMap;

public class UserLoginActivity extends BaseActivity {
	private String email;
	private String password;
	private final String TAG = UserLoginActivity.class.getSimpleName();
	private EditText username_text;
	private ClearEditText password_text;
	private TextView forget_password_textview,new_account_text;
	private Button button_next;
	private String[] httpTag = {"login"};
	String countryCode;
	//对邮箱的地址进行验证判断
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userlogin);

		String mobile = SharedPreUtils.getInstance(this).getMobile();
		// Taken from the launching intent and may be null; on a successful login it is saved
		// exactly as received.
		countryCode = getIntent().getStringExtra("countryCode");
		username_text = (EditText) findViewById(R.id.username);
		password_text = (ClearEditText) findViewById(R.id.password_tv);
		button_next = (Button) findViewById(R.id.button_next);

		// The saved mobile value prefills the address field, and null becomes empty text.
		username_text.setText(mobile == null ? "": mobile);
		forget_password_textview = (TextView) findViewById(R.id.forget_password_textview);
		new_account_text = (TextView) findViewById(R.id.new_account_text);

		ToolBox.addTextUnderLine(forget_password_textview);
		ToolBox.addTextUnderLine(new_account_text);
		
		button_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // The address is trimmed and lower-cased, and the password is only trimmed. Checks
			    // stop at the first failure: empty address, then invalid format, then empty
			    // password. Unlike registration, there is no minimum password length.
			    email = username_text.getText().toString().trim().toLowerCase();
				password = password_text.getText().toString().trim();
                Log.d(TAG, "smdcode="+email);
				if(TextUtils.isEmpty(email)){
					GToast.show(UserLoginActivity.this, R.string.email_not_null_);
				} else if(!ToolBox.isEmail(email)){
					GToast.show(UserLoginActivity.this, R.string.email_Illegal_);
				} else if(TextUtils.isEmpty(password)){
					GToast.show(UserLoginActivity.this, R.string.password_not_null_);
				} else {
					userLogin(email, password);
				}
			}
		});

		forget_password_textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current address, trimmed but not lower-cased, goes to the recovery screen
				// under the "mobile" extra.
				String mobile = username_text.getText().toString().trim();
				Intent intent = new Intent();
				intent.putExtra("mobile",mobile);
				intent.setClass(UserLoginActivity.this, ForgetPwdActivity.class);
				startActivityForResult(intent, Common.REQUEST_CODE_REGISTER_LOGIN_FORGETPW);
			}
		});

		new_account_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent register = new Intent();
				register.setClass(getApplicationContext(), RegisterActivity.class);
				// Request code 1 is the one onActivityResult uses to recognise the registration
				// screen.
				startActivityForResult(register, 1);
				
			}
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request 1 is used. Its "mobile" extra replaces the address field,
		// or empty text when the extra is absent.
		if(resultCode == RESULT_OK) {
			if (requestCode == 1) {
			    String email = data.getStringExtra("mobile");
				username_text.setText(email==null ? "" : email);
			}
		}
	}
	

	/**
	 * Unlike the login calls on the splash and registration screens, this one does not call
	 * setIsNeedLoadPressdialog.
	 */
	private void userLogin(String username, String password) {
		HashMap<String, Object> heads = new HashMap<String, Object>();
		heads.put("username", username);
		heads.put("password", password);
		String url = "https://account.camera-service.example/user/login";
		httpResquest(httpTag[0], url, heads);
	}
	
	@Override
	protected void getHttpResultForTag(String tag, HashMap<String, Object> result) {
		@SuppressWarnings("unchecked")
		HashMap<String, Object> getStatus = (HashMap<String, Object>) result.get("_status");
		
		if (httpTag[0].equals(tag)) {
			// On success, uid, countryCode, username, password and mobile are saved, with the last
			// three taken from email and password, plus the token when present. Online is then set
			// to true, and Main starts after the application's exit() call, without this activity
			// finishing itself.
			if (Integer.parseInt(getStatus.get("_code").toString()) == 200) {
				GToast.show(UserLoginActivity.this, R.string.login_success_);
				HashMap<String, Object> getData = (HashMap<String, Object>) result.get("_data");
				SharedPreUtils.getInstance(this).addOrModify("uid",String.valueOf(getData.get("uid")));
				SharedPreUtils.getInstance(this).addOrModify("countryCode",countryCode);
				SharedPreUtils.getInstance(this).addOrModify("username", email);
				SharedPreUtils.getInstance(this).addOrModify("password", password);
				SharedPreUtils.getInstance(this).addOrModify("mobile", email);
				HashMap<String, Object> global_sesison = (HashMap<String, Object>) getData.get("global_sesison");
				if (global_sesison.get("token") != null) {
					SharedPreUtils.getInstance(this).addOrModify("token",String.valueOf(global_sesison.get("token")));
					BaseApplication.getInstance().setToken(String.valueOf(global_sesison.get("token")));
				}
				
				if (getData.get("uid") !=null ) {
					SharedPreUtils.getInstance(this).setUserId((Integer.valueOf(getData.get("uid").toString())));
					BaseApplication.getInstance().setUid(Integer.parseInt(String.valueOf(getData.get("uid"))));
				}
				BaseApplication.getInstance().setOnline(true);
				BaseApplication.getInstance().exit();
				IntentUtils.startActivity(UserLoginActivity.this, Main.class);
			} else {
				// On failure, the server's _message is shown when present; with no message, this
				// branch shows nothing.
				if (getStatus.get("_message") !=null) {
					GToast.show(UserLoginActivity.this, getStatus.get("_message").toString());
				}
			}
		}
		
		// The base handler runs for every tag after this screen's own handling.
		super.getHttpResultForTag(tag, result);
	}

	@Override
	protected void initView() {
		
	}
}
