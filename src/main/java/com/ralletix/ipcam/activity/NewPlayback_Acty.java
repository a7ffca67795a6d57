/*
 * Plays back a camera's recorded video from a given start time over its P2P session, and lets the
 * user listen, take snapshots, record the stream to local storage and switch stream quality.
 * initView reads the device and start time from the intent, then finds or creates the camera. It
 * then either starts playback at once or connects and waits for the connected message. Camera
 * callbacks are turned into messages for a single Handler, which runs the playback state machine.
 * Playback follows a fixed order: startPlay builds the start time, startMonitor sends the start
 * request and marks the state OPENING, and the device's play-control reply supplies the channel
 * the video is then shown on. mPlaybackChannel and mMediaState are shared by these steps, and
 * every stop path resets them to -1 and STOPPED.
 */
package com.ralletix.ipcam.activity;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralletix.ipcam.BaseActivity;
import com.ralletix.ipcam.globle.ConstantGloble;
import com.ralletix.ipcam.globle.GToast;
import com.ralletix.ipcam.globle.LogUtils;
import com.ralletix.ipcam.note.InjectView;
import com.ralletix.ipcam.utils.AVIOCTRLDEFs;
import com.ralletix.ipcam.utils.BluetoothUtils;
import com.ralletix.ipcam.utils.FileUtils;
import com.ralletix.ipcam.utils.TimeUtils;
import com.sz.jalnonor.R;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.IMonitor;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.P2PCam264.DatabaseManager;
import com.tutk.P2PCam264.MyCamera;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

@SuppressLint({ "NewApi" })
public class NewPlayback_Acty extends BaseActivity implements IRegisterIOTCListener, CameraListener, View.OnClickListener {
	// Device UID from the intent. It selects the camera in CamList, keys the search_history query,
	// and names the per-device folder for snapshots and recordings.
	String mDevUID;
	String mDevUUID;
	// Account and password from the intent, passed to every start call on both the command channel
	// and the playback channel.
	String mViewAcc;
	String mViewPwd;
	String mDevNickName;
	@InjectView(R.id.button_listen)
	ImageButton button_listen;
	@InjectView(R.id.button_snapshot)
	Button button_snapshot;
	@InjectView(R.id.playback_monitor)
	IMonitor monitor;
	@InjectView(R.id.btn_title_left)
	Button btn_title_left;
	@InjectView(R.id.tv_title_center)
	TextView tv_title_center;
	@InjectView(R.id.iv_monitor_bg)
	ImageView iv_monitor_bg;
	@InjectView(R.id.ib_title_right2)
	ImageButton ib_title_right2;

	@InjectView(R.id.button_video)
	Button button_video;
	// Either the shared instance found in CamList or a new one built in initView. onDestroy
	// disconnects it only in the second case.
	private MyCamera mCamera = null;
	// Arrives in seconds from the intent and is rewritten to milliseconds in initView. startTime
	// and startMillis hold that same millisecond value.
	long myStartTime ;
	long startTime;
	Long startMillis;
	int eventType;
	// First byte of the reply handled under message type 12290. A nonzero value makes the handler
	// show the no-SD-card tip.
	int isDevicesSDCard;
	// Set by both startPlay variants and sent with every play start and stop command, so a stop
	// always names the start time its start used.
	private AVIOCTRLDEFs.STimeDay mEvtTime2 = null;// 回放的开始时间
	// Local handler codes. They share msg.what with IO-control types and session result codes, so
	// they must stay distinct from those values.
	private static final int STS_SNAPSHOT_SCANED = 98;
	private static final int STS_CHANGE_CHANNEL_STREAMINFO = 99;
	// OPENING lasts from the start request until the reply. PLAYING follows a valid channel.
	// PAUSED is toggled by pause replies. STOPPED follows a stop, an end, or the 5-second timeout.
	private final int MEDIA_STATE_STOPPED = 0; // 停止状态
	private final int MEDIA_STATE_PLAYING = 1; // 播放状态
	private final int MEDIA_STATE_PAUSED = 2;
	private final int MEDIA_STATE_OPENING = 3;
	// Channel the device assigns for playback video, taken from the start reply's result. -1 means
	// no playback channel is open.
	private int mPlaybackChannel = -1;
	private int mVideoWidth;
	private int mVideoHeight;
	private int mMediaState = MEDIA_STATE_STOPPED;
	private boolean FLAG_FINISH = false;
	// Passed to every startShow call on the playback channel.
	private boolean mIsSoftwareDecode = true;
	// Live channel index from the intent. IO-control commands, listening and speaking use it,
	// while the recorded video arrives on mPlaybackChannel.
	private int mCameraChannel;
	private boolean mIsListening = false;
	private boolean mIsRecording = false;
	private boolean mIsHD = false;
	String mPhotoFilePath = "";
	String mVideoFilePath = "";
	@InjectView(R.id.button_hd)
	Button button_hd;
	// Event entries parsed from list-event replies, kept sorted by event time. It is wrapped as a
	// synchronized list.
	private List<EventInfo> listTime = Collections.synchronizedList(new ArrayList<EventInfo>());
	SimpleDateFormat sf;
	// When set, it receives an empty message 0 each time new event entries have been sorted in.
	Handler wheelHandler = null;
	// Ten hours in milliseconds: 1000 × 60 × 60 × 10 = 36,000,000.
	long nextVideoTime = 1000 * 60 * 60 * 10;
	// Filled by initCachedHistoryList with at most ten search_history rows for this device, newest
	// first.
	List<CachedHistory> list = Collections.synchronizedList(new ArrayList<CachedHistory>());// 录像的时间
	@InjectView(R.id.tv_time)
	TextView tv_PlayingTime;

