/*
 * Screen that takes an e-mail address and asks the server to add that person to a family. The
 * address is checked in order: it must be present, it must be a valid address, and it must differ
 * from the saved login name. Only then is the invite posted under a fixed tag. When the reply has
 * code 200, the address goes back to the caller as the activity result and the screen closes. Any
 * server message is shown as a toast, whatever the outcome.
 */
package com.ralletix.ipcam.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralletix.ipcam.BaseActivity;
import com.ralletix.ipcam.BaseApplication;
import com.ralletix.ipcam.globle.GToast;
import com.ralletix.ipcam.utils.SharedPreUtils;
import com.sz.jalnonor.R;
import com.sz.qw.CommonTitleBar;
import com.sz.qw.ToolBox;

import java.util.HashMap;

/**
 * 邀请成员通过邮箱
 * 
 */
public class InviteMembersByEmail extends BaseActivity {
	Button inviteBtn;
	EditText emailEdit;
	String myMobile;
	private String familyUid;
	/**
	 * The response callback matches this tag to find the invite reply.
	 */
	private static String httpTags[] = { "invite_member" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_members);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.common_title);

		// Saved login name, compared with the entered address so users can't invite themselves;
		// the empty default keeps equals from running on null.
		myMobile = SharedPreUtils.getInstance(this).getString("mobile", "");
		CommonTitleBar.addLeftBackAndMidTitle(this,
				getString(R.string.camera_share_invite_title));
		findViews();

		// Family id from the launching intent; it is null if the caller set no extra, and it is
		// sent as is.
		familyUid = getIntent().getStringExtra("familyid");
	}

	private void findViews() {
		emailEdit = (EditText) findViewById(R.id.edit_invite_content);
		inviteBtn = (Button) findViewById(R.id.button_send);

		inviteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendEmailInvitation();
			}
		});
	}

	@Override
	protected void initView() {

	}

	private void sendEmailInvitation() {
		String email = emailEdit.getText().toString();

		if (TextUtils.isEmpty(email)) {
			GToast.show(this.getApplicationContext(),
					"Please enter your e-mail address to invite.");
		} else if (!ToolBox.isEmail(email))
			GToast.show(this.getApplicationContext(),
					"Please enter correct e-mail address to invite.");
		else if (myMobile.equals(email))
			GToast.show(this.getApplicationContext(),
					"Can't invite yourself.");
		else {
			HashMap<String, Object> heads = new HashMap<String, Object>();
			heads.put("uid", BaseApplication.getInstance().getUid());
			heads.put("token", BaseApplication.getInstance().getToken());
			heads.put("phone", email);
			heads.put("familyUid", familyUid);

			setIsNeedLoadPressdialog(true);
			httpResquest(httpTags[0], "https://ipcam.cloud.example/family/invite_join", heads);
		}
	}

	/** HTTP请求回调 */
	@SuppressWarnings("unchecked")
	protected void getHttpResultForTag(String tag, HashMap<String, Object> result) {
		// Expects every reply to carry a _status map with a numeric _code; if either is missing,
		// this method throws.
		HashMap<String, Object> getStatus = (HashMap<String, Object>) result
				.get("_status");
		if (httpTags[0].equals(tag)) {
			if (Integer.parseInt(getStatus.get("_code").toString()) == 200) {
				
				HashMap<String, Object> map = (HashMap<String, Object>) result
						.get("_data");
				// The address is read again from the field at reply time rather than kept from the
				// send.
				String email = emailEdit.getText().toString();

				// The launching intent is reused as the result, so its extras, familyid among
				// them, go back together with email.
				Intent intent = getIntent();
				intent.putExtra("email", email);
				// 设置返回码和返回携带的数据
				setResult(RESULT_OK, intent);
				InviteMembersByEmail.this.finish();
			}
		}
		// Runs for every tag and status, so a server message is also shown after a failure, or
		// after finish was called.
		if (getStatus.get("_message") != null)
			GToast.show(this, getStatus.get("_message").toString());
		super.getHttpResultForTag(tag, result);
	}

}
