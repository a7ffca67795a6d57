/*
 * Password change screen whose views are injected and whose listeners are wired in initView.
 * Submit requires all three fields, and the two new entries must match; then old and new passwords
 * are posted under the update_pwd tag. A 200 reply starts a new login with the saved username and
 * the new password. A 200 login reply stores uid, password, mobile and token in preferences and in
 * the application, then closes the screen. Every server message is toasted first, whatever its
 * tag.
 */
package com.ralletix.ipcam.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralletix.ipcam.BaseActivity;
import com.ralletix.ipcam.BaseApplication;
import com.ralletix.ipcam.globle.GToast;
import com.ralletix.ipcam.note.InjectView;
import com.ralletix.ipcam.utils.SharedPreUtils;
import com.ralletix.ipcam.utils.Utils;
import com.sz.jalnonor.R;

import java.util.HashMap;

/**
 * UpdataPwd 修改密码
 * 
 * 
 */
public class UpdataPwd extends BaseActivity {

	// 页面头部块
	@InjectView(R.id.btn_title_left)
	Button btn_title_left;
	@InjectView(R.id.tv_title_center)
	TextView title_center;

	// 页面按钮
	@InjectView(R.id.btn_submit)
	Button btn_submit;

	// 页面文本框
	@InjectView(R.id.et_old_pwd)
	EditText et_old_pwd;
	@InjectView(R.id.et_new_password)
	EditText et_new_password;
	@InjectView(R.id.et_retype_new_password)
	EditText et_retype_new_password;

	/**
	 * Index 0 and 1 form the chain from update to relogin; both user lookup helpers share index 2.
	 */
	private String[] httpTag = { "update_pwd", "login", "user_info" };

	String username = null;
	String passWord = null;
	String new_passWord = null;
	String retype_new_passWord = null;

	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updata_pwd);
		// Login name saved at sign-in; when it is absent, the helpers below send nothing, so a
		// successful change leaves the screen open with no relogin.
		username = SharedPreUtils.getInstance(this).getString("mobile", null);
	}

	@Override
	protected void initView() {
		title_center.setText(R.string.change_password);
		btn_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UpdataPwd.this.finish();
			}
		});

		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Values are trimmed, so leading and trailing spaces are dropped before both the
				// checks and the request.
				passWord = et_old_pwd.getText().toString().trim();
				new_passWord = et_new_password.getText().toString().trim();
				retype_new_passWord = et_retype_new_password.getText()
						.toString().trim();
				// The empty check comes first (password_text_1); the match check runs only when
				// all three fields have content (password_text_2).
				if (Utils.hasContent(passWord) && Utils.hasContent(new_passWord)
						&& Utils.hasContent(retype_new_passWord)) {
					if (!new_passWord.equals(retype_new_passWord)) {
						GToast.show(UpdataPwd.this, R.string.password_text_2);
					} else {
						HashMap<String, Object> heads = new HashMap<String, Object>();
						heads.put("uid",
								BaseApplication.getInstance().getUid() + "");
						heads.put("oldPassword", passWord);
						heads.put("newPassword", new_passWord);
						httpResquest(httpTag[0], "https://ipcam.cloud.example/user/update_pwd", heads);
					}
				} else {
					GToast.show(UpdataPwd.this, R.string.password_text_1);
				}
			}

		});
	}


	/**
	 * Uses new_passWord from the last submit click, which is what the update just set on the
	 * server.
	 */
	private void getHttpLogin() {
		HashMap<String, Object> heads = new HashMap<String, Object>();
		heads.put("password", new_passWord);
		if (username != null) {
			heads.put("username", username);
			httpResquest(httpTag[1], "https://ipcam.cloud.example/user/login", heads);
		}
	}

	private void getHttpUserInfo() {
		HashMap<String, Object> heads = new HashMap<String, Object>();
		if (username != null) {
			heads.put("uid", BaseApplication.getInstance().getUid());
			httpResquest(httpTag[2], "https://ipcam.cloud.example/user/get", heads);
		}
	}

	private void getHttpNameUserInfo() {
		HashMap<String, Object> heads = new HashMap<String, Object>();
		if (username != null) {
			heads.put("username", username);
			httpResquest(httpTag[2], "https://ipcam.cloud.example/user/get_by_name", heads);
		}
	}

	/** HTTP请求回调 */
	@SuppressWarnings("unchecked")
	protected void getHttpResultForTag(String tag, HashMap<String, Object> result) {
		HashMap<String, Object> getStatus = (HashMap<String, Object>) result
				.get("_status");
		// Shown before the tag is dispatched, so the update and login messages both appear.
		if (getStatus.get("_message") != null) {
			GToast.show(this, getStatus.get("_message").toString());
		}
		if (httpTag[0].equals(tag)) {
			if (Integer.parseInt(getStatus.get("_code").toString()) == 200) {
				// 修改成功后用新密码重新登录
				getHttpLogin();
			}
		} else if (httpTag[1].equals(tag)) {
			if (Integer.parseInt(getStatus.get("_code").toString()) == 200) {
				HashMap<String, Object> getData = (HashMap<String, Object>) result
						.get("_data");
				// String.valueOf stores the text "null" if uid is missing, whereas setUid below is
				// guarded.
				SharedPreUtils.getInstance(UpdataPwd.this).addOrModify("uid",
						String.valueOf(getData.get("uid")));
				
				SharedPreUtils.getInstance(UpdataPwd.this).addOrModify("password",
						new_passWord);
				SharedPreUtils.getInstance(UpdataPwd.this).addOrModify("mobile",
						username);
				// The login data must contain global_sesison; its token goes to preferences and to
				// the application.
				HashMap<String, Object> global_sesison = (HashMap<String, Object>) getData
						.get("global_sesison");
				if (global_sesison.get("token") != null) {
					SharedPreUtils.getInstance(UpdataPwd.this).addOrModify(
							"token", String.valueOf(global_sesison
									.get("token")));
					BaseApplication.getInstance().setToken(String.valueOf(global_sesison
							.get("token")));
				}
				if (getData.get("uid") != null) {
					BaseApplication.getInstance().setUid(Integer.parseInt(String.valueOf(getData.get("uid"))));
				}
				// The screen closes only after a successful relogin, not right after the update
				// reply.
				UpdataPwd.this.finish();
			}
		}
		super.getHttpResultForTag(tag, result);
	}

}
