/*
 * Asks for the password of a chosen Wi-Fi network, whose SSID arrives in the WIFINAME extra, and
 * passes SSID and password to BindingVolumeTip with request code 101. When BindingVolumeTip
 * returns, onActivityResult copies back its Activity_Binding_B_2 result codes and always finishes.
 * A second path runs through mHandler: message 2 starts connectTask on a new thread. connectTask
 * reuses or adds a network configuration and tries to connect. On success it saves the key in
 * WifiPreSharedKey and posts 1, which launches BindingVolumeTip. On failure it posts 2 to retry,
 * or 0 once failedAttempts passes 4.
 */
package com.ralletix.ipcam.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare_family_circle.util.EditShowPassword;

import com.jalnonor.Custom_Dialog_Edit;
import com.ralletix.ipcam.BaseActivity;
import com.ralletix.ipcam.globle.GToast;
import com.ralletix.ipcam.globle.LogUtils;
import com.ralletix.ipcam.utils.Utils;
import com.ralletix.ipcam.utils.WifiPreSharedKey;
import com.ralletix.ipcam.utils.WifiUtils;
import com.sz.jalnonor.R;

public class Activity_WifiDialog extends BaseActivity implements View.OnClickListener {
	
    /**
     * Intent extra keys; only WIFINAME is read in this class.
     */
    public static final String WIFINAME = "wifi_name";
    public static final String WIFIPASSWORD = "wifi_password";
    public static final String WIFIADDRESS = "wifi_address";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_dialog);
		WifiName = getIntent().getStringExtra(WIFINAME);
		wifi_layout = (LinearLayout) findViewById(R.id.wifi_layout);
		wifi_input = (LinearLayout) findViewById(R.id.login_user_layout);
		wifi_confirm = (LinearLayout) findViewById(R.id.linear_confrim);
		
		mWifiConnectStatus = (TextView) findViewById(R.id.wifi_connect_status);
		mWifiProgress = (ProgressBar) findViewById(R.id.wifi_connect_progress);

		wifi_create = (Button) findViewById(R.id.wifi_create);
		wifi_cancel = (Button) findViewById(R.id.wifi_cancel);
		wifi_name = (TextView) findViewById(R.id.wifi_name);
		wifi_edit = (EditText) findViewById(R.id.wifi_edit);
		wifi_eyeimage = (ImageView) findViewById(R.id.wifi_eyeimage);

		wifi_name.setText(WifiName);
		
		wifi_layout.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
            	Toast.makeText(getApplicationContext(), "提示：点击窗口外部关闭窗口！", Toast.LENGTH_SHORT).show();
            }  
        });  
		  
		wifi_cancel.setOnClickListener(this);
		// A View keeps a single OnClickListener, so this replaces the toast listener set just
		// above; a tap on wifi_layout therefore reaches onClick and finishes.
		wifi_layout.setOnClickListener(this);
		wifi_create.setOnClickListener(this);
		
		// 眼睛按钮密码显示隐藏
		EditShowPassword editshow = new EditShowPassword(wifi_eyeimage,
				wifi_edit);
		editshow.EditShowPasswordStart();
		
		wifiUtil = new WifiUtils(getApplicationContext());
		
		// Logs only whether a key is stored for this SSID, never the key itself.
		String pwd = WifiPreSharedKey.getWifiKeyBySSID(WifiName);
		LogUtils.d("wifi", "get wifypreshared key saved:" + (pwd != null));
	}
	
	private WifiUtils wifiUtil;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		
		case R.id.wifi_layout: 
		case R.id.wifi_cancel:
			finish();
			break;
		case R.id.wifi_create:
			wifi_pwd = wifi_edit.getText().toString().trim();
			if (wifi_pwd == null) {
				wifi_pwd = "";
			}
			// When Utils.hasContent rejects the typed password, a toast is shown and the dialog
			// stays open; otherwise BindingVolumeTip is started with the SSID and password.
			if (!Utils.hasContent(wifi_pwd)) {
				GToast.show(Activity_WifiDialog.this, getString(R.string.wifi_is_not_null));
			} else if(wifi_pwd.equals("")){
				// create dialog
				Custom_Dialog_Edit dlg = new Custom_Dialog_Edit(this, null,
						getText(R.string.dialog_text_conten).toString(), null, getText(R.string.cancel)
								.toString(), getText(R.string.ok).toString(), false,false);
				dlg.setOn_button_click_Listener(new Custom_Dialog_Edit.On_button_click_listener() {

					@Override
					public void right_click(DialogInterface dialog,
							String edt_txt) {

						//退出与设备连接界面
						dialog.dismiss();
						Intent binddevice = new Intent();
						binddevice.setClass(getApplicationContext(), BindingVolumeTip.class);
						binddevice.putExtra("wifi_ssid",WifiName);
						binddevice.putExtra("wifi_pwd",wifi_pwd);
						startActivityForResult(binddevice,101);
					
					}

					@Override
					public void left_click(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
				
				dlg.show();
			}else{			
				
				//跳转页面
				Intent binddevice = new Intent();
				binddevice.setClass(getApplicationContext(), BindingVolumeTip.class);
				binddevice.putExtra("wifi_ssid",WifiName);
				binddevice.putExtra("wifi_pwd",wifi_pwd);
				startActivityForResult(binddevice,101);
			}

			break;

		default:
			break;
		}
	}



	@Override
	protected void initView() {
		
	}
	
	
    //获取需要连接的wifi密码
    String wifi_pwd;
	private TextView wifi_name;
	private EditText wifi_edit;
	private ImageView wifi_eyeimage;
	private Button wifi_create;
	private Button wifi_cancel;
	private LinearLayout wifi_layout;
	private LinearLayout wifi_input;
	private LinearLayout wifi_confirm;
	private String WifiName;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		LogUtils.e(resultCode+"=======AAAAWWWWWWDDDD======"+requestCode);
		
		LogUtils.e("resultCode:======"+resultCode);
		
		// Only the two Activity_Binding_B_2 codes are copied into this activity's result; finish()
		// runs regardless, so any result closes this screen.
		if(resultCode == Activity_Binding_B_2.RESULT_CODE_OK)
		{
			setResult(Activity_Binding_B_2.RESULT_CODE_OK);
		}
		else if(resultCode == Activity_Binding_B_2.RESULT_CODE_ERROR)
		{
			setResult(Activity_Binding_B_2.RESULT_CODE_ERROR);
		}
		
		finish();
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Message 0 means the connection failed, 1 means it succeeded, and 2 starts another connect
	 * attempt on a worker thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				onWifiConnectedUiChanged(false);
				
				//连接不成功的提示
				
				this.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						finish();
					}
				}, 5000);
				
				break;
			case 1:
				onWifiConnectedUiChanged(true);
				
				//连接后回调的方法
				this.postDelayed(new Runnable() {					
					@Override
					public void run() {
						Intent binddevice = new Intent();
						binddevice.setClass(getApplicationContext(), BindingVolumeTip.class);
						binddevice.putExtra("wifi_ssid",WifiName);
						// Reads the key connectTask saved just before sending message 1.
						binddevice.putExtra("wifi_pwd",WifiPreSharedKey.getWifiKeyBySSID(WifiName));
						startActivityForResult(binddevice,101);
					
					}
				}, 500);
				
				break;
			case 2:
				// 执行连接
				connectWifi();
				break;
			default:
				break;
			}
		}
	};

	private ProgressBar mWifiProgress;
	private TextView mWifiConnectStatus;

	/**
	 * Counts consecutive failed connect attempts across runs of connectTask; it returns to 0 when
	 * the attempts are given up.
	 */
	int failedAttempts=0;
	/**
	 * Hides the password and confirm rows and shows the progress bar with a "Connecting..."
	 * status.
	 */
	private void onWifiConnectingUiChanged() {
		wifi_confirm.setVisibility(View.GONE);
		wifi_input.setVisibility(View.INVISIBLE);
		mWifiProgress.setVisibility(View.VISIBLE);
		mWifiConnectStatus.setText("Connecting...");
		mWifiConnectStatus.setVisibility(View.VISIBLE);
	}

	private void onWifiConnectedUiChanged(boolean connected) {
		mWifiProgress.setVisibility(View.GONE);
		if (connected){
			mWifiConnectStatus.setText("connect Successful!");
		}
		else
			mWifiConnectStatus.setText("connect to the wifi failed，\nplease check the wifi password or the distance");
	}

	private void connectWifi() {
		// Each attempt runs on its own thread so the Wi-Fi calls stay off the main thread; results
		// come back only as mHandler messages.
		new Thread(connectTask).start();
	}
	
	Runnable connectTask = new Runnable() {		
		@Override
		public void run() {
			try {
				LogUtils.e("wifi------连接***failedAttempts:"+failedAttempts);
				String pwd = wifi_edit.getText().toString().trim();				
				String savepwd = WifiPreSharedKey.getWifiKeyBySSID(WifiName);				
				int networkid = wifiUtil.getConfiguredNetworkId(WifiName);				
				// An existing configuration is reused only if the typed password matches the
				// stored key and the SSID already has a network id; otherwise a new one is built
				// from the scan results.
				if (!pwd.equals(savepwd) || networkid == -1) {
					networkid  = wifiUtil.addWifiConfig(wifiUtil.getScanResults(),
							WifiName, pwd);
				}				
				LogUtils.d("wifi", "get connect wifi networkId:"+networkid);
				if (wifiUtil.connectWifi(networkid)) {
					// save pwd
					LogUtils.e("wifi------连接成功");
					WifiPreSharedKey.saveWifiKeyBySSID(WifiName, pwd);
					
					mHandler.sendEmptyMessage(1);
				} else {
					
					// Failures one to four post message 2 to try again. The fifth consecutive
					// failure (failedAttempts > 4) resets the count and gives up.
					failedAttempts++;
					if(failedAttempts > 4)
					{
						failedAttempts=0;
						LogUtils.e("wifi------连接失败");
						// Storing "NULL" makes a later typed password differ from the saved key,
						// so the next attempt adds a fresh configuration; the failed one is
						// removed.
						WifiPreSharedKey.saveWifiKeyBySSID(WifiName, "NULL");
						wifiUtil.removeWifiConfig(networkid);
						mHandler.sendEmptyMessage(0);						
					}				
					else
					{
						mHandler.sendEmptyMessage(2);
					}					
				}			
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Only calls the base class; posts still pending on mHandler are not removed here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
