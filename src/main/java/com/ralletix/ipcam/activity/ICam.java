/*
 * Activity that opens a P2P camera session and walks through the camera calls: it initialises the
 * IOTC layer, connects and starts the device channel only when the session or that channel is
 * down, then sends stream-control requests. The listener, live view, talk and listen calls are
 * each paired with their stop call straight away, and recording and snapshot use empty paths. A
 * Handler turns message codes into log lines tagged with requestDevice. The IRegisterIOTCListener
 * callbacks have empty bodies, so received frames, IO control data and session info are dropped.
 */
package com.ralletix.ipcam.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.lidroid.xutils.util.LogUtils;
import com.ralletix.ipcam.BaseActivity;
import com.ralletix.ipcam.globle.ConstantGloble;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.P2PCam264.DeviceInfo;
import com.tutk.P2PCam264.MyCamera;

public class ICam extends BaseActivity implements IRegisterIOTCListener {

	/**
	 * Camera whose session and channel initView opens; it is read there together with mDevice.
	 */
	private MyCamera mCamera = null;

	/**
	 * Supplies UID, channel index and view credentials for every call made on mCamera.
	 */
	private DeviceInfo mDevice = null;

	int requestDevice;

	@SuppressLint("HandlerLeak")
	private Handler handlers = new Handler() {
		public void handleMessage(Message msg) {
			msg.getData().getString("dev_uid");
			switch (msg.what) {
			case Camera.CONNECTION_STATE_CONNECTING:// 连接中
				LogUtils.e("CONNECTION_STATE_CONNECTING...----requestDevice:" + requestDevice);
				break;
			case Camera.CONNECTION_STATE_CONNECTED:// 连接成功
				LogUtils.e("CONNECTION_STATE_CONNECTED----requestDevice:" + requestDevice);
				break;
			case Camera.CONNECTION_STATE_DISCONNECTED:// 断开连接
				LogUtils.e("CONNECTION_STATE_DISCONNECTED----requestDevice:" + requestDevice);
				break;
			case Camera.CONNECTION_STATE_UNKNOWN_DEVICE:
				LogUtils.e("CONNECTION_STATE_TIMEOUT----requestDevice:" + requestDevice);
				break;
			case Camera.CONNECTION_STATE_WRONG_PASSWORD:// 错误的密码
				LogUtils.e("CONNECTION_STATE_WRONG_PASSWORD----requestDevice:" + requestDevice);
				break;
			case Camera.CONNECTION_STATE_TIMEOUT:// 连接超时
				LogUtils.e("CONNECTION_STATE_TIMEOUT----requestDevice:" + requestDevice);
				break;
			case Camera.CONNECTION_STATE_CONNECT_FAILED:// 连接失败
				LogUtils.e("CONNECTION_STATE_CONNECT_FAILED----requestDevice:" + requestDevice);
				break;

			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_RESP: {
				LogUtils.e("IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_RESP----requestDevice:" + requestDevice);
				break;
			}

			default:
				break;
			}

		}
	};

	/**
	 * MyCamera.init runs before any connect call, and connect plus start are skipped when both the
	 * session and the channel are already up, so a live channel is reused.
	 */
	@Override
	protected void initView() {
		// 初始化IOTC
		MyCamera.init();

		// UID连接摄像头
		if (mCamera.isSessionConnected() == false
				|| mCamera.isChannelConnected(mDevice.ChannelIndex) == false) {
			// 设备连接
			mCamera.connect(mDevice.UID);
			// 开启数据请求
			mCamera.start(mDevice.ChannelIndex, mDevice.View_Account,
					mDevice.View_Password);
			LogUtils.i("AAAsetCamListData");
		}

		// Each register or start call below is followed at once by its unregister or stop, so
		// these states end as they began.
		mCamera.registerIOTCListener(this);
		mCamera.unregisterIOTCListener(this);
		mCamera.startShow(mDevice.ChannelIndex, true, true);
		mCamera.stopShow(mDevice.ChannelIndex);
		mCamera.sendIOCtrl(
				mDevice.ChannelIndex,
				AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ,
				AVIOCTRLDEFs.SMsgAVIoctrlGetStreamCtrlReq
						.parseContent(mDevice.ChannelIndex));
		// This request goes out on channel 0 while its payload names mDevice.ChannelIndex, and the
		// byte 4 is placed in the payload as is.
		mCamera.sendIOCtrl(
				0,
				AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ,
				AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(
						mDevice.ChannelIndex, (byte) 4));
		mCamera.startSpeaking(mDevice.ChannelIndex);
		mCamera.stopSpeaking(mDevice.ChannelIndex);
		mCamera.startListening(mDevice.ChannelIndex, true);
		mCamera.stopListening(mDevice.ChannelIndex);
		String path = "";
		mCamera.startRecording(path);
		mCamera.stopRecording();
		String file = "";
		mCamera.setSnapshot(this, file);
	}

	/**
	 * Sends the event request on the device channel, with a payload built only from the channel
	 * index by the stream-control request parser.
	 */
	private void startCMD(MyCamera camera, DeviceInfo device) {

		camera.sendIOCtrl(
				device.ChannelIndex,
				ConstantGloble.IOTYPE_IPCAM_EVENT_REQ,
				AVIOCTRLDEFs.SMsgAVIoctrlGetStreamCtrlReq
						.parseContent(device.ChannelIndex));

	}

	/**
	 * Listener callbacks: all are empty, so nothing is done with data delivered while this
	 * activity is registered.
	 */
	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {

	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {

	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel,
			byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf,
			boolean isIframe, int codecId) {

	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNum, int frameCount, int incompleteFrameCount) {

	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {

	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {

	}

}
