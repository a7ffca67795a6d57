package com.tutk.P2PCam264;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.exception.DbException;
import com.ralletix.ipcam.BaseActivity;
import com.ralletix.ipcam.BaseApplication;
import com.ralletix.ipcam.activity.CamList;
import com.ralletix.ipcam.bean.FileData;
import com.ralletix.ipcam.globle.ConstantGloble;
import com.ralletix.ipcam.globle.GToast;
import com.ralletix.ipcam.globle.LogUtils;
import com.ralletix.ipcam.utils.FileUtils;
import com.ralletix.ipcam.utils.TimeUtils;
import com.sz.jalnonor.R;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Monitor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Live picture of one camera (CamList.openLiveView). It uses the camera CamList already holds
 * for this uid; when there is none (opened from a push) it makes, connects and starts its own,
 * and closes it again when it leaves. Snapshot and record write under ConstantGloble.IMAGE_PATH
 * and add a FileData row for the album. Leaving writes the current picture to
 * CamList.getFileName(uid), which the list row shows, and returns RESULT_OK.
 */
public class LiveViewActivity extends BaseActivity implements IRegisterIOTCListener, CameraListener {

	/** FileData.FileType values, as CamFiles reads them. */
	private static final int FILE_TYPE_VIDEO = 2;
	private static final int FILE_TYPE_PHOTO = 3;

	private static final int MSG_STATUS = 1;
	private static final int MSG_SNAPSHOT_DONE = 2;

	// Looked up in initView: BaseActivity injects only the fields of the concrete class, and
	// Notification_LiveViewActivity extends this one.
	TextView tv_title;
	TextView tv_status;
	Monitor monitor;
	Button btn_back;
	Button btn_settings;
	Button btn_snapshot;
	Button btn_record;

	private String mDevUID, mDevUUID, mDevNickName, mConnStatus, mViewAcc, mViewPwd, mName;
	private int mCameraChannel;
	private int mIsAdmin;

