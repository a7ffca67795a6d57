/*
 * Drives the binding wait screen. It reads the home Wi‑Fi name, password and user id from the
 * launching intent. A background thread lights five dots in turn, once a second, while a cloud
 * endpoint is polled every five seconds for the binding result and a 120‑second countdown runs. A
 * poll answer of 200 finishes with an OK result; 1001, an HTTP error, or the Wi‑Fi retry screen
 * returning finishes with an error result. A separate path joins the camera's own Wi‑Fi, sends the
 * home credentials to it over UDP, then rejoins the home network. The shared flags skipState,
 * isGetHttp and state stop the animation thread, the polling and the delayed UDP send.
 */
package com.ralletix.ipcam.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ixtetro.qiwo.com.babycare.ble.BluetoothLeService;
import ixtetro.qiwo.com.babycare.common.BHALD_Common;
import ixtetro.qiwo.com.babycare_family_circle.util.UDPClient;
import ixtetro.qiwo.com.babycare_family_circle.util.WifiUtils;

import com.ralletix.ipcam.BaseActivity;
import com.ralletix.ipcam.BaseApplication;
import com.ralletix.ipcam.globle.GToast;
import com.ralletix.ipcam.globle.LogUtils;
import com.ralletix.ipcam.utils.Utils;
import com.sz.jalnonor.R;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定
 */