	@InjectView(R.id.chronometer)
	Chronometer chronometer;
	// Holds the elapsed milliseconds on each chronometer tick and returns to 0 when recording
	// stops or hits the limit.
	long recordingTime = 0;// 录像时间
	int opp_nomber = 0;

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playback_portrait3);
	}

	// Gathers the device and start time, binds this activity as the camera's listener, and starts
	// playback. If the session and the live channel are already up, playback starts at once.
	// Otherwise it connects, and the handler starts playback when the connected code arrives.
	@Override
	protected void initView() {
		if (getIntent().getExtras() != null) {
			LogUtils.e("init--data");
			Bundle bundle = getIntent().getExtras();
			mDevUUID = bundle.getString("dev_uuid");
			mDevUID = bundle.getString("dev_uid");
			mDevNickName = bundle.getString("dev_nickname");
			mCameraChannel = bundle.getInt("camera_channel");
			mViewAcc = bundle.getString("view_acc");
			mViewPwd = bundle.getString("view_pwd");
			myStartTime = bundle.getLong("startTime");

		}
		LogUtils.e(CamList.mCameraList.size() + "--------------mDevUID:" + mDevUID);
		//根据uid拿到相应的camera
		if (CamList.mCameraList.size() > 0) {
			for (MyCamera camera : CamList.mCameraList) {
				if (mDevUID.equalsIgnoreCase(camera.getUID())) {
					mCamera = camera;
					LogUtils.e("mCamera=======dev_uid=" + mCamera.getUID());
					break;
				}
			}
		}
		
		// No shared camera matched, so one is created here. It is not in CamList, so onDestroy
		// will disconnect it.
		if (mCamera == null) {
			LogUtils.e("mCamera==null------------");
			MyCamera.init();
			mCamera = new MyCamera(mDevNickName, mDevUID, mViewAcc, mViewPwd);
		}

		btn_title_left.setOnClickListener(this);
		button_video.setOnClickListener(this);
		button_snapshot.setOnClickListener(this);//抓拍
		button_listen.setOnClickListener(this);
		button_hd.setOnClickListener(this);
		Calendar startCal;//开始时间
		Calendar endCal;//结束时间
		startCal = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
		endCal = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
		startCal.add(Calendar.DAY_OF_YEAR, -1);

		// Used only to format the start time for the log in both startPlay variants. The pattern
		// is applied in the device's default zone.
		sf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
	
		initCachedHistoryList();//从数据库中中获取录像历史时间列表

		// Takes the type from the newest cached search, because the query sorts by _id descending.
		// It stays 0 when there is no history.
		eventType = 0;
		if (list != null && list.size() > 0)
			eventType = list.get(0).EventType;

		LogUtils.e("-------------myStartTime:----****: " + myStartTime);

	     // The start time arrives in seconds; appending "000" to its decimal text multiplies it by
	     // 1000 to get milliseconds, e.g. 1500000000 becomes 1500000000000. A missing extra gives
	     // 0, which stays 0, so startPlay does nothing.
	     startMillis = Long.valueOf(myStartTime + "000");
		 // From here on myStartTime also holds milliseconds, which is what the no-argument
		 // startPlay expects.
		 myStartTime = startMillis;
		 startTime = startMillis;

		if (mCamera != null) {
			mCamera.registerIOTCListener(this);
			mCamera.SetCameraListener(this);
			tv_title_center.setText(mCamera.getName());
			LogUtils.e("mCamera.connect-------");
			LogUtils.e("mDevice.UID-------" + mDevUID);
			LogUtils.e("mDevice.ChannelIndex-------" + mCameraChannel);
			LogUtils.e("mDevice.View_Account-------" + mViewAcc);
			// The camera is already connected, so playback is requested straight away, together
			// with a motion-detect settings request sent on IO channel 0.
			if (mCamera.isSessionConnected() && mCamera.isChannelConnected(mCameraChannel)) {
				startPlay(startMillis);
				mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETMOTIONDETECT_REQ,
						AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(mCameraChannel));

			} else {
				// The progress dialog stays up until the handler sees the connected code or the
				// SD-card reply.
				mCamera.connect(mDevUID);
				mCamera.start(mCameraChannel, mViewAcc, mViewPwd);
				Log.i("AAA", "con");
				showDialog();
			}
		} else {
			tv_title_center.setText(R.string.dialog_Playback);
		}
	}


	// Unlike startPlay(long), this first tears down any running playback and sends stop (command 1)
	// with the previous start time. Only then does it build a new start time from myStartTime.
	private void startPlay() {
		if (myStartTime > 0) {
			if (mEvtTime2 != null) {
				// The old playback channel is torn down in the order listen, show, channel before
				// the monitor is detached.
				mCamera.stopListening(mPlaybackChannel);
				mCamera.stopShow(mPlaybackChannel);
				mCamera.stop(mPlaybackChannel);
				if (monitor != null)
					monitor.deattachCamera();
				if (mEvtTime2 != null) {
					// 1：停止回放
					mCamera.sendIOCtrl(mCameraChannel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL,
							AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(mCameraChannel,
									AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP, 0, mEvtTime2.toByteArray()));

				}
				// Cleared so the 5-second timeout in startMonitor can tell whether the new start
				// reply has assigned a channel.
				mPlaybackChannel = -1;
			}
			String newTime = sf.format(new Date(myStartTime));
			LogUtils.e("newTime:----****: " + newTime);
			Calendar startCal = Calendar.getInstance();
			startCal.setTimeInMillis(myStartTime);
			// Calendar months count from 0, hence the +1. Seconds are sent as 0, so a start of
			// 14:37:52 is requested as 14:37:00, in the device's default zone.
			byte[] start = AVIOCTRLDEFs.STimeDay.parseContent(startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH) + 1,
					startCal.get(Calendar.DAY_OF_MONTH), startCal.get(Calendar.DAY_OF_WEEK),
					startCal.get(Calendar.HOUR_OF_DAY), startCal.get(Calendar.MINUTE), 0);

			mEvtTime2 = new AVIOCTRLDEFs.STimeDay(start);

			// startMonitor runs on the handler 500 ms later, not inline.
			handler.postDelayed(new Runnable() {
				public void run() {
					startMonitor();
				}
			}, 500);
		}
	}

	// Builds mEvtTime2 from a millisecond time and schedules startMonitor, without stopping any
	// playback already running. A value of 0 or less does nothing, as when the intent had no start
	// time.
	private void startPlay(long sendStartTime) {

		if (sendStartTime > 0) {
			String newTime = sf.format(new Date(sendStartTime));
			LogUtils.e("newTime:----****: " + newTime);
			Calendar startCal = Calendar.getInstance();
			startCal.setTimeInMillis(sendStartTime);
			byte[] start = AVIOCTRLDEFs.STimeDay.parseContent(startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH) + 1,
					startCal.get(Calendar.DAY_OF_MONTH), startCal.get(Calendar.DAY_OF_WEEK),
					startCal.get(Calendar.HOUR_OF_DAY), startCal.get(Calendar.MINUTE), 0);

			mEvtTime2 = new AVIOCTRLDEFs.STimeDay(start);

			handler.postDelayed(new Runnable() {
				public void run() {
					startMonitor();
				}
			}, 500);
		}
	}

	// Formats a millisecond time as month and day in the default zone, for example 5 March gives
	// "03-05".
	private static String formatPlayingTime(long time) {
		return new SimpleDateFormat("MM-dd").format(new Date(time));
	}

	// Builds today's date plus the given "HH:mm" value and converts it to a timestamp. For each
	// status index i it then logs the entries whose statusType equals i. It returns mEvtTime2
	// unchanged.
	private AVIOCTRLDEFs.STimeDay getStartTime(String value) {

		String time = TimeUtils.getStringDate("yyyy-MM-dd HH:mm");
		LogUtils.e("11111111====time:" + time);
		// The first 11 characters are "yyyy-MM-dd " including the trailing space, so value must be
		// just the time, for example "08:30".
		time = time.substring(0, 11) + value;
		LogUtils.e("22222222====time:" + time);
		
		long timeCode = TimeUtils.getStringToDate(time, "yyyy-MM-dd HH:mm"); // 把时间转化为时间戳
		LogUtils.e(timeCode + "=====当前选中时间的时间戳====" + TimeUtils.getDateToString(timeCode, "yyyy-MM-dd HH:mm:ss"));
		int size = listTime.size();
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < size; j++) {
				if (listTime.get(j).statusType == i) {
					long startTime = listTime.get(j).EventTime.getTimeInMillis();
					LogUtils.e(timeCode + "----------" + startTime);
				}
			}
		}
		return mEvtTime2;

	}


	// Reads at most ten search_history rows for this device, newest first by _id, through its own
	// database helper. Both the cursor and the database are closed afterwards.
	private void initCachedHistoryList()
	{
		DatabaseManager dbMgr = new DatabaseManager(this);
		SQLiteDatabase db = dbMgr.getReadableDatabase();
		String selection = "dev_uid = ?";
		Cursor cursor = db.query("search_history", new String[]{"_id", "dev_uid", "search_event_type", "search_start_time", "search_stop_time"}, selection, new String[]{String.valueOf(mDevUID)}, null, null, "_id DESC LIMIT 10");
		while (cursor.moveToNext()) {
			// Indices 2, 3 and 4 follow the projection order: event type, start time and stop
			// time.
			int event_type = cursor.getInt(2);
			long start_time = cursor.getLong(3);
			long stop_time = cursor.getLong(4);
			CachedHistory history = new CachedHistory(event_type, start_time, stop_time);         
			// Rows are appended and the list is never cleared here, so a second call would add
			// duplicates.
			list.add(history);
		}
		cursor.close();
		db.close();


	}

	// Sends the play-start command with mEvtTime2 on the command channel, attaches the monitor and
	// marks the state OPENING. The video channel comes later in the start reply, whose handler
	// repeats the start, show, listen and attach steps with that channel. mEvtTime2 must already
	// be set, which both startPlay variants do before posting.
	private void startMonitor() {
		if (mCamera != null) {

			mCamera.start(mPlaybackChannel, mViewAcc, mViewPwd);// 启动镜头
			mCamera.startShow(mPlaybackChannel, false, mIsSoftwareDecode);
			mCamera.startListening(mPlaybackChannel, mIsRecording);// 依照App端启动监听本机的按钮状态

			// 16：开始回放
			mCamera.sendIOCtrl(mCameraChannel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL,
					AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(mCameraChannel, AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START, 0,
							mEvtTime2.toByteArray()));
			if (monitor != null) {
				monitor.deattachCamera();
				monitor.setMaxZoom(3.0f);
				monitor.enableDither(mCamera.mEnableDither);
				monitor.attachCamera(mCamera, mPlaybackChannel);
			}
			// The start-reply handler accepts a channel only in this state. Replies that arrive in
			// any other state are ignored.
			mMediaState = MEDIA_STATE_OPENING;
			// Runs 5000 ms after the start request. If no channel has been assigned by the play-control
			// reply and the state is still OPENING, the state falls back to STOPPED and a timeout
			// toast is shown.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (mPlaybackChannel < 0 && mMediaState == MEDIA_STATE_OPENING) {
						mMediaState = MEDIA_STATE_STOPPED;
						GToast.show(NewPlayback_Acty.this, R.string.tips_play_record_timeout);
					}

					// Runs whether or not the timeout fired.
					invalidateOptionsMenu();
				}
			}, 5000);

		}
	}

	// One search_history row, with the start and stop values as stored in the table.
	private class CachedHistory {
		public int EventType;
		public long StartTime;
		public long StopTime;

		public CachedHistory(int type, long start_time, long stop_time) {
			this.EventType = type;
			this.StartTime = start_time;
			this.StopTime = stop_time;
		}
	}

	// One recorded event reported by the device, with its time, type, status and status-type bytes
	// plus a formatted local time string.
	public static class EventInfo {
		public static final int EVENT_UNREADED = 0;
		public static final int EVENT_READED = 1;
		public static final int EVENT_NORECORD = 2;
		public int EventType;
		public long startTime;
		public long endTime;
		public AVIOCTRLDEFs.STimeDay EventTime;
		public String Time;
		public int EventStatus;
		public String url;
		public String Sensor;
		/**
		 * A random UUID is created for each object, so getUUID identifies the object, not the
		 * event. Two entries for the same event get different ids.
		 */
		private UUID m_uuid = UUID.randomUUID();
		public int statusType;

		public EventInfo() {
		}

		public EventInfo(int event, AVIOCTRLDEFs.STimeDay evtTime, int status) {
			EventType = event;
			EventTime = evtTime;
			// Formats the event time with the locale's default date pattern in the device's zone.
			Time = getLocalTime(evtTime.getTimeInMillis(), false);
			EventStatus = status;
		}

		/**
		 * statusType is passed in from a signed byte, so values above 127 arrive negative.
		 */
		public EventInfo(int event, AVIOCTRLDEFs.STimeDay evtTime, int status,int statusType) {
			EventType = event;
			EventTime = evtTime;
			Time = getLocalTime(evtTime.getTimeInMillis(), false);
			EventStatus = status;
			this.statusType = statusType;
		}

		/**
		 * This form leaves EventTime null, and both SortByTime and getStartTime read EventTime.
		 */
		public EventInfo(int iEventType, String sTime, int iStatus, String surl, String devices) {
			EventType = iEventType;
			Time = sTime;
			EventStatus = iStatus;
			url = surl;
			Sensor = devices;
		}

		public String getUUID() {
			return m_uuid.toString();
		}

	}

	// Formats a millisecond time in the device's default zone using the locale's default pattern.
	// With month true it first subtracts one calendar month, so a time in March prints as the same
	// day in February.
	private static String getLocalTime(long mUTCTime, boolean month) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(mUTCTime);

		SimpleDateFormat dateFormat = new SimpleDateFormat();
		dateFormat.setTimeZone(TimeZone.getDefault());
		if (month) {
			calendar.add(Calendar.MONTH, -1);
		}
		return dateFormat.format(calendar.getTime());
	}

	// Produces the decimal text of the number as bytes in the default charset, not its binary
	// form. For example, 1234 gives the four characters '1', '2', '3', '4'.
	public static byte[] convertLongToBytes(long l) {

		return Long.toString(l).getBytes();

	}

	// Tears down the playback channel and unregisters the listener, then sends the stop command if
	// a start time was built. Because the listener is already gone, the stop reply is not handled
	// here.
	private void stopMonitor() {
		if (mCamera != null) {
			LogUtils.e(" 停止播放，释放通道");
			mCamera.stopListening(mPlaybackChannel);
			mCamera.stopShow(mPlaybackChannel);
			mCamera.stop(mPlaybackChannel);
			mCamera.unregisterIOTCListener(this);
			if (monitor != null)
				monitor.deattachCamera();
			if (mEvtTime2 != null) {
				mCamera.sendIOCtrl(mCameraChannel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL,
						AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(mCameraChannel, AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP, 0,
								mEvtTime2.toByteArray()));
			}
			Log.i("AAA", "discon");
		}
	}

	// Stops playback and removes every pending handler message and post, including the 500 ms
	// start and the 5-second timeout, so none of them runs after teardown. It then stops any
	// recording and disconnects only a camera this screen created.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtils.e("onDestroy() :");
		stopMonitor();
		handler.removeCallbacksAndMessages(null);
		if (mIsRecording)
			mCamera.stopRecording();
		if (!CamList.mCameraList.contains(mCamera))
			mCamera.disconnect();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_title_left:
				finish();
		 break;
		// Audio listening is toggled on the live command channel, not the playback channel.
		case R.id.button_listen:
			//判断设备是否连接
			if (isConnect()) {
				if (mIsListening) {
					mCamera.stopListening(mCameraChannel);
					mIsListening = false;
					setStatusListening(mIsListening);
				} else {
					mIsListening = true;
					mCamera.startListening(mCameraChannel, mIsRecording);
					setStatusListening(mIsListening);
				}
			} else {
				GToast.show(this, R.string.device_not_connect_2);
			}
			break;
		// Flips the quality flag and button label at once, before any reply, and sends the
		// stream-control value for the new mode. A later stream-control response can still
		// override the flag and label.
		case R.id.button_hd:
			if (isConnect()) {
				if (mIsHD) {
					mIsHD = false;
					button_hd.setText(getString(R.string.fluent));
					mCamera.sendIOCtrl(mCameraChannel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ,
							AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(mCameraChannel, (byte) 4));
				} else {
					mIsHD = true;
					button_hd.setText(getString(R.string.hd));
					mCamera.sendIOCtrl(mCameraChannel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ,
							AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(mCameraChannel, (byte) 1));
				}
				resetCodec();
			} else {
				GToast.show(this, R.string.device_not_connect_2);
			}
			break;
		case R.id.button_snapshot:
			//抓拍
			if (isConnect()) {
				snapshot();
			}
			else {
				GToast.show(this, R.string.device_not_connect_2);
			}
			break;
		case R.id.button_video:
			if (isConnect()) {

				// Stopping re-enables the controls disabled at start, restores the listening state
				// the user had chosen, and closes the recording file.
				if (mIsRecording) {//停止录像

					ib_title_right2.setClickable(true);
					button_listen.setClickable(true);
					button_hd.setEnabled(true);

					if (mIsListening) {
						mCamera.startListening(mCameraChannel, mIsListening);
					} else {
						mCamera.stopListening(mCameraChannel);
					}

					setStatusListening(mIsListening);
					mCamera.stopSpeaking(mCameraChannel);
					mCamera.stopRecording();
					mIsRecording = false;
					setRecordingView(mIsRecording);
					stopVideo();

				} else {//开始录像

					ib_title_right2.setClickable(false);
					button_listen.setClickable(false);
					button_hd.setEnabled(false);

					// Only warns when 300 MiB or less is free. The recording still goes ahead.
					if (getAvailableSize() <= 300) {
						GToast.show(this, R.string.recording_tips_size);

					}

					// 视频编码格式必须为H264
					if (mCamera.codec_ID_for_recording == 78) {
						// Recording turns listening on with the recording flag set while the
						// listen icon shows off. mIsListening keeps the user's earlier choice for
						// when recording stops.
						mIsRecording = true;
						setStatusListening(false);
						mCamera.startListening(mCameraChannel, mIsRecording);
						mCamera.stopSpeaking(mCameraChannel);
						setRecordingView(mIsRecording);
						// Creates the root, the per-UID folder and a time-named subfolder one
						// level at a time, because mkdir creates only the last part of a path. A
						// failed mkdir or a SecurityException is ignored.
						File rootFolder = new File(ConstantGloble.IMAGE_PATH);
						File rootFolderUID = new File(ConstantGloble.IMAGE_PATH + File.separator + mDevUID);
						File targetFolder = new File(rootFolderUID.getAbsolutePath()
								+ File.separator + TimeUtils.getTimeFileName());
						// 生成文件夹
						{
							if (!rootFolder.exists()) {
								try {
									rootFolder.mkdir();
								} catch (SecurityException Ex) {
								}
							}
							if (!rootFolderUID.exists()) {
								try {
									rootFolderUID.mkdir();
								} catch (SecurityException Ex) {
								}
							}
							if (!targetFolder.exists()) {
								try {
									targetFolder.mkdir();
								} catch (SecurityException Ex) {
								}
							}
						}
						//保存路径名称
						String path = targetFolder + File.separator + TimeUtils.getFileVideoNameTime();
						mVideoFilePath = path;
						mCamera.startRecording(path);

						startVideo();
						// Returning here skips the format tip below.
						return;
					}
					// Reached only when the recording codec id differs from the required value, so
					// mIsRecording stays false.
					GToast.show(this, R.string.recording_tips_format);
				}
			}
			else {
				GToast.show(this, R.string.device_not_connect_2);
			}
			break;
		}
	}

	// Starts the on-screen timer from now. Its tick listener stops recording automatically once
	// MAX_VIDEO_TIME is passed, by calling onClick with button_video, which takes the stop path
	// because mIsRecording is still true.
	private void startVideo() {
		chronometer.setVisibility(View.VISIBLE);
		chronometer.setBase(SystemClock.elapsedRealtime());
		chronometer.setFormat(getString(R.string.recorded_s));
		chronometer.start();
		chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

			@Override
			public void onChronometerTick(Chronometer chronometer) {
				// Once the elapsed time passes MAX_VIDEO_TIME, the recording is stopped as by the
				// stop button; otherwise recordingTime tracks the elapsed milliseconds.
				if (SystemClock.elapsedRealtime() - chronometer.getBase() > ConstantGloble.MAX_VIDEO_TIME) {
					recordingTime = 0;
					onClick(button_video);
				} else {
					recordingTime = SystemClock.elapsedRealtime() - chronometer.getBase();
				}
			}
		});
		GToast.show(this, R.string.the_video_to_start_);
	}

	private void stopVideo() {
		chronometer.stop();
		recordingTime = 0;
		chronometer.setBase(SystemClock.elapsedRealtime());
		chronometer.setVisibility(View.GONE);
		GToast.show(this, R.string.the_video_has_been_saved_);

	}

	// Switches the record button between its stop and video looks. The listen button can't be
	// clicked while recording. When recording ends, the listen icon goes back to the user's
	// listening state.
	private void setRecordingView(boolean isOpen) {
		if (isOpen) {
			button_listen.setClickable(false);
			setStatusListening(false);
			button_video.setTextColor(getResources().getColor(R.color.red));
			button_video.setText(R.string.stop);
			button_video.setBackgroundResource(R.drawable.btn_stop);
		} else {
			button_listen.setClickable(true);
			setStatusListening(mIsListening);
			button_video.setTextColor(getResources().getColor(R.color.view_hui2));
			button_video.setText(R.string.video);
			button_video.setBackgroundResource(R.drawable.video_off);
		}

	}

	// Checks the session and the live command channel, not the playback channel.
	private boolean isConnect() {
		if (mCamera != null && mCamera.isSessionConnected() && mCamera.isChannelConnected(mCameraChannel)) {
			return true;
		}
		return false;
	}

	private void setStatusListening(boolean bool) {
		if (bool) {
			button_listen.setImageResource(R.drawable.listen_on);
		} else {
			button_listen.setImageResource(R.drawable.listen_off);
		}
	}

	/**
	 * 视频质量从不清晰到清晰或者从清晰到不清晰时，重新设置解码器
	 */
	private void resetCodec() {
		if (monitor != null) {
			monitor.resetCodec();
		}

	}

	/**
	 * 获得当前应用程序sd卡的可用空间大小
	 * 
	 * @return 可用空间大小（单位:mb）
	 * 
	 */
	private long getAvailableSize() {
		File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize / 1024 / 1024;// MIB单位

	}

	@Override
	public void receiveFrameData(Camera camera, final int avChannel, final Bitmap bmp) {
		LogUtils.e("----------receiveFrameData----------");
		// Only frames from this camera on the current playback channel update the stored video
		// size.
		if (mCamera == camera && avChannel == mPlaybackChannel && bmp != null) {
			mVideoWidth = bmp.getWidth();
			mVideoHeight = bmp.getHeight();
		}
	}

	// The session result code becomes msg.what, so the handler's CONNECTION_STATE_CONNECTED branch
	// receives it. The UID is put in the bundle, but the handler does not read it.
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		LogUtils.e("receiveSessionInfo--resultCode" + ":" + resultCode);
		if (handler != null) {
			Bundle bundle = new Bundle();
			bundle.putString("dev_uid", ((MyCamera) camera).getUID());
			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bps, int fps, int onlineNm, int frameCount,
			int incompleteFrameCount) {
		// Forwarded only for the playback channel. The handler just logs the figures.
		if (mCamera == camera && avChannel == mPlaybackChannel) {
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", avChannel);
			bundle.putInt("videoFPS", fps);
			bundle.putLong("videoBPS", bps);
			bundle.putInt("frameCount", frameCount);
			bundle.putInt("inCompleteFrameCount", incompleteFrameCount);
			Message msg = handler.obtainMessage();
			msg.what = STS_CHANGE_CHANNEL_STREAMINFO;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}

	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {

		LogUtils.e("-------receiveIOCtrlData--------:  " + avIOCtrlMsgType);
		LogUtils.e("***********:  793");
		// The IO-control type becomes msg.what, so the handler branches by type, and the payload
		// travels under the "data" key.
		if (mCamera == camera) {
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", avChannel);
			bundle.putByteArray("data", data);
			Message msg = new Message();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}

	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int frmNo,
			byte[] paramInfo, boolean isIFrame, int codecId) {

	}

	// Created with no explicit looper, so it is bound to the thread that builds the activity, and
	// all UI changes from callbacks happen there. Messages without a payload give a null data
	// array, and only the IO-control branches read it.
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			byte[] data = bundle.getByteArray("data");
			LogUtils.e("-------msg.what==" + msg.what);
			if (msg.what == STS_CHANGE_CHANNEL_STREAMINFO) {
				int videoFPS = bundle.getInt("videoFPS");
				long videoBPS = bundle.getLong("videoBPS");
				int frameCount = bundle.getInt("frameCount");
				int inCompleteFrameCount = bundle.getInt("inCompleteFrameCount");
				LogUtils.e("videoFPS==" + String.valueOf(videoFPS));
				LogUtils.e("videoBPS==" + String.valueOf(videoBPS));
				LogUtils.e("frameCount==" + String.valueOf(frameCount));
				LogUtils.e("inCompleteFrameCount==" + String.valueOf(inCompleteFrameCount));
			} else if (msg.what == Camera.CONNECTION_STATE_CONNECTED) {
				dismissDialog();
				mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETMOTIONDETECT_REQ,
						AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(mCameraChannel));
				startPlay(startMillis);

			}
			else if (msg.what == 12290) {
				LogUtils.e("是否有SD卡--data=" + data[0]);
				isDevicesSDCard = data[0];

				dismissDialog();
				if (isDevicesSDCard != 0) {
					GToast.show(NewPlayback_Acty.this, R.string.equipment_are_not_inserted_to_read_sd_card_please_retry_after_insert_sd_card_);
				}
			} else if (msg.what == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP) {
				// 回放控制的应答：前4字节为命令，后4字节为结果
				int command = Packet.byteArrayToInt_Little(data, 0);
				int result = Packet.byteArrayToInt_Little(data, 4);
				switch (command) {
				// The same reply both pauses and resumes. PLAYING becomes PAUSED and the reverse,
				// while other states stay as they are. It acts only while a playback channel
				// exists.
				case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_PAUSE:
					LogUtils.i("-----------AVIOCTRL_RECORD_PLAY_PAUSE--------------");
					if (mPlaybackChannel >= 0 && mCamera != null) {
						if (mMediaState == MEDIA_STATE_PAUSED)
							mMediaState = MEDIA_STATE_PLAYING;
						else if (mMediaState == MEDIA_STATE_PLAYING)
							mMediaState = MEDIA_STATE_PAUSED;

						if (mMediaState == MEDIA_STATE_PAUSED) {
							monitor.deattachCamera();
						}
						else {
							monitor.enableDither(mCamera.mEnableDither);
							monitor.attachCamera(mCamera, mPlaybackChannel);
						}
						invalidateOptionsMenu();
					}
					break;
				// Tears down the channel if one is open, and always resets the channel to -1 and
				// the state to STOPPED.
				case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP:
					LogUtils.e("---------AVIOCTRL_RECORD_PLAY_STOP--------");
					if (mPlaybackChannel >= 0 && mCamera != null) {
						mCamera.stopListening(mPlaybackChannel);
						mCamera.stopShow(mPlaybackChannel);
						mCamera.stop(mPlaybackChannel);
						monitor.deattachCamera();
					}
					mPlaybackChannel = -1;
					mMediaState = MEDIA_STATE_STOPPED;
					invalidateOptionsMenu();
					break;
				// Besides tearing down the channel, it sends an explicit stop command with the
				// same start time before resetting the state.
				case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_END:
					LogUtils.i("--------AVIOCTRL_RECORD_PLAY_END---------");
					if (mPlaybackChannel >= 0 && mCamera != null) {
						mCamera.stopListening(mPlaybackChannel);
						mCamera.stopShow(mPlaybackChannel);
						mCamera.stop(mPlaybackChannel);
						monitor.deattachCamera();
						mCamera.sendIOCtrl(mCameraChannel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL,
								AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(mCameraChannel, AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP,
										0, mEvtTime2.toByteArray()));
					}
					GToast.show(NewPlayback_Acty.this, R.string.tips_play_record_end);
					FLAG_FINISH = true;
					mPlaybackChannel = -1;
					mMediaState = MEDIA_STATE_STOPPED;
					invalidateOptionsMenu();
					break;
				// The result is the assigned channel, and 0 to 31 is accepted. For example, result
				// 2 opens and shows channel 2. A result of -1 only shows the failure tip and
				// leaves the state OPENING, so the 5-second timeout then sets it to STOPPED and
				// shows the timeout tip.
				case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START:
					LogUtils.e( mMediaState + ":-----------AVIOCTRL_RECORD_PLAY_START------------:" + MEDIA_STATE_OPENING);
					LogUtils.e( result + ":------AAAAAAAAAAAAAAAAAAAAAA-----:" + mPlaybackChannel);
					if (mMediaState == MEDIA_STATE_OPENING) {
						if (result < 0 || result > 31) {
							GToast.show(NewPlayback_Acty.this, R.string.tips_play_record_failed);

						} else {
							mPlaybackChannel = result;
							mMediaState = MEDIA_STATE_PLAYING;

							// Hides the placeholder image once video is about to be shown.
							iv_monitor_bg.setVisibility(View.GONE);

							if (mCamera != null) {
								mCamera.start(mPlaybackChannel, mViewAcc, mViewPwd);
								mCamera.startShow(mPlaybackChannel, false, mIsSoftwareDecode);
								mCamera.startListening(mPlaybackChannel, mIsRecording);

								monitor.enableDither(mCamera.mEnableDither);
								monitor.attachCamera(mCamera, mPlaybackChannel);
							}
							invalidateOptionsMenu();
						}
					}
					break;
				default:
					break;
				}
			} else if (msg.what == STS_SNAPSHOT_SCANED) {
				GToast.show(NewPlayback_Acty.this, R.string.tips_snapshot_ok);

			} else if (msg.what == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_RESP) {
				LogUtils.i("-------------IOTYPE_USER_IPCAM_LISTEVENT_RESP---------");
				// The header takes 12 bytes: byte 9 is the last-packet flag and byte 10 the entry
				// count. The count is a signed byte, so a value above 127 reads negative and no
				// entries are parsed.
				if (data.length >= 12) {

					LogUtils.e(data.length + ":data=========***********:" + BluetoothUtils.byteArray2HexStr(data));

					int end = data[9];// 是否为最后一个包 0为否 1为是

					int response_count = data[10];// 内容的个数

					LogUtils.e(data.length + ":data==============end:" + end + "==============cnt:" + response_count);

					if (response_count > 0) {

						int start = 12;// 开始的位置
						int entrySize = AVIOCTRLDEFs.SAvEvent.getTotalSize();// 每一个的长度
						// Entries start at byte 12 and are entrySize bytes apart. Each entry needs
						// its bytes at offsets 0..10, so the bound stops before reading past the
						// buffer; the first entry alone needs a length of at least 23 (0 + 12 +
						// 11).
						for (int i = 0; i < response_count && i * entrySize + start + 11 <= data.length; i++) {
							byte[] timeBytes = new byte[8];

							System.arraycopy(data, i * entrySize + start, timeBytes, 0, 8);
							AVIOCTRLDEFs.STimeDay stime = new AVIOCTRLDEFs.STimeDay(timeBytes);
							byte event = data[i * entrySize + start + 8];
							byte status = data[i * entrySize + start + 9];
							byte statusType = data[i * entrySize + start + 10];
							// The status-type byte is widened with its sign.
							listTime.add(new EventInfo(event, stime, status, statusType));
							long time = listTime.get(i).EventTime.getTimeInMillis();
							LogUtils.e(statusType + "-------" + time + "---返回的列表数据---" + TimeUtils.stampOrTime(time, "yyyy-MM-dd HH:mm:ss"));
						}
						// The whole list is re-sorted after each packet, so entries from several
						// packets merge in time order.
						Collections.sort(listTime, new SortByTime());// 时间排序
						if (wheelHandler != null)
							wheelHandler.sendEmptyMessage(0);

					}

					// The no-result tip appears only with the last packet and only if no entries
					// arrived at all.
					if (end == 1) {
						if (listTime.size() == 0) { // 如果列表上总数为0，则显示没有录像界面
							GToast.show(NewPlayback_Acty.this, R.string.tips_search_event_no_result);

						}
					}
				}
			} else if (msg.what == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP) {
				// Byte 4 of the reply is the quality value. Values 2 or below, or above 5, count
				// as HD, and 3 to 5 count as fluent. For example, 1 gives HD and 4 gives fluent,
				// matching the values the HD button sends. In an undefined orientation, only the
				// flag changes.
				int quality = data[4];
				LogUtils.e( data + "---------当前摄像头的清晰度是----------" + quality);
				if (quality <= 2 || quality > 5) {
					mIsHD = true;
					Configuration mConfiguration = getResources().getConfiguration(); // 获取设置的配置信息
					int ori = mConfiguration.orientation; // 获取屏幕方向
					if (ori == Configuration.ORIENTATION_PORTRAIT && button_hd != null) {
						button_hd.setText(getString(R.string.hd));
					} else if (ori == Configuration.ORIENTATION_LANDSCAPE && button_hd != null) {
						button_hd.setText(getString(R.string.hd));
					}
				} else {
					mIsHD = false;
					Configuration mConfiguration = getResources().getConfiguration(); // 获取设置的配置信息
					int ori = mConfiguration.orientation; // 获取屏幕方向
					if (ori == Configuration.ORIENTATION_PORTRAIT && button_hd != null) {
						button_hd.setText(getString(R.string.fluent));
					} else if (ori == Configuration.ORIENTATION_LANDSCAPE && button_hd != null) {
						button_hd.setText(getString(R.string.fluent));
					}
				}
			}
			super.handleMessage(msg);
		}
	};

	// Asks the media scanner to index the new snapshot. When the scan finishes, the success tip is
	// shown through the handler.
	@Override
	public void OnSnapshotComplete() {
		String[] files = { mPhotoFilePath };
		String[] mimeTypes = { "image/*" };
		MediaScannerConnection.scanFile(this, files, mimeTypes, new MediaScannerConnection.OnScanCompletedListener() {
			public void onScanCompleted(String path, Uri uri) {
				LogUtils.e("ExternalStorage", "拍照返回的path：" + path);
				LogUtils.e("ExternalStorage", "拍照返回的uri=" + uri);

				Message msg = handler.obtainMessage();
				msg.what = STS_SNAPSHOT_SCANED;
				handler.sendMessage(msg);
			}
		});

	}

	// Requires only the live channel to be connected plus an available SD card, with no session
	// check as isConnect does. It uses the same folder layout as recording. The path is stored
	// before setSnapshot, because OnSnapshotComplete scans mPhotoFilePath.
	public void snapshot() {

		if (mCamera != null && mCamera.isChannelConnected(mCameraChannel)) {
			//判断sd卡是否可用
			if (FileUtils.sdCardIsAvailable()) {
				File rootFolder = new File(ConstantGloble.IMAGE_PATH);
				File rootFolderUID = new File(ConstantGloble.IMAGE_PATH + File.separator + mDevUID);
				File targetFolder = new File(rootFolderUID.getAbsolutePath()
						+ File.separator + TimeUtils.getTimeFileName());
				// 生成文件夹
				{
					if (!rootFolder.exists()) {
						rootFolder.mkdir();
					}
					if (!rootFolderUID.exists()) {
						rootFolderUID.mkdir();
					}
					if (!targetFolder.exists()) {
						targetFolder.mkdir();
					}
				}

				String jpegFilePath = targetFolder.getAbsoluteFile() + "/" + TimeUtils.getFileImageNameTime();
				mPhotoFilePath = jpegFilePath;
				if (mCamera != null) {

					mCamera.setSnapshot(this, jpegFilePath);
				}
			} else {
				GToast.show(this, R.string.tips_no_sdcard);
			}
		} else {
			GToast.show(this, R.string.device_not_connect_);
		}
	}

	// Orders entries by event time, oldest first, and returns 0 for equal times. It compares the
	// two values instead of subtracting them, so the long difference can't overflow an int.
	class SortByTime implements Comparator<EventInfo> {
		public int compare(EventInfo s1, EventInfo s2) {
			if (s1.EventTime.getTimeInMillis() > s2.EventTime.getTimeInMillis()) {
				return 1;
			}
			return s1.EventTime.getTimeInMillis() < s2.EventTime.getTimeInMillis() ? -1 : 0;
		}

	}

}
