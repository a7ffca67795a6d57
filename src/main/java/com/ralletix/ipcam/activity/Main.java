/*
 * Tab host that embeds one child activity at a time in a container, using the ActivityGroup's
 * LocalActivityManager. Checking a radio button calls onCheckedChanged, which maps the button to
 * its tab id and activity class. changeUI then swaps that activity's window view into the
 * container. onCreate checks the devices button so that the devices tab shows first.
 */
package com.ralletix.ipcam.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sz.jalnonor.R;

public class Main extends ActivityGroup implements RadioGroup.OnCheckedChangeListener{

	// 底部标签
	RadioButton rb_devices, rb_files, rb_setting;
	// 导航标签
	private RadioGroup mRadioGroup;
	// 标签装载器
	private LinearLayout mContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		initView();
		
		// Must follow initView: setChecked loads a tab only because the listener is already
		// registered.
		rb_devices.setChecked(true);
	}

	protected void initView() {

		mContainer = (LinearLayout) findViewById(R.id.container);
		mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		rb_devices = (RadioButton) findViewById(R.id.rb_devices);
		rb_files = (RadioButton) findViewById(R.id.rb_files);
		rb_setting = (RadioButton) findViewById(R.id.rb_setting);
		mRadioGroup.setOnCheckedChangeListener(this);

	}
	
	/**
	 * id names the child activity for the manager; its decor view is put into the container and
	 * fills it.
	 */
	private void changeUI(String id, int flag, Class<?> clasz){
		// Clears the previous tab's view so only one tab is shown; its activity stays held by the
		// manager under its id.
		mContainer.removeAllViews();
		Intent intent = new Intent(this, clasz).addFlags(flag);
		Window subActivity = getLocalActivityManager().startActivity(id, intent);
		View view = subActivity.getDecorView();
		mContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_devices:
			changeUI("devices", Intent.FLAG_ACTIVITY_NEW_TASK, CamList.class);
			break;
		case R.id.rb_files:
			changeUI("files", Intent.FLAG_ACTIVITY_NEW_TASK, CamFiles.class);
			break;
		case R.id.rb_setting:
			changeUI("setting", Intent.FLAG_ACTIVITY_NEW_TASK, CamSetting.class);
			break;
		default:
			break;
		}
	}

}
