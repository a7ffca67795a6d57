/*
 * Shows a binding-flow tip screen that forwards the Wi-Fi name and password it received to
 * BindingDevice. A success result from that screen is passed back to this screen's caller and
 * closes this one, so the chain of binding screens can unwind together.
 */
package com.ralletix.ipcam.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.ralletix.ipcam.BaseActivity;
import com.ralletix.ipcam.BaseApplication;
import com.ralletix.ipcam.globle.LogUtils;
import com.sz.jalnonor.R;
import com.sz.qw.CommonTitleBar;

public class BindingVolumeTip extends BaseActivity  {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionbar=getActionBar();
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(R.layout.common_title);
		
		CommonTitleBar.addLeftBackAndMidTitle(this, getString(R.string.binding_device_title));
		setContentView(R.layout.binding_volumetip);

		// Either extra may be null if the caller did not set it, and the values are forwarded
		// unchanged.
		final String ssid=getIntent().getStringExtra("wifi_ssid");
		final String pwd=getIntent().getStringExtra("wifi_pwd");
		
		
		LogUtils.e("BindingVolumeTip---ssid:--",ssid);
		// Only whether the password is null is logged, never its text.
		LogUtils.e("BindingVolumeTip---pwd:--",pwd == null ? "null" : "***");
		final Button nextStep = (Button)findViewById(R.id.btn_nextstep);
		
		nextStep.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Intent next = new Intent();
				next.setClass(BindingVolumeTip.this, BindingDevice.class);
				// The extras are renamed from wifi_ssid and wifi_pwd to ssid and pwd on the way to
				// BindingDevice.
				next.putExtra("ssid", ssid);
				next.putExtra("pwd", pwd);
				startActivityForResult(next, 101);
			}
		});
		
		//下一步按钮延迟1秒钟启用
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				nextStep.setEnabled(true);
			}
		}, 1000);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.e("BindingDevice=======BBBBBCCC======"+requestCode);
		// requestCode is not checked, so any child result equal to RESULT_CODE_OK finishes this
		// screen and reports the same code upward.
		if(resultCode == Activity_Binding_B_2.RESULT_CODE_OK){
			setResult(Activity_Binding_B_2.RESULT_CODE_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void initView() {
		
	}

	@Override
	protected void onDestroy() {
		// Drops this activity from the application's shared otherActivities collection before
		// teardown.
		BaseApplication.getInstance().otherActivities.remove(this);
		super.onDestroy();
	}
	
}
