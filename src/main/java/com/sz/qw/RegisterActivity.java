/*
 * Drives email sign-up: the user enters an address and a password twice, the address is checked
 * with the server when a password field gains focus, and a valid form sends a registration
 * request. Requests go through the inherited httpResquest with a tag from httpTag. Each response
 * returns to getHttpResultForTag under the same tag, which picks the next step. A successful
 * registration at once starts a login with the email and firstpwd values captured at click time,
 * and a successful login stores credentials and session data and then opens Main. The password
 * fields are disabled while the address is invalid or already taken, and enabled again once it is
 * edited or confirmed free.
 */
package com.sz.qw;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralletix.ipcam.BaseActivity;
import com.ralletix.ipcam.BaseApplication;
import com.ralletix.ipcam.activity.Main;
import com.ralletix.ipcam.globle.GToast;
import com.ralletix.ipcam.utils.IntentUtils;
import com.ralletix.ipcam.utils.SharedPreUtils;
import com.sz.jalnonor.R;

import java.util.HashMap;

public class RegisterActivity extends BaseActivity {
	String countryCode;
	private final String TAG = RegisterActivity.class.getSimpleName();
	private ClearEditText mobile_num_tv;
	private ClearEditText password1_edit,password2_edit;
	
	private TextView email_error;
	private TextView password_error;
	private Button button_next;
	private String mobileno;
	private final int GET_CODE = 1000;
	
	
	/**
	 * Request tags: index 0 is the availability check, 1 is registration and 2 is login.
	 * getHttpResultForTag compares the incoming tag with these same entries, so reordering them
	 * changes which branch handles which response.
	 */
	private String[] httpTag = {"isCheck_Register","register","login"};
	/**
	 * Set on each Next click and used again after the registration response to log in and to save
	 * credentials, so they always hold the last submitted form.
	 */
	String email,firstpwd;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.common_title);
        // The click listener passed here calls finish() directly, so it skips the confirmation
        // dialog that onBackPressed shows.
        CommonTitleBar.addAllTitle(this, getString(R.string.cancel), getString(R.string.register), "", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		}, null);
		setContentView(R.layout.activity_register);
		
		mobile_num_tv = (ClearEditText) findViewById(R.id.mobile_num_tv);
		
		password1_edit = (ClearEditText) findViewById(R.id.edit_password1);
		password2_edit = (ClearEditText) findViewById(R.id.edit_password2);
		
		email_error = (TextView) findViewById(R.id.tv_email_error);
		password_error = (TextView) findViewById(R.id.tv_password_error);
		
		button_next = (Button) findViewById(R.id.button_next);
		
		button_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			    // The address is lower-cased before validation, and it is sent and stored in that
			    // form.
			    email = mobile_num_tv.getText().toString().toLowerCase();
				 firstpwd = password1_edit.getText().toString();
				 String secondpwd = password2_edit.getText().toString();
				
				// Checks run in order and stop at the first failure. An invalid address also
				// empties and disables both password fields. Each password must then be non-empty
				// and at least six characters long, and the two must match. For example, "abc12"
				// fails the length check at five characters.
				if (!ToolBox.isEmail(email)) {
					setEmailError(getString(R.string.email_Illegal_));
					enablePassword(false);
				} else if (TextUtils.isEmpty(firstpwd) || firstpwd.length() < 6) {
					setPasswordError("Password is Null or is Short");
				} else if (TextUtils.isEmpty(secondpwd) || secondpwd.length() < 6) {
					setPasswordError("Confirm Password is Null or is Short");
				} else if (!firstpwd.equals(secondpwd)) {
					setPasswordError("Two times the password is not consistent");
				} else {
					// All checks passed, so any earlier password error is hidden before the
					// request goes out.
					setPasswordError(null);
					register_new_account(email, firstpwd);
				}
			}
		});
		
		// Any edit to the address hides its error, and each completed edit enables the password
		// fields again, undoing a disable caused by a failed check.
		mobile_num_tv.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setEmailError(null);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				enablePassword(true);
			}
		});
		
		// Focusing either password field starts the address check, so availability is queried as
		// the user moves on from the email field.
		password1_edit.setOnFocusChangeListener(new View .OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
			    if (hasFocus) {
                    checkEmail();
                }
			}
		});
		
		password2_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					checkEmail();
				}
			}
		});
 	}
	
	/**
	 * Addresses of five characters or fewer are skipped so that partial input is not flagged.
	 * Otherwise an invalid format disables the password fields, and a valid one cancels any
	 * pending request with tag httpTag[0] before a new availability check is sent.
	 */
	private void checkEmail() {
		String email = mobile_num_tv.getText().toString().toLowerCase();
		if (email.length() > 5) {
			if (!ToolBox.isEmail(email)) {
				setEmailError(getString(R.string.email_Illegal_));
				enablePassword(false);
			} else {
				cancelHttpByTag(httpTag[0]);
				check_identifier(email);
			}
		}
	}
	
	/**
	 * Disabling also empties both fields, so a password typed for a rejected address is not kept.
	 * Enabling leaves their text as it is.
	 */
	private void enablePassword(boolean state) {
		if (state) {
			password1_edit.setEnabled(true);
			password2_edit.setEnabled(true);
		} else {
			password1_edit.setText("");
			password2_edit.setText("");
			password1_edit.setEnabled(false);
			password2_edit.setEnabled(false);
		}
	}
	
	/**
	 * Null or empty text hides the label with GONE, so it takes no layout space; any other text
	 * shows it. setPasswordError below follows the same rule.
	 */
	private void setEmailError(String error) {
		if (TextUtils.isEmpty(error)) {
			email_error.setText("");
			email_error.setVisibility(View.GONE);
		} else {
			email_error.setVisibility(View.VISIBLE);
			email_error.setText(error);
		}
	}
	
	private void setPasswordError(String error) {
		if (TextUtils.isEmpty(error)) {
			password_error.setText("");
			password_error.setVisibility(View.GONE);
		} else {
			password_error.setText(error);
			password_error.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void initView() {
	}
	
	/**
	 * This check fires from focus changes, and it is sent with setIsNeedLoadPressdialog(false),
	 * unlike registration, which passes true. The answer arrives in getHttpResultForTag under
	 * httpTag[0].
	 */
	private void check_identifier(String username) {
		setIsNeedLoadPressdialog(false);
		HashMap<String, Object> heads = new HashMap<String, Object>();
		heads.put("username", username);
		String url = "https://account.camera-service.example/user/check_username";
		httpResquest(httpTag[0], url, heads);
	}
	
	/**
	 * The type is fixed to "email" and clientId to 2. The response is handled under httpTag[1].
	 */
	private void register_new_account(String account, String password) {
		setIsNeedLoadPressdialog(true);
		HashMap<String, Object> heads = new HashMap<String, Object>();
		heads.put("type", "email");
		heads.put("username", account);
		heads.put("password", password);
		heads.put("clientId",2);
		String url = "https://account.camera-service.example/user/register";
		httpResquest(httpTag[1], url, heads);
	}
	
	private void userLogin(String username, String password) {
		setIsNeedLoadPressdialog(false);
		HashMap<String, Object> heads = new HashMap<String, Object>();
		heads.put("username", username);
		heads.put("password", password);
		String url = "https://account.camera-service.example/user/login";
		httpResquest(httpTag[2], url, heads);
	}
	
	@Override
	protected void getHttpResultForTag(String tag, HashMap<String, Object> result) {
		// Every branch expects the response to carry a _status map whose _code entry parses as an
		// integer.
		@SuppressWarnings("unchecked")
		HashMap<String, Object> getStatus = (HashMap<String, Object>) result.get("_status");
		
		if (httpTag[0].equals(tag)) { // 注册邮箱:是否已经注册过了
			// Any code other than these two leaves the email error label and the password fields
			// unchanged.
			if (Integer.parseInt(getStatus.get("_code").toString()) == 3201) {// 3201该邮件地址已经注册过了
				setEmailError("This mail address already used");
				enablePassword(false);
			} else if (Integer.parseInt(getStatus.get("_code").toString()) == 3211) { // 3211注册邮箱可用
				setEmailError(null);
				enablePassword(true);
			}
			
		} else if (httpTag[1].equals(tag)) {// 确认注册新账号信息
			// On code 200 the login uses the email and firstpwd captured at the last Next click.
			// Any other code shows the server's _message as a toast when one is present.
			if (Integer.parseInt(getStatus.get("_code").toString()) == 200) {
				userLogin(email,firstpwd);
			} else {
				if (getStatus.get("_message") != null) {
					GToast.show(RegisterActivity.this, getStatus.get("_message").toString());
				}
			}
		}else if (httpTag[2].equals(tag)) {
			// A successful login saves uid, username, password and mobile to shared preferences,
			// with both username and mobile set to the email. The token is saved only when
			// global_sesison holds one, and the token and uid are also set on the application
			// object.
			if (Integer.parseInt(getStatus.get("_code").toString()) == 200) {
				if (Integer.parseInt(getStatus.get("_code").toString()) == 200) {
					GToast.show(RegisterActivity.this, R.string.login_success_);
					HashMap<String, Object> getData = (HashMap<String, Object>) result.get("_data");
					SharedPreUtils.getInstance(this).addOrModify("uid",String.valueOf(getData.get("uid")));
					SharedPreUtils.getInstance(this).addOrModify("username", email);
					SharedPreUtils.getInstance(this).addOrModify("password", firstpwd);
					SharedPreUtils.getInstance(this).addOrModify("mobile", email);
					HashMap<String, Object> global_sesison = (HashMap<String, Object>) getData.get("global_sesison");
					if (global_sesison.get("token") != null) {
						SharedPreUtils.getInstance(this).addOrModify("token",String.valueOf(global_sesison.get("token")));
						BaseApplication.getInstance().setToken(String.valueOf(global_sesison.get("token")));
					}
					if (getData.get("uid") !=null ) {
						BaseApplication.getInstance().setUid(Integer.parseInt(String.valueOf(getData.get("uid"))));
					}
					// Main is started after the application's exit() call, and this activity does
					// not call finish() itself in this branch.
					BaseApplication.getInstance().exit();
					IntentUtils.startActivity(RegisterActivity.this, Main.class);
				}
			} else {
				// A failed login after registration sends the user to the login screen and closes
				// this one.
				IntentUtils.startActivity(RegisterActivity.this, UserLoginActivity.class);
				finish();
			}
		}
		// The base class still receives every result after the tag-specific handling.
		super.getHttpResultForTag(tag, result);
	}
	
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An OK result from the login or new-account screen is passed on as RESULT_OK to this
		// activity's caller, and this activity closes. GET_CODE and all other request codes are
		// ignored.
		switch (requestCode) {
		case GET_CODE:
			
			break;
		case Common.REQUEST_CODE_REGISTER_LOGIN:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				this.finish();
			}
			break;
		case Common.REQUEST_CODE_REGISTER_NEWACCOUNT:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				this.finish();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back asks for confirmation. Only the exit button finishes the activity, returning
		// RESULT_CANCELED to the caller; the cancel button just dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getText(R.string.dialog_Exit));
		
		builder.setPositiveButton(getText(R.string.btnExit), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				RegisterActivity.this.setResult(RESULT_CANCELED);
				RegisterActivity.this.finish();
			}
		});
		builder.setNegativeButton(getText(R.string.btnCancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.create().show();
	}
}
