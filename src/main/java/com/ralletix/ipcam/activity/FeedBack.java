/*
 * Lets the user type feedback and posts it with the uid, the token and the feedback title as its
 * name. On a 200 response it shows the feedback_message string and closes the screen. Other
 * responses leave the screen open.
 */
package com.ralletix.ipcam.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralletix.ipcam.BaseActivity;
import com.ralletix.ipcam.BaseApplication;
import com.ralletix.ipcam.globle.GToast;
import com.sz.jalnonor.R;

import java.util.HashMap;

/**
 * 意见反馈
 */
public class FeedBack extends BaseActivity{

	TextView title_center;
	EditText feedback_content;
	Button btn_submit;
	private String httpTag [] = {"Feedback"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.feedback);
	}
	@Override
	protected void initView() {
		title_center = (TextView) findViewById(R.id.tv_title_center);
		title_center.setText(this.getString(R.string.feedback));
		findViewById(R.id.btn_title_left).setOnClickListener(new View.OnClickListener() {
		    @Override
			public void onClick(View v) {
				FeedBack.this.finish();
			}
		});
		feedback_content = (EditText) findViewById(R.id.feedback_content);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed before the check, so blank or whitespace-only input shows
				// the empty-message toast and sends nothing.
				String content = feedback_content.getText().toString().trim();
				String title = FeedBack.this.getString(R.string.feedback);
				if(!(TextUtils.isEmpty(content))){
					HashMap<String, Object> heads = new HashMap<String, Object>();
					heads.put("uid", BaseApplication.getInstance().getUid());
					heads.put("token", BaseApplication.getInstance().getToken());
					heads.put("name", title);
					heads.put("content", content);
					httpResquest(httpTag[0], "https://api.camcloud.example/feedback/add", heads);
				}else {
					GToast.show(FeedBack.this, FeedBack.this.getString(R.string.feedback_message_null));
				}
			}
		});
	}
	@Override
	protected void getHttpResultForTag(String tag,
			HashMap<String, Object> result) {
		if (httpTag[0].equals(tag)) {
			HashMap<String,Object> getStatus =(HashMap<String, Object>) result.get("_status");
			// Any other code keeps the screen and the typed text in place.
			if(Integer.parseInt(getStatus.get("_code").toString()) == 200){
				GToast.show(this, getString(R.string.feedback_message));
				finish();
			}
		}
		super.getHttpResultForTag(tag, result);
	}

}
