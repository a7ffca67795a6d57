/*
 * Resets the password of the account whose name arrives as "mobile" in the Intent, using an
 * emailed verification code. Most requests go through the base class's httpResquest and come back,
 * keyed by a tag, in getHttpResultForTag. Each success there triggers the next step: a confirmed
 * code send starts the resend countdown, a verified code leads to the reset, and a successful
 * reset leads to a login. A successful login saves the session, exits through BaseApplication and
 * opens Main. The password field holds the value checked by the next button and is reused by the
 * reset and login steps.
 */
package com.sz.qw;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ralletix.ipcam.BaseActivity;
import com.ralletix.ipcam.BaseApplication;
import com.ralletix.ipcam.activity.Main;
import com.ralletix.ipcam.globle.GToast;
import com.ralletix.ipcam.globle.LogUtils;
import com.ralletix.ipcam.utils.IntentUtils;
import com.ralletix.ipcam.utils.SharedPreUtils;
import com.sz.jalnonor.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity {

	private final String TAG = "RegisterNewAccountActivity";

	private EditText smscode_text;
	private Button button_next, send_sms_again;

	private TimeCount time;
	private static final int COUNT_TOTAL = 1000 * 120; // 120s
	private static final int COUNT_INTERVAL = 1000;
	private ClearEditText password_1_text;
	private ClearEditText password_2_text;
	private String password;
	private TextView textView_mobile;
	/**
	 * Index 0 tags the code request, 1 the password reset, 2 the login and 3 the code
	 * verification. The handler matches replies against these strings, so both sides must use the
	 * same index.
	 */
	private String[] httpTag={"getCode","getPassword","login","verify_code"};
	
	/**
	 * countryCode is read from the Intent and used only when the login result is saved.
	 */
	String countryCode;
	String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.common_title);
		CommonTitleBar
				.addLeftBackAndMidTitle(this, getString(R.string.forget_password_text));

		setContentView(R.layout.activity_forget_password);
		Intent intent = getIntent();
		mobile = intent.getStringExtra("mobile");
		countryCode = intent.getStringExtra("countryCode");
		smscode_text = (EditText) findViewById(R.id.smscode);
		password_1_text = (ClearEditText) findViewById(R.id.password_1_tv);
		password_2_text = (ClearEditText) findViewById(R.id.password_2_tv);
		button_next = (Button) findViewById(R.id.button_next);
		send_sms_again = (Button) findViewById(R.id.send_sms_again);

		textView_mobile = (TextView) findViewById(R.id.textView_mobile);
		// Unlike the registration screen, an absent number is not rejected here. The resend
		// handler checks it instead, and the countdown is not started on entry.
		textView_mobile.setText(mobile == null ? "" : mobile);
			// Checks run in order: an empty code or first password, then either password shorter
			// than 6, then a mismatch. Only input passing all three reaches verify_code.
			button_next.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String emailCode = smscode_text.getText().toString().trim();
					password = password_1_text.getText().toString();
					String password_2 = password_2_text.getText().toString();
					if (emailCode.length() == 0 || password.length() == 0) {
						Toast.makeText(ForgetPasswordActivity.this,
								"pls input email code and password! ",
								Toast.LENGTH_SHORT).show();
						return;
					}
					Log.d(TAG, "smdcode=" + emailCode);
					// "abc12" fails as too short, while "abc123" against "abc124" passes the
					// length check and fails as not matching.
					if (password.length() >= 6 && password_2.length() >= 6) {
						if (password.equals(password_2)) {
							verify_code(emailCode);
						} else {
							Toast.makeText(ForgetPasswordActivity.this,
									"Password not match! ", Toast.LENGTH_SHORT)
									.show();
							return;
						}

					} else {
						Toast.makeText(ForgetPasswordActivity.this,
								"Password is Null or is Short! ",
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
			});
			send_sms_again.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mobile != null && mobile.length() > 0) {
						requestEmailCode(mobile);
					} else {
						Toast.makeText(ForgetPasswordActivity.this,
								"please input mobile.", Toast.LENGTH_SHORT)
								.show();
					}
				}
			});

	}

	
	//验证邮箱验证码
	public void verify_code(String emailCode) {
		// The map goes to httpResquest as the request parameters under tag "verify_code". A reply
		// with code 200 calls reset_password.
		HashMap<String, Object> heads = new HashMap<String, Object>();
		heads.put("username", mobile);
		heads.put("emailCode", emailCode);
		httpResquest(httpTag[3], "https://api.camera-service.example/user/email_code_verify", heads);
	}
	
	//邮箱找回密码
	public void reset_password() {
		// The code is read again from the field, and password holds what the next button
		// validated, because reset_password runs only after verification succeeds.
		String emailCode=smscode_text.getText().toString().trim();
		HashMap<String, Object> heads = new HashMap<String, Object>();
		heads.put("username", mobile);
		heads.put("newPassword", password);
		heads.put("smsCode", emailCode);
		httpResquest(httpTag[1], "https://api.camera-service.example/user/reset_pwd", heads);
	}
	
	public void requestEmailCode(String username) {
		// The "type" value tells the code request which purpose it is for. The countdown starts
		// only once the reply confirms the code was sent.
		HashMap<String, Object> heads = new HashMap<String, Object>();
		heads.put("username", username);
		heads.put("type", "reset_password");
		httpResquest(httpTag[0], "https://api.camera-service.example/user/request_email_code", heads);
	}

	@Override
	protected void getHttpResultForTag(String tag, HashMap<String, Object> result) {
		// Assumes every reply carries a "_status" map. "_code" is parsed via toString, so 200
		// counts as success whether it arrives as a number or as the text "200". On any other
		// code, "_message" is shown only if present.
		HashMap<String, Object> getStatus= (HashMap<String, Object>) result.get("_status");
		LogUtils.e("========getStatus======"+getStatus.get("_message"));
		if (httpTag[0].equals(tag)) {
			if (Integer.parseInt(getStatus.get("_code").toString())==200) {
				GToast.show(ForgetPasswordActivity.this, R.string.verification_code_has_been_sent_);
				// Starting the timer only on success leaves the resend button enabled after a
				// failed request.
				time = new TimeCount(COUNT_TOTAL, COUNT_INTERVAL);
				time.start();
			}else if(getStatus.get("_message")!=null){
				GToast.show(ForgetPasswordActivity.this, getStatus.get("_message").toString());
			}
		}else if (httpTag[3].equals(tag)) {
			if (Integer.parseInt(getStatus.get("_code").toString())==200) {
				reset_password();
			}else if(getStatus.get("_message")!=null){
				GToast.show(ForgetPasswordActivity.this, getStatus.get("_message").toString());
			}
		}else if (httpTag[1].equals(tag)) {
			if (Integer.parseInt(getStatus.get("_code").toString())==200) {
				GToast.show(ForgetPasswordActivity.this, R.string.reset_password_succeed_);
				// The new password is stored before the login attempt, so it is saved even if the
				// login then fails.
				SharedPreUtils.getInstance(ForgetPasswordActivity.this).addOrModify("password", password);	
				userLogin(mobile, password);			
			}else if(getStatus.get("_message")!=null){
				GToast.show(ForgetPasswordActivity.this, getStatus.get("_message").toString());
			}
		}else if (httpTag[2].equals(tag)) {
			if (Integer.parseInt(getStatus.get("_code").toString())==200) {
				GToast.show(ForgetPasswordActivity.this, R.string.login_success_);
				// "_data" must hold "uid" and a "global_sesison" map. The token is saved to
				// preferences and the application only when it is non-null.
				HashMap<String, Object> getData= (HashMap<String, Object>) result.get("_data");
				SharedPreUtils.getInstance(ForgetPasswordActivity.this).addOrModify("uid", String.valueOf(getData.get("uid")));
				SharedPreUtils.getInstance(ForgetPasswordActivity.this).addOrModify("countryCode", countryCode);
				SharedPreUtils.getInstance(ForgetPasswordActivity.this).addOrModify("username", mobile);
				SharedPreUtils.getInstance(ForgetPasswordActivity.this).addOrModify("password", password);
				SharedPreUtils.getInstance(ForgetPasswordActivity.this).addOrModify("mobile", mobile);
				HashMap<String, Object> global_sesison= (HashMap<String, Object>) getData.get("global_sesison");
				if (global_sesison.get("token")!=null) {
					SharedPreUtils.getInstance(ForgetPasswordActivity.this).addOrModify("token", String.valueOf(global_sesison.get("token")));
					BaseApplication.getInstance().setToken(String.valueOf(global_sesison.get("token")));
				}
				if (getData.get("uid")!=null) {
					BaseApplication.getInstance().setUid(Integer.parseInt(String.valueOf(getData.get("uid"))));
				}
				// exit() on the application runs before Main is started, and Main is launched from
				// this activity.
				BaseApplication.getInstance().exit();
				IntentUtils.startActivity(ForgetPasswordActivity.this, Main.class);
			}else if(getStatus.get("_message")!=null){
				GToast.show(ForgetPasswordActivity.this, getStatus.get("_message").toString());
			}
		}
		// The base handler runs for every tag, after the branches above, including tags matching
		// none of them.
		super.getHttpResultForTag(tag, result);
	}
	
	
	/**
	 * The reply arrives under tag "login" and is handled in the last branch of
	 * getHttpResultForTag.
	 */
	private void userLogin(String username,String password) {
		HashMap<String, Object> headers = new HashMap<String, Object>();
		headers.put("username", username);
		headers.put("password", password);
		httpResquest(httpTag[2], "https://api.camera-service.example/user/login",
						headers);
	}
	
	
	/**
	 * This is a Volley path separate from the tag-based flow. If "error" is 0, it rereads the
	 * first password field and calls resetPwd. Otherwise it shows info.message, and a JSON failure
	 * shows the exception text.
	 */
	private void validate_code(String phone, String code) {
		Map<String, String> m = new HashMap<String, String>();
		m.put("phone", phone);
		m.put("code", code);
		String request_url = "https://api.camera-service.example?action=validate_code"
				+ Common.GetTimeAndAPITokenPara() + Common.GetUrlPara(m);
		Log.d(TAG, request_url);
		// mVolley is created on first use with the application and shared by validate_code and
		// resetPwd.
		if (mVolley == null)
			mVolley = Volley.newRequestQueue(getApplication());
		final ProgressDialog progressDialog = ProgressDialog.show(
				ForgetPasswordActivity.this, null, "Loading...");
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET,
				request_url, (JSONObject) null, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						System.out.println("response=" + response);
						int code;
						try {
							code = response.getInt("error");
							if (0 == code) {
								password = password_1_text.getText().toString();
								resetPwd(mobile, password);
							} else {
								String message = response.getJSONObject("info")
										.getString("message");
								Toast.makeText(ForgetPasswordActivity.this,
										message, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e1) {
							Toast.makeText(getApplicationContext(), e1.getMessage(),
									Toast.LENGTH_SHORT).show();

							e1.printStackTrace();
						}

						if (progressDialog.isShowing()
								&& progressDialog != null) {
							progressDialog.dismiss();
						}
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(),
								error.getMessage(), Toast.LENGTH_SHORT).show();
						System.out.println("sorry,Request Error.");
						if (progressDialog.isShowing()
								&& progressDialog != null) {
							progressDialog.dismiss();
						}
					}
				});
		mVolley.add(jsonObjectRequest);
	}

	/**
	 * Shows info.message whatever the "error" code is, and dismisses the shared progressDialog
	 * field.
	 */
	Listener<JSONObject> request_sms_listener = new Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			System.out.println("response=" + response);
			int code;
			try {
				code = response.getInt("error");
				Log.d("RegisterNewAccountActivity", "code=" + code);
				String message = response.getJSONObject("info").getString(
						"message");
				Toast.makeText(getApplicationContext(), message,
						Toast.LENGTH_SHORT).show();
			} catch (JSONException e1) {

				e1.printStackTrace();
			}

			if (progressDialog.isShowing() && progressDialog != null) {
				progressDialog.dismiss();
			}

		}
	};
	ProgressDialog progressDialog = null;

	ErrorListener error_listener = new ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(ForgetPasswordActivity.this, error.getMessage(),
					Toast.LENGTH_SHORT).show();
			System.out.println("sorry, Request Error.");
			if (progressDialog.isShowing() && progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	};

	/**
	 * Sends the new password in the query string. With "error" 0 it sets RESULT_OK before
	 * finishing, so a caller that started this screen for a result sees success. Other codes show
	 * info.message.
	 */
	private void resetPwd(String username, String new_password) {
		Map<String, String> m = new HashMap<String, String>();
		m.put("username", username);
		m.put("new_password", new_password);
		String request_url = "https://api.camera-service.example?action=reset_pwd"
				+ Common.GetTimeAndAPITokenPara() + Common.GetUrlPara(m);
		if (mVolley == null)
			mVolley = Volley.newRequestQueue(getApplication());
		// This final local dialog is captured by both callbacks below, so it is separate from the
		// progressDialog field.
		final ProgressDialog progressDialog = ProgressDialog.show(
				ForgetPasswordActivity.this, null, "Reset password...");
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET,
				request_url, (JSONObject) null, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						System.out.println("response=" + response);
						int code;
						try {
							code = response.getInt("error");
							if (0 == code) {
								Toast.makeText(ForgetPasswordActivity.this,
										"Password modify ok! ",
										Toast.LENGTH_SHORT).show();
								ForgetPasswordActivity.this.setResult(RESULT_OK);
								finish();
							} else {
								String message = response.getJSONObject("info")
										.getString("message");
								Toast.makeText(getApplicationContext(),
										message, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e1) {

							e1.printStackTrace();
						}

						if (progressDialog.isShowing()
								&& progressDialog != null) {
							progressDialog.dismiss();
						}
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(),
								error.getMessage(), Toast.LENGTH_SHORT).show();
						System.out.println("sorry,Request Error.");
						if (progressDialog.isShowing()
								&& progressDialog != null) {
							progressDialog.dismiss();
						}
					}
				});
		mVolley.add(jsonObjectRequest);
	}

	public class TimeCount extends CountDownTimer {

		/**
		 * The button is disabled when the timer is built, and onFinish restores its label, its
		 * enabled state and its normal background.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			send_sms_again.setEnabled(false);
			send_sms_again.setBackgroundResource(R.drawable.editview_press_bg);
		}

		@Override
		public void onFinish() {
			send_sms_again.setText(getResources().getString(
					R.string.sent_again));
			send_sms_again.setEnabled(true);
			send_sms_again.setBackgroundResource(R.drawable.editview_bg);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction: 119800 ms left shows "119 s".
			send_sms_again.setText(millisUntilFinished / 1000 + " s");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (time != null)
			time.cancel();
	}

	/**
	 * Left empty; the views are looked up in onCreate instead.
	 */
	@Override
	protected void initView() {
	}

}