@SuppressLint("NewApi")
public class Activity_Binding_F_s extends BaseActivity implements
		View.OnClickListener {
	private static final String Tag = "Activity_Binding_F";
	/**
	 * These three codes are compared with msg.arg1 in handler, next to the dot numbers 1 to 5, so
	 * they must stay outside that range.
	 */
	private final int GATEWAY_STATUS_CODE = 141225;// 获取网关ID
	private final int SendUDPCode = 0x1B3;// 发包结果代码
	private final int GET_SCAN_DEVICE = 0x66;// 搜索设备
	/**
	 * Volatile because the main thread clears it while ShowThread reads it in its loop; once
	 * false, the animation thread exits and nothing here sets it back.
	 */
	private volatile boolean skipState = true;// 点动画发送状态
	/**
	 * Cleared once a positive gateway id is stored; only then can the fifth dot tick call
	 * getCamera.
	 */
	private boolean gidstate = true;
	private boolean PollingState = false;
	public static final int REQUEST_ENABLE_BT = 1;// 返回码
	private static final int DIALOG_EXIT = 1000;
	private TimeCount time; // 定时器
	/**
	 * 120000 ms; with INTERVAL at 1000 the countdown text drops by one each second.
	 */
	private static final int ALLTIME = 2 * 60 * 1000; //定时器时长
	private static final int INTERVAL = 1000; //定时器间隔
	private static final int INTERVAL_S = 1000;
	/**
	 * Cleared in onDestroy so a delayed camera Wi‑Fi callback does not start SendThread after the
	 * screen is gone.
	 */
	private boolean state = true;// 状态值

	/**
	 * Static, so it is shared across instances; addWidget sets it, startNext clears it, and only
	 * while it is true does the countdown end open the Wi‑Fi retry screen.
	 */
	private static boolean onstartactivitystate;

	public static final int INTENT_WIFI_DIAOLOG_CODE = 0x3e9;// 跳转wifi请求码

	private BroadcastReceiver myreceiver;

	/**
	 * Credentials for the camera's own access point, used by connectCameraWifi; the home values in
	 * WIFINAME and WIFIPWD are what get sent to the camera.
	 */
	private String cameraSsid = "Micam";// IPCAM默认SSID
	private String cameraPwd = "12341234";// IPCAM默认PWD
	private String WIFINAME = "";// wifi名称
	private String WIFIPWD = "";// wifi密码
	private String userID = "";// 用户id

	private Timer scanTimer;// 搜索定时器
	private TimerTask ScanTask;// 搜索定时器任务
	private WifiUtils wifiutils;// wifi工具类

	/**
	 * Latest scan results, reused to add the home network config after a successful UDP send.
	 */
	List<ScanResult> list;// 从wifi信号中过滤的SSID

	Button scan_b_back;// 返回按钮
	private ImageView scan_b_image_a;// 点 1
	private ImageView scan_b_image_b;// 点 2
	private ImageView scan_b_image_c;// 点 3
	private ImageView scan_b_image_d;// 点 4
	private ImageView scan_b_image_e;// 点 5
	private TextView scan_b_countdown;
	private TextView scan_b_exit;

	private int gateway_id = 0; // 网关id

	public BluetoothLeService mBluetoothLeService;

	/**
	 * Dot to light next; ShowThread sends and increments it, and handler sets it back to 1 after
	 * dot 5.
	 */
	private int count = 1; // 当前点

	/**
	 *  全局handle
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Dispatches on msg.arg1: values 1 to 5 come from ShowThread and light one dot,
		// SendUDPCode comes from SendThread, and the other two cases parse JSON text in msg.obj.
		@Override
		public void handleMessage(Message msg) {
			// Every message greys all dots first, so only the dot for this message stays lit;
			// non-dot codes leave all dots grey.
			defaultBG();
			switch (msg.arg1) {
			case 1:
				scan_b_image_a
						.setBackgroundResource(R.drawable.dian);
				break;

			case 2:
				scan_b_image_b
						.setBackgroundResource(R.drawable.dian);
				break;
			case 3:
				scan_b_image_c
						.setBackgroundResource(R.drawable.dian);
				break;
			case 4:
				scan_b_image_d
						.setBackgroundResource(R.drawable.dian);
				break;
			case 5:
				scan_b_image_e
						.setBackgroundResource(R.drawable.dian);
				LogUtils.e("*********PollingState***"+PollingState);
				LogUtils.e("*********gidstate***"+gidstate);
				// Fires only after a gateway id was stored, and only once, because getCamera
				// clears getCameraState.
				if (!gidstate) {
					if (getCameraState) {
						getCamera();
					}
					
				}
				count = 1;
				break;
			case SendUDPCode:
				LogUtils.e("发送结果-----：435=="+msg.obj.toString());
				// The UDP result text is checked for the Chinese word for failure; on failure the
				// whole camera join and send is retried.
				if (msg.obj.toString().contains("失败")) {
					LogUtils.e("connectCameraWifi();发送-----"+msg.obj.toString());
					connectCameraWifi();
				} else {
					Toast.makeText(Activity_Binding_F_s.this,
							msg.obj.toString(), Toast.LENGTH_SHORT).show();
					// On success the phone rejoins the home network using the saved scan list; -1
					// means the config could not be added.
					int netId = wifiutils.AddWifiConfig(list, WIFINAME,
							WIFIPWD);
					
					Log.e("SendUDPCode",netId+"=netId-----list="+list);
					if (netId != -1) {
						wifiutils.getConfiguration();
						if (wifiutils.ConnectWifi(netId)) {
							GToast.show(Activity_Binding_F_s.this,
									R.string.send_message_ok);
							Log.e("wifiutils",netId+"=netId+本地操作完成，等待云端返回数据。");
							PollingState = true;
						}
					} else {
						GToast.show(Activity_Binding_F_s.this,
								R.string.http_error_code_1);
					}
				}

				break;

			case GET_SCAN_DEVICE: {// 搜索设备
				String str = msg.obj.toString();

				try {
					JSONObject strJson = new JSONObject(str);
					JSONObject strJson2 = strJson.getJSONObject("status");
					// Only a 200 status is acted on; a device match is a plain substring test for
					// 187, 188 or 191 anywhere in the response, and a 200 without device_list
					// shows the server message.
					if (strJson2.getInt("code") == 200) {

						if (str.contains("device_list")) {
							if (str.contains("187") || str.contains("188")
									|| str.contains("191")) {
								startNext();
							}

						} else {
							Toast.makeText(Activity_Binding_F_s.this,
									strJson2.getString("message"),
									Toast.LENGTH_SHORT).show();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			case GATEWAY_STATUS_CODE:
				if (msg.obj != null) {
					String Str = msg.obj.toString();
					Log.e("", "Str:" + Str);
					try {
						JSONObject json = new JSONObject(Str);
						if (json.getJSONObject("status").getInt("code") == 200) {
							// A positive id is saved in the b_user preferences under the key
							// geteway_id and clears gidstate.
							int gateway_id = json.getInt("data");
							if (gateway_id > 0) {

								SharedPreferences sp = Activity_Binding_F_s.this
										.getSharedPreferences("b_user", 0);
								SharedPreferences.Editor ed = sp.edit();
								ed.putInt("geteway_id", gateway_id);
								ed.commit();
								gidstate = false;
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v("Tag", Tag);
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去标题
		setContentView(R.layout.scan_b);
		// addWidget starts the animation thread, the polling and the countdown as soon as the
		// layout exists.
		addWidget();
	}
	
	private int timeState = 1;

	@SuppressLint("HandlerLeak")
	private Handler ScanHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			timeState++;
		}
	};

	/**
	 *  初始化界面
	 */
	public void addWidget() {
		onstartactivitystate = true;
		Intent intent = getIntent();
		// Missing extras leave these null, and string concatenation in getUdpPayload then writes
		// the text null.
		WIFINAME = intent.getStringExtra("wifi_name");
		WIFIPWD = intent.getStringExtra("wifi_password");
		try {
			// If reading the uid throws, userID stays empty and the payload carries USER="".
			userID = BaseApplication.getInstance().getUid() + "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtils.e("FS---ssid:--", WIFINAME);

		Log.e("bbbbbbbb", WIFINAME + "---------uid--"
				+ userID);
		scan_b_back = (Button) findViewById(R.id.scan_b_back);
		scan_b_image_a = (ImageView) findViewById(R.id.scan_b_image_a);
		scan_b_image_b = (ImageView) findViewById(R.id.scan_b_image_b);
		scan_b_image_c = (ImageView) findViewById(R.id.scan_b_image_c);
		scan_b_image_d = (ImageView) findViewById(R.id.scan_b_image_d);
		scan_b_image_e = (ImageView) findViewById(R.id.scan_b_image_e);
		scan_b_exit = (TextView) findViewById(R.id.scan_b_exit);
		scan_b_countdown = (TextView) findViewById(R.id.scan_b_countdown);
		scan_b_back.setOnClickListener(this);
		scan_b_exit.setOnClickListener(this);
		// ShowThread keeps running until skipState is false, so stopScan or startNext must run to
		// end it.
		new Thread(new ShowThread()).start();
		getGid();
		startCountDown();
	}
	
	/**
	 *  广播
	 */
	public void addIntentFilter() {
		// The receiver finishes this screen when the again-Wi‑Fi broadcast arrives.
		myreceiver = new MyBroadcastReceiver();
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.ralletix.ixtetro.again_wifi_action");
		registerReceiver(myreceiver, intentfilter);
	}

	public void getGid() {
		LogUtils.e("*********getGid()***");
		// First poll after 5 seconds; pollTask then reschedules itself while isGetHttp is true.
		pollHandler.postDelayed(pollTask, 5000);
	}
	
	public void getCamera(){
		// Only flips the flag, which limits the handler's dot-5 branch to a single call.
		getCameraState = false;
	}
	
	
	/*============================上传发绑定失败数据=================================*/
	
	/** 请求接口
	 */
	private void uploadBindingError() {
		// The body map is nested under data inside the header map; the reply arrives tagged
		// httpTag[1] and only its code is parsed.
		HashMap<String, Object> headers = new HashMap<String, Object>();
		headers.put("uid", BaseApplication.getInstance().getUid());
		headers.put("token", BaseApplication.getInstance().getToken());

		HashMap<String, Object> postParams = new HashMap<String, Object>();
		postParams.put("platform", "android");
		postParams.put("error_type", "binding");
		headers.put("data", postParams);
		String url = "https://api.cloud.example/v1/device/seterroranalysis";
		httpResquest(httpTag[1], url, headers);
	}
	/*============================获取设备状态=================================*/
	
	private String[] httpTag={"get_devices_status",""} ;

	private boolean getCameraState = true;
	/**
	 *  获取设备状态
	 */
	private void getHttpDeviceData() {
		HashMap<String, Object> headers = new HashMap<String, Object>();
		headers.put("uid", BaseApplication.getInstance().getUid());
		headers.put("token", BaseApplication.getInstance().getToken());
		String url = "https://api.cloud.example/family/exist";
		httpResquest(httpTag[0], url, headers);
	}
	
	
	/**
	 *  http结果
	 */
	int cameraSsidFound =0;
	@Override
	protected void getHttpResultForTag(String tag, HashMap<String, Object> result){
		HashMap<String, Object> getStatus = (HashMap<String, Object>) result.get("_status");
		LogUtils.e(this, "result："+result);
		if(httpTag[0].equals(tag)){//
		    // 200 means the device is bound: polling stops and the caller receives RESULT_CODE_OK.
		    if(Integer.parseInt(getStatus.get("_code").toString())==200){
		    	GToast.show(this, R.string.bangding_ok);
		    	isGetHttp=false;
		    	setResult(Activity_Binding_B_2.RESULT_CODE_OK);
				finish();
		    }else if(Integer.parseInt(getStatus.get("_code").toString())==1001){
					GToast.show(this, R.string.this_device_has_been_binding_please_choose_other_devices_);
					pollHandler.removeCallbacks(pollTask);
		    		isGetHttp=false;
					pollHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
					    	setResult(Activity_Binding_B_2.RESULT_CODE_ERROR);
							finish();
						}
					}	, 5000);
		    }
		}else if(httpTag[1].equals(tag)){
			Integer.parseInt(getStatus.get("_code").toString());
		}
		super.getHttpResultForTag(tag, result);
	}
	/**
	 *  错误回调
	 */
	@Override
	protected void httpError(String tag){
		super.httpError(tag);
		// Any request failure stops polling and ends the attempt with an error result.
		isGetHttp=false;
		setResult(Activity_Binding_B_2.RESULT_CODE_ERROR);
		finish();
	}
	/**
	 *  请求任务
	 */
	boolean isGetHttp = true;
	Handler pollHandler =new Handler();
	Runnable pollTask = new Runnable() {
		@Override
		public void run() {
			// Once the screen is finishing, the task neither requests nor reschedules, which ends
			// the chain.
			if (!isFinishing()) {
				if (Utils.isWifiConnected(Activity_Binding_F_s.this)) {
					LogUtils.e("*********getHttpDeviceData()***");
					setIsNeedLoadPressdialog(false);
					getHttpDeviceData();
				} else {
					GToast.show(Activity_Binding_F_s.this,
							R.string.wifi_not_applicable_);
				}
				// Rescheduling happens even when the request was skipped for lack of Wi‑Fi, so
				// polling continues every 5 seconds until isGetHttp is cleared.
				if (isGetHttp) {
					pollHandler.postDelayed(this, 5000);
				} else {
					pollHandler.removeCallbacks(this);
				}
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Polling pauses while the screen is hidden and the pending result becomes an error.
		isGetHttp = false;
		setResult(Activity_Binding_B_2.RESULT_CODE_ERROR);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts polling after a pause; removing queued callbacks first keeps a single pollTask
		// chain. On the first resume isGetHttp is still true, so no second chain starts.
		if (!isGetHttp && !isFinishing()) {
			isGetHttp = true;
			pollHandler.removeCallbacks(pollTask);
			getGid();
		}
	}

	// ---------------------------------------自定义函数--------------------------------------------------

	/**
	 * 停止,跳转
	 */
	public void stopScan() {// 界面销毁
		// Stops the dot thread and cancels the scan timer and task if they exist.
		skipState = false;
		closeTimer();

	}

	/**
	 * 初始化点位置
	 */
	public void defaultBG() {
		scan_b_image_a
				.setBackgroundResource(R.drawable.dian_s);
		scan_b_image_b
				.setBackgroundResource(R.drawable.dian_s);
		scan_b_image_c
				.setBackgroundResource(R.drawable.dian_s);
		scan_b_image_d
				.setBackgroundResource(R.drawable.dian_s);
		scan_b_image_e
				.setBackgroundResource(R.drawable.dian_s);
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scan_b_back:
			// Releases the BLE service if one is attached before leaving.
			if (mBluetoothLeService != null) {
				mBluetoothLeService.disconnect();
				mBluetoothLeService.close();
				mBluetoothLeService = null;
			}
			stopScan();
			skipState = false;
			finish();
			break;
		case R.id.scan_b_exit:
			finish();
		default:
			break;
		}
	}

	/**
	 * 120秒 定时器
	 */
	public void startCountDown() {// 计时器

		// Builds a new timer on each call; onDestroy cancels the one held in time.
		time = new TimeCount(ALLTIME, INTERVAL);
		time.start();
	}

	/**
	 * 跳转
	 */
	public void startNext() {// 跳转
		skipState = false;
		onstartactivitystate = false;
		// startMainstate 0 opens Main and closes this screen, 1 only stops the animation, and any
		// other value changes only the flags.
		if (BHALD_Common.startMainstate == 0) {
			stopScan();
			Intent it = new Intent(Activity_Binding_F_s.this, Main.class);
			startActivity(it);
			finish();
		} else if (BHALD_Common.startMainstate == 1) {
			stopScan();
		}

	}

	/**
	 * wifi工具类
	 */
	private void init() {
		wifiutils = new WifiUtils(this);
		openWifi();
		connectCameraWifi();
	}

	/**
	 * wifi开关为开启状态
	 */
	private void openWifi() {

		wifiutils.WifiOpen();
	}

	/**
	 * 连接摄像头
	 */
	public void connectCameraWifi() {
		// A null list is treated as Wi‑Fi being off.
		list = wifiutils.getScanResults();

		if (list != null) {
			// 扫描过滤
			for (int i = 0; i < list.size(); i++) {
				// Reset on each pass, but the loop breaks right after a match, so after the loop
				// it is 1 only if the camera SSID was found.
				cameraSsidFound=0;
				String ssid = list.get(i).SSID;
				Log.e("", "Wifi比对:" + ssid + "=" + cameraSsid);
				// Exact, case-sensitive match against the camera's default SSID.
				if (ssid.equals(cameraSsid)) {
					cameraSsidFound = 1;
					int netId = wifiutils.AddWifiConfig(list, cameraSsid, cameraPwd);
					LogUtils.e("------","准备连接中···"
							+ cameraSsid);
					if (netId != -1) {
						wifiutils.getConfiguration();
						if (wifiutils.ConnectWifi(netId)) {
							LogUtils.e("-=------",
									cameraSsid + "连接成功，等待5秒开始发送数据.");
							
							// Waits 5 seconds after connecting; SendThread then sleeps 2 more, so
							// the UDP send starts about 7 seconds after the join.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									int a = 0;
									LogUtils.e("----state-11111---" + (a++));
									if (state) {
										new Thread(new SendThread()).start();
									}

								}
							}, 5000);
						}

					} else {
						Log.e("", "连接失败");
					}
					break;
				}
			}
			// With no camera network in the scan, the exit dialog appears after 5 seconds unless
			// the screen is already finishing.
			if (cameraSsidFound==0) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						LogUtils.e("---isFinishing----"+isFinishing());
						if (!isFinishing()) {
							showDialog(DIALOG_EXIT);
						}
					}
				}, 5000);
			}
		} else {
			Toast.makeText(this, "wifi未打开！", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		// Only DIALOG_EXIT builds a dialog; any other id returns null.
		case DIALOG_EXIT:
			dialog = new Dialog(Activity_Binding_F_s.this,
					R.style.MyDialog_Fullscreen);
			dialog.setContentView(exit());
			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * 未发现Cam
	 * 
	 * @return
	 */
	private View exit() {
		View productView = LayoutInflater.from(Activity_Binding_F_s.this)
				.inflate(R.layout.dialog_view_not_wifi, null);
		Button again_btn = (Button) productView.findViewById(R.id.again_btn);

		again_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Discards the cached dialog so a later showDialog rebuilds it, then closes the
				// screen with an error result.
				removeDialog(DIALOG_EXIT);
				setResult(Activity_Binding_B_2.RESULT_CODE_ERROR);
				finish();
			}
		});

		return productView;
	}

	// --------------------------------------生命周期-------------------------------------------

	@Override
	protected void initView() {
	}

	@Override
	protected void onDestroy() {
		Log.e("Chris", "onDestroy");
		// Clearing state first stops a pending delayed send; time was created in onCreate and is
		// cancelled here.
		state = false;
		stopScan();
		isGetHttp=false;
		time.cancel();
		super.onDestroy();
	}

	public void closeTimer() {
		// Cancels and nulls both, so repeated calls do nothing more.
		if (ScanTask != null) {
			ScanTask.cancel();
			ScanTask = null;
		}
		if (scanTimer != null) {
			scanTimer.cancel();
			scanTimer = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.e(requestCode+"======2222FFFFSS======="+INTENT_WIFI_DIAOLOG_CODE);
		// A cancelled Bluetooth request finishes without calling super; the Wi‑Fi retry screen
		// returning ends with an error result whatever its result code.
		if (requestCode == REQUEST_ENABLE_BT
				&& resultCode == Activity.RESULT_CANCELED) {
			finish();
			return;
		}else if(requestCode==INTENT_WIFI_DIAOLOG_CODE){
			setResult(Activity_Binding_B_2.RESULT_CODE_ERROR);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*------------------------------------Class-------------------------------- */

	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.ralletix.ixtetro.again_wifi_action")) {
				// Unregisters before finishing so the receiver does not outlive the screen.
				unregisterReceiver(myreceiver);
				finish();
			}
		}
	}

	/**
	 * 每秒刷新点位置
	 */
	public class ShowThread implements Runnable {
		@Override
		public void run() {
			// After one second of sleep, the current dot index is sent unless skipState was
			// cleared during that sleep.
			Looper.prepare();
			for (int i = 0; skipState; i++) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (skipState) {
					Message mes = new Message();
					mes.arg1 = count;
					handler.sendMessage(mes);
					count++;
				}
			}
			// Quitting before loop() makes loop() return at once, so the thread ends.
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	}

	/**
	 * UDP 发送线程
	 */
	public class SendThread extends Thread {
		UDPClient client;

		@Override
		public void run() {
			Looper.prepare();
			client = new UDPClient(getUdpPayload());
			Message mes = new Message();
			try {
				Thread.sleep(2000);
				// send runs on this worker thread; its return value is the text handler checks for
				// failure.
				mes.obj = client.send(Activity_Binding_F_s.this);
				
				Log.e("hhhhhhhhhhh","UDP发送："+mes.obj);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			LogUtils.e("hhhhhhhhhhh", "435--------的实打实的---------" + mes.obj);
			// The code goes in arg1 because handler switches on arg1.
			mes.arg1 = SendUDPCode;
			handler.sendMessage(mes);
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	}

	/**
	 * 倒计时
	 */
	public class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left; for example, 45300 ms gives 45.
			scan_b_countdown.setText(millisUntilFinished / 1000 + "");
		}

		@Override
		public void onFinish() {
			// Reports the failure, opens the Wi‑Fi retry screen if still active, stops polling and
			// asks the user to bind again.
			uploadBindingError();
			if (onstartactivitystate) {
				startActivityForResult(new Intent(Activity_Binding_F_s.this,
						Activity_AgainWifi.class), INTENT_WIFI_DIAOLOG_CODE);
			}
			if (gateway_id != 0) {
				startNext();
			}
			isGetHttp = false;
			GToast.show(Activity_Binding_F_s.this, R.string.please_bind_again_);
		}
	}
	
	public String getUdpPayload(){
		// For example, name Home, password abc and user 42 give SSID="Home",PWD="abc",USER="42".
		String str="SSID=\"" + WIFINAME
				+ "\",PWD=\""+ WIFIPWD + "\",USER=\"" + userID + "\"";
	
		Log.e("", "ssid:" + WIFINAME + ",user:" + userID);
		return str;
		
	}

}
