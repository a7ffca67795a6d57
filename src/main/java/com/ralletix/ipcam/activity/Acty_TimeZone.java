/*
 * Lets the user read and change one camera's time zone by choosing what hour it is there. init
 * finds the camera whose UID matches the dev_uid extra, registers this activity for its callbacks,
 * connects it if needed and sends a time zone query. receiveIOCtrlData forwards each reply to the
 * main-thread handler. The handler turns a query reply into a wheel position through setTime, and
 * closes the screen when a set reply echoes the offset last sent. Offsets travel shifted by 12, so
 * the sent values 0..24 mean UTC-12..UTC+12. gmtHour and nowTimeHour, filled by setTime and the
 * wheel, must be set before Complete can work.
 */
package com.ralletix.ipcam.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ralletix.ipcam.BaseActivity;
import com.ralletix.ipcam.globle.LogUtils;
import com.ralletix.ipcam.utils.BluetoothUtils;
import com.ralletix.ipcam.utils.Utils;
import com.ralletix.ipcam.weight.WheelView;
import com.sz.jalnonor.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.P2PCam264.MyCamera;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class Acty_TimeZone extends BaseActivity implements CameraListener,IRegisterIOTCListener {
	
	@ViewInject(R.id.btn_return)
	Button btn_return;
	@ViewInject(R.id.btn_complete)
	Button btn_complete;
	@ViewInject(R.id.wheel_hour)
	WheelView wheel_hour;
	@ViewInject(R.id.text_minute)
	TextView text_minute;
	
	/**
	 * Hour on the wheel as a decimal string, such as "07" from the wheel or "7" from setTime;
	 * Complete parses it, so it stays null until one of them runs.
	 */
	String nowTimeHour;
	boolean opp;
	int hour_item;
	String mDevUUID, mDevUID, mViewAcc, mViewPwd, mDevNickName, familyId;
	private int mCameraChannel;
	private MyCamera mCamera = null;
	/**
	 * Unshifted offset of the last set request; the set reply handler finishes the activity only
	 * when the camera's reported value minus 12 equals it.
	 */
	int gmt_last = 0;
	/**
	 * Shifted offset from the latest camera reply, read from the four little-endian bytes at
	 * payload offset 8.
	 */
	private int nGMTDiff = 0;
	int requestDevice = 0;
	TextView title_center;
	/**
	 * Created while the activity is constructed on the main thread, so replies are handled there,
	 * where setTime may touch views. Only receiveIOCtrlData posts to it, with what set to the
	 * reply's IOCtrl type and the payload under "data"; the connection-state branches only log.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			byte[] data = msg.getData().getByteArray("data");
			LogUtils.e("handleMessage--返回数据data:"
					+ BluetoothUtils.byteArray2HexStr(data));
			LogUtils.e("msg.what...:" + msg.what);
			switch (msg.what) {
			case Camera.CONNECTION_STATE_CONNECTING:
				LogUtils.e("CONNECTION_STATE_CONNECTING...----requestDevice:"
						+ requestDevice);
				break;
			case Camera.CONNECTION_STATE_CONNECTED:
				LogUtils.e("CONNECTION_STATE_CONNECTED----requestDevice:"
						+ requestDevice);

				break;
			case Camera.CONNECTION_STATE_DISCONNECTED:
				LogUtils.e("CONNECTION_STATE_DISCONNECTED----requestDevice:"
						+ requestDevice);

				break;
			case Camera.CONNECTION_STATE_UNKNOWN_DEVICE:
				LogUtils.e("CONNECTION_STATE_TIMEOUT----requestDevice:"
						+ requestDevice);

				break;
			case Camera.CONNECTION_STATE_WRONG_PASSWORD:
				LogUtils.e("CONNECTION_STATE_WRONG_PASSWORD----requestDevice:"
						+ requestDevice);

				break;
			case Camera.CONNECTION_STATE_TIMEOUT:
				LogUtils.e("CONNECTION_STATE_TIMEOUT----requestDevice:"
						+ requestDevice);

				break;
			case Camera.CONNECTION_STATE_CONNECT_FAILED:
				LogUtils.e("CONNECTION_STATE_CONNECT_FAILED----requestDevice:"
						+ requestDevice);

				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_RESP:
				LogUtils.e("IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_RESP----requestDevice:"
						+ requestDevice);

				break;

			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_TIMEZONE_RESP:
				LogUtils.e("时区设置...:" + BluetoothUtils.byteArray2HexStr(data));
				dismissDialog();
				byte[] bGMTDiff = new byte[4];
				// The payload must hold at least 12 bytes, or arraycopy throws
				// IndexOutOfBoundsException. Example: a reply carrying 20 here while gmt_last is 8
				// gives 20-12 = 8, a match, so the screen closes; any other value leaves it open
				// with the dialog dismissed.
				System.arraycopy(data, 8, bGMTDiff, 0, 4);
				nGMTDiff = Packet.byteArrayToInt_Little(bGMTDiff);
				LogUtils.e("*****时区设置成功--nGMTDiff:" + nGMTDiff);
				if(gmt_last == nGMTDiff-12){
					finish();
				}
				
				break;

			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_RESP:
				dismissDialog();
				byte[] bGMTDiff1 = new byte[4];
				// Same layout as the set reply; setTime then moves the wheel to the camera's local
				// hour.
				System.arraycopy(data, 8, bGMTDiff1, 0, 4);
				nGMTDiff = Packet.byteArrayToInt_Little(bGMTDiff1);
				LogUtils.e("时区查询...:" + nGMTDiff);
				setTime(nGMTDiff);
				break;

			default:
				break;
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.acty_timezone);
		ViewUtils.inject(this);
		// init runs first, yet the wheel is filled in time: the query reply reaches the handler
		// only after onCreate returns, because both run on the main thread.
		init();
		   
		initData();
	}

	@Override
	protected void initView() {
		title_center = (TextView) findViewById(R.id.tv_title_center);
		title_center.setText(getString(R.string.lay_timezone_title));
		// Back from the title bar leaves with result 100 and sends nothing to the camera.
		findViewById(R.id.btn_title_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(100);
				finish();
			}
		});

	}
	
	private void init() {
		
			if (getIntent().getExtras() != null) {
				LogUtils.e("init--data");
				Bundle bundle = getIntent().getExtras();
				familyId = bundle.getString("familyId");
				mDevUUID = bundle.getString("dev_uuid");
				mDevUID = bundle.getString("dev_uid");
				mDevNickName = bundle.getString("dev_nickname");
				mCameraChannel = bundle.getInt("camera_channel");
				mViewAcc = bundle.getString("view_acc");
				mViewPwd = bundle.getString("view_pwd");

			}
			// Takes the first camera in the shared list whose UID equals dev_uid, ignoring case;
			// with no match mCamera stays null and no query or dialog follows.
			for (MyCamera camera : CamList.mCameraList) {
				if (mDevUID.equalsIgnoreCase(camera.getUID())) {
					mCamera = camera;
					LogUtils.e("mCamera=======dev_uid=" + mCamera.getUID());
					break;// 一旦从IPCAM列表中找到这个iPCAM,那么跳出当前循环
				}
			}
			if (mCamera != null) {
				mCamera.registerIOTCListener(this); // 给每个MyCamera对象设置主回调接口类为本类（目前主要是回调IOCtrl数据和Session状态）
				mCamera.SetCameraListener(this);
				// Reconnects when either the session or the requested channel is down.
				if (!mCamera.isSessionConnected()
						|| !mCamera.isChannelConnected(mCameraChannel)) {
					mCamera.connect(mDevUID);
					Log.i("AAA", "con");
				}

				// The query is built with the same parseContent call as a set request; the
				// progress dialog shown before sending is closed by the handler when the reply
				// arrives.
				byte[] data = AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent(1,
						1, 8, new byte[1]);
				LogUtils.e("btn_blue--data:"
						+ BluetoothUtils.byteArray2HexStr(data));
				if (mCamera != null) {
					LogUtils.e("mCamera != null");
					showDialog();
					mCamera.sendIOCtrl(mCameraChannel,
							AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ,
							data);
				}
			}
	}
	@OnClick(value = {R.id.btn_return,R.id.btn_complete})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_return:
			// 返回
			LogUtils.e("nowTimeHour:"+nowTimeHour);
			try {
				showDialog();
				// Return sends the phone's own zone: getGMT already yields the +12 shifted value,
				// so it goes out unchanged while gmt_last keeps the unshifted one for the reply
				// check. Any exception here is swallowed.
				int nowGMT = Integer.parseInt(getGMT());
				 gmt_last = nowGMT - 12;
				LogUtils.e("gmt_last:"+gmt_last);
				byte[] data = AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent(1,
						1, nowGMT, new byte[1]);
				LogUtils.e("btn_blue--data:"
						+ BluetoothUtils.byteArray2HexStr(data));
				if (mCamera != null) {
					LogUtils.e("mCamera != null");
					mCamera.sendIOCtrl(mCameraChannel,
							AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_TIMEZONE_REQ,
							data);
				}
			} catch (Exception e) {
			}
			break;
		case R.id.btn_complete:
			LogUtils.e("nowTimeHour:"+nowTimeHour);
			try {
				showDialog();
				// The offset is the picked hour minus the current UTC hour, wrapped into -12..12.
				// For example, picking 11 at 03 UTC gives +8, sent as 20, and so does picking 06
				// at 22 UTC. A parse failure, such as nowTimeHour still null, is caught, nothing
				// is sent and the progress dialog closes.
				int nowGMT_time = 	Integer.valueOf(nowTimeHour)-gmtHour;			
				// One wrap is enough, since both hours lie in 0..23 and their difference in
				// -23..23.
				if(nowGMT_time > 12){
					nowGMT_time -= 24;
				}else if(nowGMT_time < -12){
					nowGMT_time += 24;
				}
				gmt_last = nowGMT_time;
				LogUtils.e("gmt_last:"+gmt_last);
				byte[] data = AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent(1,
						1, nowGMT_time+12, new byte[1]);
				LogUtils.e("btn_blue--data:"
						+ BluetoothUtils.byteArray2HexStr(data));
				if (mCamera != null) {
					LogUtils.e("mCamera != null");
					mCamera.sendIOCtrl(mCameraChannel,
							AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_TIMEZONE_REQ,
							data);
				}
			} catch (Exception e) {
				dismissDialog();
			}
			break;

		default:
			break;
		}
	}


	@Override
	public void OnSnapshotComplete() {
		
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel,
			byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe,
			int codecId) {
		
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
		
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType,
			byte[] data) {

		// Ignores callbacks from any camera other than mCamera, then hands the reply to the
		// handler so it is processed on the main thread.
		if (mCamera != camera)
			return;
		Bundle bundle = new Bundle();
		bundle.putInt("sessionChannel", avChannel);
		bundle.putByteArray("data", data);

		Message msg = new Message();
		msg.what = avIOCtrlMsgType;
		msg.setData(bundle);
		handler.sendMessage(msg);

	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		
	}
	/**
	 * Current UTC hour, 0..23, stored by setTime for Complete; stays 0 until the first query
	 * reply.
	 */
	int gmtHour = 0;
	/**
	 * Shows the current UTC minute and puts the wheel on the camera's local hour: to = UTC hour +
	 * shifted offset - 12, wrapped into 0..23. Example: 03 UTC with offset 20 gives 11; 22 UTC
	 * with 20 gives 30, wrapped to 6.
	 */
	private void setTime(int nGMTDiff) {

		int nowGMT = Integer.parseInt(getGMT());
		nowGMT = nowGMT - 12;
		Time time = new Time();
		time.setToNow();
		String hour_now = getGMTHour();
		String hourMinute[] = hour_now.split(":");
		int minute =  Integer.valueOf(hourMinute[1]);
		gmtHour= Integer.valueOf(hourMinute[0]);
		LogUtils.e("--nGMTDiff:"+nGMTDiff);
		LogUtils.e("--hour:"+gmtHour+"--minute:"+minute);
		// Pads minutes below 10, so 5 shows as 05.
		if(minute >= 10){
			text_minute.setText(minute+"");
		}else{
			text_minute.setText("0"+minute);
		}
		int to = gmtHour+nGMTDiff-12;
		if(to>=24){
			to = to-24;
		}else if (to < 0){
			to = 24 + to;
		}
		
		LogUtils.e("--to:"+to);
		nowTimeHour = Integer.toString(to);
		wheel_hour.setSelection(to);

	}
	/**
	 * Turns Utils.getCurrentTimeZone into the shifted offset. For a value shaped like GMT+08:00
	 * the + sits at index 3, so characters 4..5 give 08 and the result is "20"; for GMT-05:00
	 * characters 3..5 give -05 and the result is "7".
	 */
	private static String getGMT() {
		String gmt = Utils.getCurrentTimeZone();
		LogUtils.e("gmt:" + gmt);
		if (gmt.indexOf("+")>0) {
			gmt = gmt.substring(4, 6);
		} else {
			gmt = gmt.substring(3, 6);
		}
		gmt = String.valueOf(Integer.parseInt(gmt) + 12);

		return gmt;

	}
	/**
	 * Stops IOTC callbacks from reaching this destroyed activity.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (mCamera != null) {
			mCamera.unregisterIOTCListener(this);
		}
	}
	
	/**
	 * Wheel labels "00".."23"; index i holds hour i.
	 */
	ArrayList<String> mHourTime = new ArrayList<String>();
	private void initData() {
		
		for(int i=0;i<24;i++){
			if(i<10){
				mHourTime.add("0"+i);
			}else{
				mHourTime.add(i+"");
			}
		}
		wheel_hour.setOffset(1);
		wheel_hour.setItems(mHourTime);
		wheel_hour.setSelection(0);
		wheel_hour.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				hour_item = selectedIndex-1;
				// The zero-padded label, such as "07", still parses to 7 with Integer.valueOf when
				// Complete reads it.
				nowTimeHour = item;
				LogUtils.e(item+"time_item:"+hour_item);
			}
		});
		
	}
	/**
	 * 获取UTC时间
	 */
	private String getGMTHour(){
		// HH gives a 24-hour value 00..23 in GMT whatever the phone's zone, which setTime splits
		// at the colon.
		DateFormat df = new SimpleDateFormat("HH:mm"); // 设置显示格式  
		Calendar cd = Calendar.getInstance(); 
		df.setTimeZone(TimeZone.getTimeZone("GMT")); 
		return df.format(cd.getTime());
	}
}
