/*
 * Lets the user type a Wi-Fi name and password and checks them when the connect button is pressed,
 * showing a toast for whichever field is missing. The views are bound through @InjectView fields
 * and wired up in initView, and a dialog holding a Wi-Fi list layout can be built through the
 * activity's managed-dialog callback under DIALOG_GET_WIFI_LIST.
 */
package com.ralletix.ipcam.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralletix.ipcam.BaseActivity;
import com.ralletix.ipcam.globle.GToast;
import com.ralletix.ipcam.note.InjectView;
import com.ralletix.ipcam.utils.Utils;
import com.sz.jalnonor.R;

public class CamConnect extends BaseActivity {
	
	//wifi列表
	private static final int DIALOG_GET_WIFI_LIST = 1000;
	
	@InjectView(R.id.btn_title_left)
	Button btn_title_left;
	
	//标题
	@InjectView(R.id.tv_title_center)
	TextView title_center;
	
	//wifi名称
	@InjectView(R.id.et_wifi_name)
	EditText et_wifi_name;
	
	@InjectView(R.id.iv_wifi_look_pwd)
	ImageView iv_wifi_look_pwd;
	
	@InjectView(R.id.btn_wifi_connect)
	Button btn_wifi_connect;
	
	//wifi密码
	@InjectView(R.id.et_wifi_pwd)
	EditText et_wifi_pwd;
	
	//获取wifi列表
	@InjectView(R.id.iv_wifi_more)
	ImageView iv_wifi_more;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cam_connect);
		
	}

	@Override
	protected void initView() {

		title_center.setText(getString(R.string.connect_wifi));
		
		btn_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		btn_wifi_connect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both inputs are trimmed first, so leading and trailing spaces never reach the
				// Utils.hasContent checks.
				String wifi_name = et_wifi_name.getText().toString().trim();
				String wifi_pwd = et_wifi_pwd.getText().toString().trim();
				
				// An empty name is reported first, the password is checked only when a name is
				// present, and when both are filled in the handler does nothing further.
				if(Utils.hasContent(wifi_name)){
					if( !Utils.hasContent(wifi_pwd)){
						GToast.show(CamConnect.this, "请填写");
					}
				}else{
					GToast.show(CamConnect.this, R.string._wifi_);
				}
				
			}
		});
		
		
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Any id other than DIALOG_GET_WIFI_LIST leaves dialog null, which is returned as is.
		switch (id) {
		case DIALOG_GET_WIFI_LIST:
			dialog = new Dialog(this, R.style.MyDialogStyle);
			dialog.setContentView(wifiList());
			break;
		}
		return dialog;
	}
	
	
	
	/**
	 * Inflates the dialog_wifi_list layout with no parent, so the returned view is attached only
	 * once it is set as the dialog's content.
	 */
	private View wifiList(){
		View productView = LayoutInflater.from(this).inflate(R.layout.dialog_wifi_list, null);
		TextView wifiName = (TextView) productView.findViewById(R.id.tv_wifi_name);
		
		return productView;
	}
}
