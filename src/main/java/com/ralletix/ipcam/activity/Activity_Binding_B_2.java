/*
 * Middle step of a binding sequence: its next button opens Activity_Binding_C with the current way
 * value and waits for a result. When that result is RESULT_CODE_OK (100), this screen reports the
 * same code to its own caller and closes, so a success travels back up the chain; any other result
 * leaves it open. way starts at 0 and changes only when the handler gets a status-200 reply from
 * the CheckPhoneThread that getWay starts.
 */
package com.ralletix.ipcam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import ixtetro.qiwo.com.babycare.Thread.CheckPhoneThread;

import com.ralletix.ipcam.BaseActivity;
import com.ralletix.ipcam.BaseApplication;
import com.ralletix.ipcam.globle.LogUtils;
import com.sz.jalnonor.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Binding_B_2 extends BaseActivity implements View.OnClickListener {
	private static final String Tag="Activity_Binding_B";
	 Button binding_b_back;
	private Button binding_b_btn;	
	public static final int RESULT_CODE_ERROR = 101;
	public static final int RESULT_CODE_OK = 100;
	private int way=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v("Tag","Activity_Binding_B");
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.binding_b_2);
		addWidget();
	}

	@Override
	protected void initView() {
		
	}

	public void addWidget() {
		binding_b_back=(Button)findViewById(R.id.binding_b_back);
		binding_b_btn=(Button)findViewById(R.id.binding_b_btn);
		
		binding_b_back.setOnClickListener(this);
		binding_b_btn.setOnClickListener(this);	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.binding_b_back:
			finish();
			break;
		case R.id.binding_b_btn:
			// RESULT_CODE_ERROR (101) is only the request code here; onActivityResult checks the
			// result code, not this value.
			startActivityForResult(new Intent(this,Activity_Binding_C.class).putExtra("way",way),RESULT_CODE_ERROR);
			break;

		default:
			break;
		}
	}
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			LogUtils.e("Activity_Binding_B_s=======BBBBBCCC======"+requestCode);
			
				if (resultCode == RESULT_CODE_OK) {
					setResult(RESULT_CODE_OK);
					finish();

				}
			
			super.onActivityResult(requestCode, resultCode, data);

		}

	private void getWay() {
		new Thread(new CheckPhoneThread(this, handler, BaseApplication.getInstance().getUid() + "", BaseApplication
				.getInstance().getToken())).start();
	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			String result = msg.obj.toString();
			if (result == null || result.equals(""))
				return;
			JSONObject obj;
			try {
				obj = new JSONObject(result);
				// A reply counts only when status.code is 200, and its integer data then replaces
				// way. Empty text returns early, and malformed JSON is printed and ignored; both
				// leave way as it was.
				if (obj.getJSONObject("status").getInt("code") == 200) {					
					way=obj.getInt("data");
					
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};
}
