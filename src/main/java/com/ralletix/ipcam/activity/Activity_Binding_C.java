/*
 * Lists nearby Wi-Fi networks for the binding sequence and lets the user pick one. addWidget turns
 * Wi-Fi on if it is off and loads the list. Both the first load and each refresh show a loading
 * dialog, wait one second, then fill the ListView from the WifiManager's latest scan results,
 * leaving out access points named micam. The list field backs both the adapter and the item click
 * handler. A tap opens Activity_WifiDialog with the chosen network's BSSID and SSID plus the way
 * extra this screen received, and a RESULT_CODE_OK (100) from it is passed back to this screen's
 * caller before this screen closes.
 */
package com.ralletix.ipcam.activity;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ralletix.ipcam.BaseActivity;
import com.ralletix.ipcam.adapter.WIFIAdapter;
import com.ralletix.ipcam.globle.GToast;
import com.ralletix.ipcam.globle.LogUtils;
import com.ralletix.ipcam.weight.LoadingDialog;
import com.sz.jalnonor.R;

import java.util.List;

public class Activity_Binding_C extends BaseActivity {
	private static final String Tag="Activity_Binding_C";
	private Button binding_c_back;
	ImageButton binding_c_refresh;
	private ListView wifilist;
	private WifiManager wifi_service;
	LoadingDialog  lodingDialog;
	private List<ScanResult> list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v("Tag","Activity_Binding_C");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.binding_c);
		addWidget();
	}
	@Override
	protected void initView() {
		
	}
	
	public void addWidget(){
		binding_c_back=(Button)findViewById(R.id.binding_c_back);
		binding_c_refresh=(ImageButton)findViewById(R.id.binding_c_refresh);
		wifilist=(ListView)findViewById(R.id.wifi_list);
		wifi_service=(WifiManager)this.getSystemService(WIFI_SERVICE);
		openWifi();
		binding_c_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		binding_c_refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getWifiListData();
			}
		});		
		getWifiListData();
	}

	private void getWifiListData() {
		// The dialog is created once and reused on every refresh.
		if(lodingDialog==null){
		lodingDialog= new LoadingDialog(this);
		}
		lodingDialog.show();
		 // The Handler is bound to the main thread, so showWifi runs there 1000 ms later and can
		 // update the ListView.
		 new Handler().postDelayed(new Runnable() {
			 public void run() {		
				 showWifi();	
			 }
		 }, 1000);


	}
	public void showWifi() {
		
		// getScanResults returns the results of the last completed scan; nothing here starts a new
		// scan.
		list = wifi_service.getScanResults();
		if(list!=null){		
		
			// hide the camera's own access point from the list
			for(int i=0;i<list.size();i++){
				
				ScanResult scanResult=list.get(i);
				if(scanResult.SSID.equalsIgnoreCase("micam")){
					list.remove(i);
					// Stepping back after a removal rechecks the shifted slot. In [A, micam,
					// MICAM, B], removing index 1 moves MICAM to index 1, and i-- followed by i++
					// tests it instead of skipping to B.
					i--;
				}
			
			}
		wifilist.setAdapter(new WIFIAdapter(this, list));
		wifilist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String address = list.get(position).BSSID;
				String WifiName=list.get(position).SSID;
				Log.e("", "Wifi address:" + address);
				Log.e("", "Wifi Name:" + WifiName);		
				// way falls back to 0 when the intent that started this screen lacks it; 101 is
				// the request code.
				startActivityForResult(new Intent(Activity_Binding_C.this,Activity_WifiDialog.class).putExtra("wifi_address", address).putExtra("wifi_name", WifiName).putExtra("way", getIntent().getIntExtra("way",0)), 101);
				
			}					
		});	
		}else{
			GToast.show(this,R.string.wifi_no_open_);
		}
		if(lodingDialog!=null){
		 lodingDialog.dismiss();
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.e("Activity_Binding_C=======BBBBBCCC======"+requestCode);
		LogUtils.e("resultCode:======"+resultCode);
		if (resultCode == Activity_Binding_B_2.RESULT_CODE_OK) {
			setResult(Activity_Binding_B_2.RESULT_CODE_OK);
			finish();			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}




	private void openWifi() {
		if (!wifi_service.isWifiEnabled()) {
			wifi_service.setWifiEnabled(true);
		}
	}
}
