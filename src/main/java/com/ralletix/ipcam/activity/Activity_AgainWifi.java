/*
 * Shows a screen with one button; pressing it hands result code 1001 back to the activity that
 * started this one for a result, then closes the screen.
 */
package com.ralletix.ipcam.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ralletix.ipcam.BaseActivity;
import com.sz.jalnonor.R;

public class Activity_AgainWifi extends BaseActivity implements View.OnClickListener {
	public static final String AgainWIFIAction="com.ralletix.ixtetro.again_wifi_action";

	private Button again_btn;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.again_dialog);
		again_btn=(Button)findViewById(R.id.again_btn);
		again_btn.setOnClickListener(this);	
		
	}

	@Override
	protected void initView() {
		
	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.again_btn:
			// 1001 is the only result set here; leaving by Back gives the caller RESULT_CANCELED
			// instead.
			setResult(1001);
			finish();		
			break;
		default:
			break;			
		}
		
	}	
	
	
}