	private MyCamera mCamera;
	/** true when this screen made the camera itself and must close it. */
	private boolean mOwnCamera = false;
	/** The recording being written, null while not recording. */
	private String mVideoFilePath;
	/** The snapshot being written; its FileData row is saved once the camera reports it done. */
	private volatile String mPhotoFilePath;
	/** Latest picture of our channel, written to CamList.getFileName(uid) when leaving. */
	private volatile Bitmap mLastFrame;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_STATUS:
				showStatus(msg.arg1);
				break;
			case MSG_SNAPSHOT_DONE:
				savePhotoRow((String) msg.obj);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		readExtras();
		setContentView(R.layout.screen_live_view);
		initCamera();
	}

	private void readExtras() {
		Bundle extras = getIntent().getExtras();
		mDevUID = extras.getString("dev_uid");
		mDevUUID = extras.getString("dev_uuid");
		mDevNickName = extras.getString("dev_nickname");
		mConnStatus = extras.getString("conn_status");
		mViewAcc = extras.getString("view_acc");
		mViewPwd = extras.getString("view_pwd");
		mName = extras.getString("name");
		mIsAdmin = extras.getInt("is_admin", 0);
		// CamList and NotificationActivity put the channel as a String ("0").
		mCameraChannel = Integer.parseInt(extras.getString("camera_channel"));
		// NotificationActivity puts no name when it falls back to the first camera of the list.
		if (mName == null) {
			mName = mDevNickName;
		}
		LogUtils.e("LiveView--uid:" + mDevUID + "--channel:" + mCameraChannel + "--is_admin:" + mIsAdmin);
	}

	@Override
	protected void initView() {
		tv_title = (TextView) findViewById(R.id.live_tv_title);
		tv_status = (TextView) findViewById(R.id.live_tv_status);
		monitor = (Monitor) findViewById(R.id.live_monitor);
		btn_back = (Button) findViewById(R.id.live_btn_back);
		btn_settings = (Button) findViewById(R.id.live_btn_settings);
		btn_snapshot = (Button) findViewById(R.id.live_btn_snapshot);
		btn_record = (Button) findViewById(R.id.live_btn_record);
		tv_title.setText(mName);
		btn_settings.setVisibility(mIsAdmin == 1 ? View.VISIBLE : View.GONE);
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.live_btn_back:
					leave();
					break;
				case R.id.live_btn_settings:
					openSettings();
					break;
				case R.id.live_btn_snapshot:
					snapshot();
					break;
				case R.id.live_btn_record:
					if (mVideoFilePath != null) {
						stopRecording();
					} else {
						startRecording();
					}
					break;
				}
			}
		};
		btn_back.setOnClickListener(click);
		btn_settings.setOnClickListener(click);
		btn_snapshot.setOnClickListener(click);
		btn_record.setOnClickListener(click);
	}

	/**
	 * The camera of this uid in CamList.mCameraList; without one (the push path) a camera of our
	 * own is made, connected and started on the channel given.
	 */
	private void initCamera() {
		for (MyCamera camera : CamList.mCameraList) {
			if (camera != null && mDevUID.equalsIgnoreCase(camera.getUID())) {
				mCamera = camera;
				break;
			}
		}
		if (mCamera == null) {
			MyCamera.init();
			mCamera = new MyCamera(mDevNickName, mDevUID, mViewAcc, mViewPwd);
			mOwnCamera = true;
		}
		mCamera.registerIOTCListener(this);
		mCamera.SetCameraListener(this);
		if (!mCamera.isSessionConnected()) {
			mCamera.connect(mDevUID);
		}
		if (!mCamera.isChannelConnected(mCameraChannel)) {
			mCamera.start(mCameraChannel, mViewAcc, mViewPwd);
		}
		showStatus(mCamera.isChannelConnected(mCameraChannel) ? Camera.CONNECTION_STATE_CONNECTED
				: Camera.CONNECTION_STATE_CONNECTING);

		monitor.setPTZ(false);
		monitor.setFixXY(true);
		monitor.setMaxZoom(3.0f);
		monitor.mEnableDither = mCamera.mEnableDither;
		monitor.attachCamera(mCamera, mCameraChannel);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mCamera.startShow(mCameraChannel, true, true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mVideoFilePath != null) {
			stopRecording();
		}
		mCamera.stopShow(mCameraChannel);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		monitor.deattachCamera();
		mCamera.unregisterIOTCListener(this);
		if (mOwnCamera) {
			mCamera.stop(mCameraChannel);
			mCamera.disconnect();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		leave();
	}

	/** Keeps the current picture for the list row and returns RESULT_OK (onPause ends a recording). */
	private void leave() {
		saveCurrentPicture();
		setResult(RESULT_OK);
		finish();
	}

	private void saveCurrentPicture() {
		Bitmap frame = mLastFrame;
		if (frame == null || frame.isRecycled()) {
			return;
		}
		File file = new File(CamList.getFileName(mDevUID));
		File folder = file.getParentFile();
		if (folder != null && !folder.exists()) {
			folder.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (IOException e) {
			LogUtils.e("LiveView", "current picture not written: " + e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** Admins only: the camera's settings, with CamList.btn_set_click's extras and the did. */
	private void openSettings() {
		Bundle extras = new Bundle();
		extras.putString("dev_uid", mDevUID);
		extras.putString("dev_uuid", mDevUUID);
		extras.putString("dev_nickname", mDevNickName);
		extras.putString("conn_status", mConnStatus);
		extras.putString("view_acc", mViewAcc);
		extras.putString("view_pwd", mViewPwd);
		extras.putInt("camera_channel", mCameraChannel);
		extras.putString("familyId", mDevNickName);
		Intent intent = new Intent();
		intent.putExtras(extras);
		intent.setClass(this, EditDeviceActivity.class);
		startActivityForResult(intent, CamList.REQUEST_CODE_CAMERA_EDIT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CamList.REQUEST_CODE_CAMERA_EDIT && resultCode == EditDeviceActivity.RESULT_CODE_UPDATED) {
			setResult(EditDeviceActivity.RESULT_CODE_UPDATED);
			finish();
		}
	}

	/** Folder of today's files of this camera: IMAGE_PATH/uid/day, made when missing. */
	private File getTodayFolder() {
		File folder = new File(ConstantGloble.IMAGE_PATH + File.separator + mDevUID + File.separator
				+ TimeUtils.getTimeFileName());
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder;
	}

	private boolean canSave() {
		if (!mCamera.isChannelConnected(mCameraChannel)) {
			GToast.show(this, R.string.equipment_is_not_connected_);
			return false;
		}
		if (!FileUtils.sdCardIsAvailable()) {
			GToast.show(this, R.string.liveview_no_storage);
			return false;
		}
		return true;
	}

	private void snapshot() {
		if (!canSave()) {
			return;
		}
		String path = getTodayFolder().getAbsolutePath() + File.separator + TimeUtils.getFileImageNameTime();
		mPhotoFilePath = path;
		LogUtils.e("LiveView--snapshot:" + path);
		mCamera.setSnapshot(this, path);
	}

	@Override
	public void OnSnapshotComplete() {
		String path = mPhotoFilePath;
		mPhotoFilePath = null;
		if (path != null) {
			handler.obtainMessage(MSG_SNAPSHOT_DONE, path).sendToTarget();
		}
	}

	private void savePhotoRow(String path) {
		if (new File(path).exists() && saveFileRow(FILE_TYPE_PHOTO, path)) {
			GToast.show(this, R.string.liveview_snapshot_saved);
		} else {
			GToast.show(this, R.string.liveview_snapshot_failed);
		}
	}

	private void startRecording() {
		if (!canSave()) {
			return;
		}
		mVideoFilePath = getTodayFolder().getAbsolutePath() + File.separator + TimeUtils.getFileVideoNameTime();
		LogUtils.e("LiveView--record:" + mVideoFilePath);
		mCamera.startRecording(mVideoFilePath);
		btn_record.setText(R.string.stop);
		GToast.show(this, R.string.the_video_to_start_);
	}

	private void stopRecording() {
		String path = mVideoFilePath;
		mVideoFilePath = null;
		btn_record.setText(R.string.video);
		mCamera.stopRecording();
		if (new File(path).exists() && saveFileRow(FILE_TYPE_VIDEO, path)) {
			GToast.show(this, R.string.the_video_has_been_saved_);
		}
	}

	/** One album row: admin is the camera's name, did the camera's did, time_day the day. */
	private boolean saveFileRow(int type, String path) {
		long now = System.currentTimeMillis();
		FileData fileData = new FileData(Integer.parseInt(mDevNickName), type, BaseApplication.getInstance().getUid(),
				path, mName, TimeUtils.getDateToString(now, "yyyy-MM-dd"), now);
		try {
			BaseApplication.getDbUtils().save(fileData);
			return true;
		} catch (DbException e) {
			LogUtils.e("LiveView", "FileData not saved", e);
			return false;
		}
	}

	private void showStatus(int state) {
		switch (state) {
		case Camera.CONNECTION_STATE_CONNECTING:
			tv_status.setText(R.string.connstus_connecting);
			break;
		case Camera.CONNECTION_STATE_CONNECTED:
			tv_status.setText(R.string.liveview_connected);
			break;
		case Camera.CONNECTION_STATE_DISCONNECTED:
		case Camera.CONNECTION_STATE_UNKNOWN_DEVICE:
		case Camera.CONNECTION_STATE_WRONG_PASSWORD:
		case Camera.CONNECTION_STATE_TIMEOUT:
		case Camera.CONNECTION_STATE_CONNECT_FAILED:
			tv_status.setText(R.string.offine);
			break;
		}
	}

	private void postStatus(int state) {
		handler.obtainMessage(MSG_STATUS, state, 0).sendToTarget();
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		if (camera != mCamera) {
			return;
		}
		// A connected session still waits for the channel before it shows as connected.
		if (resultCode != Camera.CONNECTION_STATE_CONNECTED) {
			postStatus(resultCode);
		}
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		if (camera != mCamera || avChannel != mCameraChannel) {
			return;
		}
		postStatus(resultCode);
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		if (camera == mCamera && avChannel == mCameraChannel && bmp != null) {
			mLastFrame = bmp;
		}
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length,
			int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate,
			int onlineNm, int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
	}
}
