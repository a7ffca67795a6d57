/*
 * First screen of the binding sequence: it blinks the camera_light image and, from its next
 * button, opens Activity_Binding_B_2 with the current way value. A RESULT_CODE_OK (100) coming
 * back is turned into 1000 for this screen's own caller before it closes, marking a completed
 * chain; other results leave the screen open. way starts at 0 and is updated only by the handler,
 * which parses the reply from the CheckPhoneThread that getWay starts.
 */
package com.ralletix.ipcam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;

import ixtetro.qiwo.com.babycare.Thread.CheckPhoneThread;

import com.ralletix.ipcam.BaseActivity;
import com.ralletix.ipcam.BaseApplication;
import com.ralletix.ipcam.globle.LogUtils;
import com.sz.jalnonor.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Binding_B_s extends BaseActivity implements View.OnClickListener {
	private static final String Tag = "Activity_Binding_B";
	Button binding_b_back;
	private Button binding_b_btn;
	private ImageView camera_light;
	public static final int RESULT_CODE_ERROR = 101;
	public static final int RESULT_CODE_OK = 100;
	private int way = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v("Tag", "Activity_Binding_B");
		super.onCreate(savedInstanceState);
		// Requested before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.binding_b_s);
		addWidget();
	}

	@Override
	protected void initView() {

	}

	public void addWidget() {
		camera_light=(ImageView)findViewById(R.id.camera_light);
		binding_b_back = (Button) findViewById(R.id.binding_b_back);
		binding_b_btn = (Button) findViewById(R.id.binding_b_btn);
		binding_b_back.setOnClickListener(this);
		binding_b_btn.setOnClickListener(this);
		setFlickerAnimation(camera_light);
		
	}
	/**
	* Makes the view blink by fading it in and out endlessly.
	*/
	private void setFlickerAnimation(ImageView view) {
		// Fading from 1.0 to 0.0 over 500 ms, then back from 0.0 to 1.0 because of REVERSE, gives
		// one full blink every 1000 ms, repeated without end.
		final Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(500); // --période de clignotement
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Animation.INFINITE); // --Nombre de répétitions
														// du clignotement
		animation.setRepeatMode(Animation.REVERSE);
		view.setAnimation(animation);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.binding_b_back:
			finish();
			break;
		case R.id.binding_b_btn:
			startActivityForResult(new Intent(this, Activity_Binding_B_2.class).putExtra("way", way),
					RESULT_CODE_ERROR);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.e("Activity_Binding_B_s=======BBBBBCCC======" + requestCode);

		if (resultCode == RESULT_CODE_OK) {
			// 100 * 10 = 1000, so the caller gets a code distinct from the 100 passed between the
			// inner screens.
			setResult(RESULT_CODE_OK*10);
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
				// Only a status.code of 200 updates way from the integer data field; empty replies
				// and JSON errors keep the old value.
				if (obj.getJSONObject("status").getInt("code") == 200) {
					way = obj.getInt("data");

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};
}
