/*
 * Plays back a camera's SD-card recordings in an activity, driving the device with IO-control
 * messages over the camera session. initView finds the camera by UID, connects it if needed and
 * sends a request. The handler's 12290 reply closes the loading dialog and, when its first byte is
 * zero, starts an event-list query over the last day. Listed events are sorted, paired into time
 * ranges and drawn on the scale wheel. When the wheel stops moving, startPlay stops any running
 * playback and asks the device to play from the chosen minute. Camera callbacks are re-posted as
 * messages to handler, and wheel timing runs through wheelHandler.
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
import com.ralletix.ipcam.weight.ScaleWheelView;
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

/**
 * One screen per camera: playback runs on a channel that the device assigns, while the listen and
 * quality buttons act on the live channel mCameraChannel.
 */
@SuppressLint("NewApi")
public class Playback extends BaseActivity implements IRegisterIOTCListener,CameraListener,View.OnClickListener{
	 String mDevUUID;
	 String mDevUID;
	 String mDevNickName;
	 private int mCameraChannel;
	 int isDevicesSDCard;
	 /**
	  * These message codes share handler's msg.what space with the IO-control type codes that
	  * receiveIOCtrlData posts there.
	  */
	 private static final int STS_CHANGE_CHANNEL_STREAMINFO = 99;
	 private static final int STS_SNAPSHOT_SCANED = 98;
	 /**
	  * Every Camera.start call in this class passes these credentials.
	  */
	 String mViewAcc;
	 String mViewPwd;
	 
	 /**
	  * Set in initView from CamList.mCameraList by UID. When no entry matches it stays null, and
	  * initView sets the fallback title instead of connecting.
	  */
	 private MyCamera mCamera = null;
	 /**
	  * Holds the start time of the clip last requested, set by startPlay. The PLAY_START packet
	  * and every PLAY_STOP packet reuse it, so each stop names the same clip its start did.
	  */
	 private AVIOCTRLDEFs.STimeDay mEvtTime2 = null;
	
	
	 @InjectView(R.id.btn_title_left)
     Button btn_title_left;
	 @InjectView(R.id.tv_title_center)
	 TextView tv_title_center;
	 @InjectView(R.id.ib_title_right2)
	 ImageButton ib_title_right2;
	 @InjectView(R.id.playback_monitor)
	 IMonitor monitor;
	 @InjectView(R.id.iv_monitor_bg)
	 ImageView iv_monitor_bg;
	 
	 @InjectView(R.id.chronometer)
	 Chronometer chronometer;
	 
     @InjectView(R.id.button_snapshot)
	 Button button_snapshot;
     
     @InjectView(R.id.button_video)
	 Button button_video;
	 @InjectView(R.id.swv_playback_time)
	 ScaleWheelView swv_playback_time;
	 @InjectView(R.id.tv_time)
	 TextView tv_PlayingTime;
	 
	 @InjectView(R.id.button_listen)
	 ImageButton button_listen;
	 
     @InjectView(R.id.button_hd)
	 Button button_hd;
	 
	 /**
	  * OPENING follows the PLAY_START sent by startMonitor. PLAYING follows the device's reply
	  * that carries a channel. PAUSE replies toggle between PAUSED and PLAYING. STOPPED follows
	  * the end, a stop or the open timeout.
	  */
	 private final int MEDIA_STATE_STOPPED = 0; 
	 private final int MEDIA_STATE_PLAYING = 1;  
	 private final int MEDIA_STATE_PAUSED  = 2;
	 private final int MEDIA_STATE_OPENING = 3; 
	 /**
	  * Playback channel returned by the device; -1 means no channel is open. The 5-second timeout
	  * and the PAUSE, END and STOP branches all test it against zero.
	  */
	 private int mPlaybackChannel = -1; 
	 private int mMediaState = MEDIA_STATE_STOPPED; 
	 private boolean FLAG_FINISH = false;  
	 /**
	  * Passed to startShow each time a playback channel is shown.
	  */
	 private boolean mIsSoftwareDecode = true;   
	 private boolean mIsListening = false;
	 private boolean mIsRecording = false;
	 private boolean mIsHD = false;
	 
	 /**
	  * Size of the latest bitmap on the playback channel, updated in receiveFrameData.
	  */
	 private int mVideoWidth ;
	 private int mVideoHeight ;
	 String mPhotoFilePath = "";
	 String mVideoFilePath = "";
	 
	 /**
	  * Raw events from list-event replies. They accumulate over reply packets and are re-sorted by
	  * event time after each one; getListData pairs them into wheel ranges.
	  */
	 private  List<EventInfo> listTime = Collections.synchronizedList(new ArrayList<EventInfo>());
	 Handler wheelHandler = null;
	 /**
	  * Last value reported by the wheel. initView declares a local startTime that hides this field
	  * for the event query.
	  */
	 long startTime ;
	 long nextVideoTime = 10 * 60 * 60 * 1000; // 10 hour
	 /**
	  * Filled by initCachedHistoryList with at most ten rows, newest first.
	  */
	 List<CachedHistory> list = Collections.synchronizedList(new ArrayList<CachedHistory>());
	 /**
	  * Milliseconds recorded so far. Each chronometer tick refreshes it, and it is cleared on stop
	  * or when the length limit is passed.
	  */
	 long recordingTime = 0;
	 SimpleDateFormat sf ;
	 /**
	  * Event type sent in the list-event request: the newest cached search's type, or 0 when there
	  * is no history.
	  */
	 int eventType;
	 @SuppressLint("HandlerLeak")
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.playback_portrait2);
	     	}
	 @Override
	protected void initView() {
		// The extras are required, because the UID loop below dereferences mDevUID.
		if (getIntent().getExtras() != null) {
			 LogUtils.e("init--data");
	            Bundle bundle = getIntent().getExtras();
	            mDevUUID = bundle.getString("dev_uuid");
	            mDevUID = bundle.getString("dev_uid");
	            mDevNickName = bundle.getString("dev_nickname");
	            mCameraChannel = bundle.getInt("camera_channel");
	            mViewAcc = bundle.getString("view_acc");
	            mViewPwd = bundle.getString("view_pwd");
	        }
	        LogUtils.e(CamList.mCameraList.size()+"--------------mDevUID:"+mDevUID);
	        for (MyCamera camera : CamList.mCameraList) {
	            // The match ignores case and takes the first camera with that UID.
	            if (mDevUID.equalsIgnoreCase(camera.getUID())) {
	                mCamera = camera;
	                LogUtils.e("mCamera=======dev_uid="+mCamera.getUID());
	                break;
	            }
	        }

	        if(mCamera != null)
	        {
	        	mCamera.registerIOTCListener(this);
	        	mCamera.SetCameraListener(this);
	        	tv_title_center.setText(mCamera.getName());
	   		 	// Connects only when the session or the live channel is down, so a connection that
	   		 	// is already open is reused.
	   		 	if(!mCamera.isSessionConnected()||!mCamera.isChannelConnected(mCameraChannel)){
	   		 	mCamera.connect(mDevUID);
                mCamera.start(mCameraChannel, mViewAcc, mViewPwd);
                Log.i("AAA", "con");
	   		 	}
	        	 
	           // The handler's 12290 branch dismisses the dialog shown next and triggers the
	           // event-list request when byte 0 is zero, so the wheel gets no ranges until that
	           // reply arrives.
	           mCamera.sendIOCtrl(mCameraChannel, 12289, AVIOCTRLDEFs.SMsgAVIoctrlGetStreamCtrlReq.parseContent(mCameraChannel));
	          showDialog();
	        }else 
	        {
	        	tv_title_center.setText(R.string.dialog_Playback);
	        }
		// Each wheel change restarts a 1500 ms timer on wheelHandler, so startPlay runs once after
		// scrolling stops. For example, three changes 500 ms apart lead to a single play 1500 ms
		// after the last one.
		swv_playback_time.setValueChangeListener(new ScaleWheelView.OnValueChangeListener() {
			@Override
			public void onValueChange(long value) {
				LogUtils.e("value:----------------："+value);
				myStartTime = value;
				tv_PlayingTime.setText(formatPlayingTime(myStartTime));
				startTime = value;
				wheelHandler.removeMessages(10001);
				wheelHandler.sendEmptyMessageDelayed(10001, 1500);
				
			}
		});
        btn_title_left.setOnClickListener(this);
        button_video.setOnClickListener(this);  
        button_snapshot.setOnClickListener(this);
        button_listen.setOnClickListener(this);
        button_hd.setOnClickListener(this);
         
         
		// Both calendars read the current instant, so after subtracting one day the window covers
		// the previous 24 hours. GMT has no daylight-saving shift to stretch or shrink that span.
		Calendar calStart = Calendar.getInstance(TimeZone.getTimeZone("gmt")) ;  
		Calendar calStop = Calendar.getInstance(TimeZone.getTimeZone("gmt")) ;  
		
		calStart.add(Calendar.DAY_OF_YEAR, -1);
		
		
	   
		
		// These are final locals so that message 10002 can capture them. They fix the query window
		// at initView time and hide the startTime field.
		final long startTime = calStart.getTimeInMillis();
		final long stopTime = calStop.getTimeInMillis();
		 // Assigned here because startPlay formats with it for logging. startPlay runs only after
		 // initView.
		 sf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");    
		  Date d =new Date(startTime);  
		 Date d2 =new Date(stopTime);  
		  LogUtils.e("**startTime: " + startTime );
	      LogUtils.e("**startTime: " + sf.format(d) );
	      LogUtils.e("**stopTime: " + stopTime );
	      LogUtils.e("**stopTime: " + sf.format(d2) );
	      
         // The history must be loaded before eventType is taken from its first row.
         initCachedHistoryList();
		 eventType = 0;
	     if(list !=null && list.size()>0)
	     {
	    	 eventType = list.get(0).EventType;
	     }
	     
	       // Message 0 redraws the wheel's ranges, 10001 starts playback after the debounce, and
	       // 10002 sends the list-event request.
	       wheelHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 0:
						swv_playback_time.setScaleList(getListData());
						break;
						
					case 10001:
						LogUtils.e("value:----****： startPlay()");
						
						startPlay();
						break;
					case 10002:
						 // Requests events of eventType within initView's window. The answer comes
						 // back to handler as IOTYPE_USER_IPCAM_LISTEVENT_RESP.
						 mCamera.sendIOCtrl(mCameraChannel, 
	        		     AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_REQ, 
	        		     AVIOCTRLDEFs.SMsgAVIoctrlListEventReq.parseConent(mCameraChannel,startTime,stopTime,(byte)eventType,(byte)0));
                   LogUtils.e("获取摄像头时间片段-----------------------------");

						break;
					default:
						break;
					}
				}
			};
	}
	/**
	 * Latest wheel value in epoch milliseconds. It is 0 until the wheel first reports, and
	 * startPlay does nothing while it is not positive.
	 */
	long myStartTime;
	/**
	 * If an earlier clip was requested (mEvtTime2 is non-null), tears down its channel and tells
	 * the device to stop that clip. Then it builds the new start time and calls startMonitor 500
	 * ms later.
	 */
	private void startPlay() {
		if(myStartTime > 0)
		{
			
			 if(mEvtTime2 != null)
			 {
			 mCamera.stopListening(mPlaybackChannel);
   		  	 mCamera.stopShow(mPlaybackChannel);
   		     mCamera.stop(mPlaybackChannel);
   		  	 if(monitor!=null)
                 monitor.deattachCamera();
                 if(mEvtTime2 != null)
   		  	 mCamera.sendIOCtrl(mCameraChannel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL, 
   		  			 AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(mCameraChannel, 
					AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP, 0, mEvtTime2.toByteArray()));
			 // Cleared before startMonitor runs, so the open timeout can tell whether the device
			 // answered this new start.
			 mPlaybackChannel = -1;
			 }
			 LogUtils.e("newTime:----****: " + sf.format(new Date(myStartTime)));
			 //计算开始时间
			 Calendar startCal = Calendar.getInstance();
			 startCal.setTimeInMillis(myStartTime);
			 byte[] start =AVIOCTRLDEFs.STimeDay.parseContent(startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH) + 1, startCal.get(Calendar.DAY_OF_MONTH), startCal.get(Calendar.DAY_OF_WEEK), startCal.get(Calendar.HOUR_OF_DAY), startCal.get(Calendar.MINUTE), 0);
			 mEvtTime2 = new AVIOCTRLDEFs.STimeDay(start);
			 
			    // Leaves a 500 ms gap between the stop sent above and the new start.
			    handler.postDelayed(new Runnable() {
			        @Override
			        public void run() {
                         startMonitor();
			        }
			    }, 500);
		}
		
	}
	/**
	 * Shows only month and day, so moving within one day leaves tv_time unchanged.
	 */
	private static String formatPlayingTime(long time) {
		return new SimpleDateFormat("MM-dd").format(new Date(time));
	}

	/**
	 * Pairs consecutive sorted events into ranges: index 1 closes the range opened by 0, index 3
	 * closes the one opened by 2, and so on. With five events the ranges are (0,1) and (2,3), and
	 * event 4 is left out.
	 */
	private List<EventInfo> getListData() {
		LogUtils.e("**********************************************************************111111111111");
		List<EventInfo> listTimeData  =  Collections.synchronizedList(new ArrayList<EventInfo>());
		int size = listTime.size();
		for (int i = 0; i < size; i++) {
			         if(i>0 && i % 2 !=0)
			         {
			        	 
				         EventInfo ef = new EventInfo();
				         ef.startTime = listTime.get(i-1).EventTime.getTimeInMillis();
				         ef.endTime = listTime.get(i).EventTime.getTimeInMillis();
				         LogUtils.e(ef.startTime + "------数据处理中------" + ef.endTime);
				         listTimeData.add(ef);
			         }

		}
		LogUtils.e(listTime.size()+"------处理后的数据："+listTimeData.size());
		return listTimeData;
	}
	 /**
	  * Puts value after the date part of today's "yyyy-MM-dd HH:mm" string; substring(0, 11) keeps
	  * the date and its trailing space. The resulting timestamp and the event times it loops over
	  * are only logged, and mEvtTime2 is returned as it stands.
	  */
	 private AVIOCTRLDEFs.STimeDay getStartTime(final String value){
		 String time = TimeUtils.getStringDate("yyyy-MM-dd HH:mm");
		 LogUtils.e("11111111====time:"+time);
		 time = time.substring(0, 11)+value;
		 LogUtils.e("22222222====time:"+time);
		 long timeCode  =TimeUtils.getStringToDate(time, "yyyy-MM-dd HH:mm");
		
		 LogUtils.e(timeCode +"=====当前选中时间的时间戳===="+TimeUtils.getDateToString(timeCode, "yyyy-MM-dd HH:mm:ss"));
			int size = listTime.size();
			for (int i = 0; i < size; i++) {
				         for (int j = 0; j < size; j++) {
                       if(listTime.get(j).statusType == i)
                       {
					         long startTime = listTime.get(j).EventTime.getTimeInMillis();
					         LogUtils.e(timeCode+"----------"+startTime);
				         }
                       }
			}
			return mEvtTime2;
	 }
	   
 
	/**
	 * Loads at most ten saved searches for this device, newest first by _id, and appends them to
	 * list. Columns are read by index, so 2, 3 and 4 must stay in the projection's order.
	 */
	private void initCachedHistoryList() {
    	DatabaseManager manager = new DatabaseManager(this);
 		SQLiteDatabase db = manager.getReadableDatabase();
 	    Cursor cursor = db.query(
		        "search_history", 
		        new String[]{"_id","dev_uid", "search_event_type", "search_start_time","search_stop_time"}, 
		        "dev_uid = ?", 
		        new String[]{String.valueOf(mDevUID)}, null, null, 
		        "_id DESC LIMIT 10");
 		
     	CachedHistory history = null;
 		while(cursor.moveToNext()){
 			int event_type = cursor.getInt(2);
 			long start_time = cursor.getLong(3);
 			long stop_time = cursor.getLong(4);
 			
 			history = new CachedHistory(event_type, start_time, stop_time);
 			list.add(history);
 		}
 		// The cursor is closed before the database it came from.
 		cursor.close();
     	db.close();	
	}
    /**
     * 启动播放
     */
    private void startMonitor() {
        if(mCamera != null)
        {
        	mCamera.start(mPlaybackChannel, mViewAcc, mViewPwd);
        	mCamera.startShow(mPlaybackChannel, false, mIsSoftwareDecode);
        	mCamera.startListening(mPlaybackChannel, mIsRecording); 
        
	    	mCamera.sendIOCtrl(mCameraChannel, 
	    	AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL, 
	    	AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(mCameraChannel, 
    		AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START, 0, mEvtTime2.toByteArray()));
        
        	if(monitor!=null)
        	{
        		monitor.deattachCamera();
        		monitor.setMaxZoom(3.0f);
        		monitor.enableDither(mCamera.mEnableDither);
        		monitor.attachCamera(mCamera,mPlaybackChannel);
        	}
            
            // Marks the open as pending. Handler accepts a PLAY_START reply only in this state.
            mMediaState = MEDIA_STATE_OPENING;

            // If no channel has arrived after 5000 ms, the open is dropped and a timeout toast is
            // shown. A later reply is then ignored because the state is no longer OPENING.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (mPlaybackChannel < 0 && mMediaState == MEDIA_STATE_OPENING) {
                        mMediaState = MEDIA_STATE_STOPPED;
                        GToast.show(Playback.this,  R.string.tips_play_record_timeout);
                      
                    }
                    invalidateOptionsMenu();
                }
            }, 5000);
            
            
        }
    }
	
    /**
     * Orders events by ascending epoch time; equal times compare as 0.
     */
    class SortByTime implements Comparator<EventInfo> {
         @Override
         public int compare(EventInfo s1, EventInfo s2) {
        	 long one = s1.EventTime.getTimeInMillis();
        	 long two = s2.EventTime.getTimeInMillis();
                if (one > two) {
                    return 1;
               } else {
                   return one < two ? -1 : 0;
               }
          }
     }
	 /**
	  * One row of search_history: the event type and the saved search window.
	  */
	 private class CachedHistory {
			public int EventType;
			public long StartTime;
			public long StopTime;
			public CachedHistory(int type, long start_time, long stop_time){
				EventType = type;
				StartTime = start_time;
				StopTime = stop_time;
			}
		}
	/**
	 * Encodes the decimal text rather than the binary value. For example, 1234 gives the four
	 * bytes of "1234" in the platform's default charset.
	 */
	public static byte[] convertLongToBytes(long numLong)
	{
	        return Long.toString(numLong).getBytes();
	  }
	 /**
	  * Called from onDestroy. It closes the playback channel, unregisters this listener and sends
	  * PLAY_STOP for the last requested clip.
	  */
	 private void stopMonitor() {
	        if (mCamera != null) {
	            LogUtils.e(" 停止播放，释放通道" );
	            mCamera.stopListening(mPlaybackChannel);
		  	    mCamera.stopShow(mPlaybackChannel);
		        mCamera.stop(mPlaybackChannel);
		        mCamera.unregisterIOTCListener(this);
	            
	            if(monitor!=null)
	                monitor.deattachCamera();
	            
	   		 	if(mEvtTime2 != null)
			  	mCamera.sendIOCtrl(mCameraChannel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL, 
			  			 AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(mCameraChannel, 
						AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP, 0, mEvtTime2.toByteArray()));
	            Log.i("AAA", "discon");
	        }
	  }
		@Override
		protected void onDestroy() 
		{
			super.onDestroy();
			LogUtils.e("onDestroy() :");
			// Pending messages are dropped after stopMonitor, so no delayed startPlay,
			// startMonitor or timeout runs once the activity is destroyed.
			stopMonitor();
			wheelHandler.removeCallbacksAndMessages(null);
			handler.removeCallbacksAndMessages(null);
			if(mIsRecording)
				mCamera.stopRecording();
			
		}


		@Override
		public void onClick(View v) 
		{
			switch (v.getId()) 
			{
			case R.id.btn_title_left:
				finish();
				break;
			case R.id.button_listen:
				// Listening toggles audio on the live channel mCameraChannel, not on the playback
				// channel.
				if(isConnect())
				{   
					if(mIsListening)
					{
						mCamera.stopListening(mCameraChannel);
						mIsListening = false;
						setStatusListening(mIsListening);
					}
					else
					{
						mIsListening = true;
						 mCamera.startListening(mCameraChannel, mIsRecording);
						 setStatusListening(mIsListening);
					}
				}else 
				{
					GToast.show(this,  R.string.device_not_connect_2);
				}
				break;
			case R.id.button_hd:
				if(isConnect()){
					// Switching sends quality 4 for fluent and 1 for HD, then resets the monitor's
					// decoder for the changed stream. The GETSTREAMCTRL_RESP branch in handler
					// reads 4 back as fluent and 1 back as HD.
					if(mIsHD)
		            {
		            	mIsHD = false;
		            	button_hd.setText(getString(R.string.fluent));
		            	mCamera.sendIOCtrl(mCameraChannel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ, 
		            			AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(mCameraChannel, (byte) 4));
		            }else 
		            {
		            	mIsHD = true;
		            	button_hd.setText(getString(R.string.hd));
		            	mCamera.sendIOCtrl(mCameraChannel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ, 
		            			AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(mCameraChannel, (byte) 1));
		            }
		            resetCodec();
				}else 
				{
					 GToast.show(this,  R.string.device_not_connect_2);
				}
	            
	            
				break;
			case R.id.button_snapshot:
				if(isConnect())
            	{
            		 snapshot();
            	}else  
            	{
            		GToast.show(this, R.string.device_not_connect_2);
            	}
				break;
			case R.id.button_video:
        		if(isConnect()){
        			// The stop branch re-enables the controls that the start branch disabled and
        			// restores audio to the user's listen choice. It closes the recording before
        			// updating the button and the timer.
        			if(mIsRecording)
        			{
        				//停止录屏
        				
        				ib_title_right2.setClickable(true);
            			button_listen.setClickable(true);
            			button_hd.setEnabled(true);
            			
            			if(mIsListening)
        					mCamera.startListening(mCameraChannel, mIsListening);
        				else 
        					mCamera.stopListening(mCameraChannel);
        				setStatusListening(mIsListening);
	            		mCamera.stopSpeaking(mCameraChannel);
	            		mCamera.stopRecording(); 
	            		mIsRecording = false;
	            		
	            		setRecordingView(mIsRecording);
	            		stopVideo();
        			}else 
        			{
        				//开始录屏
        				
        				ib_title_right2.setClickable(false);
            			button_listen.setClickable(false);
            			button_hd.setEnabled(false);
        				
            			// Free space is measured in megabytes. At or below 300 only a warning is
            			// shown, and recording still goes ahead.
            			if(getAvailableSize() <= 300)
            			{
            				GToast.show(this, R.string.recording_tips_size);
            			}
            			// Recording starts only when the camera's recording codec id equals 78;
            			// any other value shows the format toast.
            			if(mCamera.codec_ID_for_recording == 78)
            			{
            				mIsRecording = true;
            				
            				// Audio is started with the recording flag set, while the listen
            				// button is shown as off.
            				setStatusListening(false);
	            			mCamera.startListening(mCameraChannel, mIsRecording);
	            			mCamera.stopSpeaking(mCameraChannel);
	            			
	            			setRecordingView(mIsRecording);
	            			
	            			File rootFolder = new File(ConstantGloble.IMAGE_PATH);
	            			File rootFolderUID = new File(ConstantGloble.IMAGE_PATH + File.separator + mDevUID);
	            			File targetFolder = new File(rootFolderUID.getAbsolutePath() + File.separator + TimeUtils.getTimeFileName());
	            			
	            			// mkdir creates one level at a time, so the root, device and time
	            			// folders are made in that order. A SecurityException is ignored and
	            			// leaves that level missing.
	            			if(!rootFolder.exists()){
	            				try {
	            					rootFolder.mkdir();
	            				} catch (SecurityException e) {}
	            			}
	            			if(!rootFolderUID.exists()){
	            				try {
	            					rootFolderUID.mkdir();
	            				} catch (SecurityException e) {}
	            			}
	            			if(!targetFolder.exists()){
	            				try {
	            					targetFolder.mkdir();
	            				} catch (SecurityException e) {}
	            			}
	            			String destPath = targetFolder + File.separator + TimeUtils.getFileVideoNameTime();
	            			mVideoFilePath = destPath;
	            			mCamera.startRecording(destPath);
	            			startVideo();
            			}else 
            			{
            				GToast.show(this, R.string.recording_tips_format);
            			}
        			}
        		}else 
        		{
        			GToast.show(this, R.string.device_not_connect_2);
        		}
        		
        		break;
			default:
				break;
			}
		}
		/**
		 * Starts the on-screen timer from now. Each tick either stores the elapsed time or, once
		 * past ConstantGloble.MAX_VIDEO_TIME, calls onClick(button_video). While connected, that
		 * takes the stop branch because mIsRecording is still true.
		 */
		private void startVideo()  
		{
			 chronometer.setVisibility(View.VISIBLE);
			 chronometer.setBase(SystemClock.elapsedRealtime()); 
			 chronometer.setFormat(getString(R.string.recorded_s));
			 chronometer.start();  
		       // 设置监听回调事件  
		       chronometer.setOnChronometerTickListener( new Chronometer.OnChronometerTickListener() { @Override  
		         public void onChronometerTick(Chronometer chronometer) {   
		        	 if (SystemClock.elapsedRealtime() - chronometer.getBase() >
		        			 ConstantGloble.MAX_VIDEO_TIME)
		        	 {
		        		 recordingTime = 0;
		        		 onClick(button_video);
		        	 }else
		        	 {
		        		  recordingTime = SystemClock.elapsedRealtime() - chronometer.getBase();
		        	 }
		         }  
		       });  
		       GToast.show(this, R.string.the_video_to_start_);
		}
		
		private void stopVideo()
		{
			chronometer.stop();
			 
			recordingTime = 0;
			 chronometer.setBase(SystemClock.elapsedRealtime());
			 chronometer.setVisibility(View.GONE);
			 
			GToast.show(this,  R.string.the_video_has_been_saved_);
		}
		
		/**
		 * While recording, the listen button is disabled and the video button takes the stop
		 * style. When recording ends, the listen image follows mIsListening again.
		 */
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
		 /**
		  * Needs both the session and the live channel to be connected; snapshot checks only the
		  * channel.
		  */
		 private boolean isConnect()
	     {
	    	return mCamera != null && mCamera.isSessionConnected() && mCamera.isChannelConnected(mCameraChannel);
	     }
		 
		 /**
	     * 设置音频按钮背景
	     */
	    private void setStatusListening(boolean bool)
	    {
	    	if(bool)
	    	 {
	    		button_listen.setImageResource(R.drawable.listen_on);
	    	 }else 
	    	 {
	    		button_listen.setImageResource(R.drawable.listen_off);
	    	 }
	    }
	    
	    /**
	     * Only the monitor's decoder is reset; nothing is sent to the device.
	     */
	    private void resetCodec() {
	        if(monitor!=null)
	        {
	        	monitor.resetCodec();
	        }
	    }
	    /**
	     * Returns free external storage in whole megabytes. For example, 100,000 available blocks
	     * of 4,096 bytes is 409,600,000 bytes, which becomes 390 after both divisions. The
	     * multiply is done in long.
	     */
	    private long getAvailableSize(){
	    	 File path = Environment.getExternalStorageDirectory(); 
	    	 StatFs stat = new StatFs(path.getPath()); 
	    	 long blockSize = stat.getBlockSize(); 
	    	 long availableBlocks = stat.getAvailableBlocks(); 
	    	 return availableBlocks * blockSize/1024/1024;
	    }

		@Override
		public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
			 LogUtils.e("----------receiveFrameData----------");
			 if (mCamera == camera && avChannel == mPlaybackChannel)
			 {
				 if (bmp != null) 
				 {
					 mVideoWidth = bmp.getWidth();
					 mVideoHeight = bmp.getHeight();
				 }
			 }
		}

		@Override
		public void receiveSessionInfo(Camera camera, int resultCode) {
			
		}


		@Override
		public void receiveChannelInfo(Camera camera, int avChannel,
				int resultCode) {
			
		}

		@Override
		public void receiveFrameInfo(Camera camera, int avChannel,
				long bitRate, int frameRate, int onlineNm,
				int frameCount, int incompleteFrameCount) {
			// Statistics for the playback channel are bundled and posted to handler, which only
			// logs them.
			if (mCamera == camera && avChannel == mPlaybackChannel)
			{
				 Bundle bundle = new Bundle();
	             bundle.putInt("sessionChannel", avChannel);
	             bundle.putInt("videoFPS", frameRate);
	             bundle.putLong("videoBPS", bitRate);
	             bundle.putInt("frameCount", frameCount);
	             bundle.putInt("inCompleteFrameCount", incompleteFrameCount);
	             Message msg = handler.obtainMessage();
	             msg.what = STS_CHANGE_CHANNEL_STREAMINFO;
	             msg.setData(bundle);
	             handler.sendMessage(msg);
			}
		}

		@Override
		public void receiveIOCtrlData(Camera camera, int avChannel,
				int avIOCtrlMsgType, byte[] data) 
		{
			LogUtils.e("-------receiveIOCtrlData--------:  " + avIOCtrlMsgType);
			LogUtils.e("***********:  " + AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_RESP);
			if (mCamera == camera) 
			{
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
		public void receiveFrameDataForMediaCodec(Camera camera,
				int sessionChannel, byte[] buf, int length, int pFrmNo,
				byte[] pFrmInfoBuf, boolean isIframe, int codecId) {
			
		}

		
		 /**
	     * 处理UI线程传回来的数据
	     */
	    private Handler handler = new Handler() 
		{
	        @Override
	        public void handleMessage(Message msg) 
	        {
	        	 Bundle bundle = msg.getData();
	             byte[] data = bundle.getByteArray("data");
	             LogUtils.e("-------msg.what=="+msg.what);
	             if(msg.what == STS_CHANGE_CHANNEL_STREAMINFO)
	             {	 
	            	 int videoFPS = bundle.getInt("videoFPS");
        			 long videoBPS = bundle.getLong("videoBPS");
        			 int frameCount = bundle.getInt("frameCount");
    				 int inCompleteFrameCount = bundle.getInt("inCompleteFrameCount");
    				 
    				 LogUtils.e("videoFPS=="+videoFPS);
    				 LogUtils.e("videoBPS=="+videoBPS);
    				 LogUtils.e("frameCount=="+frameCount);
    				 LogUtils.e("inCompleteFrameCount=="+inCompleteFrameCount);

	             }
	             else if(msg.what == 12290)
	             {
	            	 // Byte 0 of this reply is kept in isDevicesSDCard. Zero asks wheelHandler for the event
	            	 // list (10002); any other value shows the insert-card toast. The loading
	            	 // dialog from initView is closed here in both cases.
	            	 LogUtils.e("是否有SD卡--data="+data[0]);
	            	 isDevicesSDCard = data[0];
	         		 dismissDialog();
	                 
	                 if(isDevicesSDCard == 0)
	                 {
	                	wheelHandler.sendEmptyMessage(10002);
	                 }else
	                 {
	                	 GToast.show(Playback.this, R.string.equipment_are_not_inserted_to_read_sd_card_please_retry_after_insert_sd_card_);
	                 }
	               
	             }else if(msg.what == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP)
	             {
	            	
	            	 // The reply holds the command as a little-endian int at offset 0 and its
	            	 // result at offset 4.
	            	 int cmd = Packet.byteArrayToInt_Little(data, 0);
	            	 int result = Packet.byteArrayToInt_Little(data, 4);
	            	 
	            	 switch (cmd) 
	            	 {
			            	case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START:
			            		LogUtils.e(mMediaState+":-----------AVIOCTRL_RECORD_PLAY_START------------:"+MEDIA_STATE_OPENING);
			            		LogUtils.e(result+":------AAAAAAAAAAAAAAAAAAAAAA-----:"+mPlaybackChannel);
			            		// A START reply counts only while opening. A result outside 0 to
			            		// 31 is a failure; otherwise it is the channel to open. For
			            		// example, a result of 2 sets mPlaybackChannel to 2 and the state
			            		// to PLAYING.
			            		if (mMediaState == MEDIA_STATE_OPENING) 
		                        {
		                            if (result < 0 || result > 31) 
		                            {
		                                GToast.show(Playback.this,  R.string.tips_play_record_failed);
		                                
		                            } 
		                            else 
		                            {

		                                mPlaybackChannel = result;
		                                mMediaState = MEDIA_STATE_PLAYING;
		                               
		                                iv_monitor_bg.setVisibility(View.GONE);
		                                
		                                if (mCamera != null)
		                                {
		                                	// With the channel number now known, the channel is
		                                	// started, shown, listened to and attached to the
		                                	// monitor.
		                                	mCamera.start(mPlaybackChannel, mViewAcc, mViewPwd);
		                                    mCamera.startShow(mPlaybackChannel, false, mIsSoftwareDecode);
		                                    mCamera.startListening(mPlaybackChannel, mIsRecording);
		                                    monitor.enableDither(mCamera.mEnableDither);
		                                    monitor.attachCamera(mCamera,mPlaybackChannel);
		                                }
		                                
		                                invalidateOptionsMenu();
		                            }
		                        }
			            		
			            		break;
			            		
			            	case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_PAUSE:
			            		
			            		LogUtils.i("-----------AVIOCTRL_RECORD_PLAY_PAUSE--------------");
			            		
			            		// Ignored when no playback channel is open. Otherwise each reply
			            		// flips PLAYING and PAUSED and detaches the monitor while paused;
			            		// from any other state the state stays the same and the monitor is
			            		// reattached.
			            		if (mPlaybackChannel < 0 || mCamera == null)
			            			break;
			            		
		                        if(mMediaState == MEDIA_STATE_PAUSED)
		                        	mMediaState = MEDIA_STATE_PLAYING;
		                        else if(mMediaState == MEDIA_STATE_PLAYING)
		                        	mMediaState = MEDIA_STATE_PAUSED;
		                        
		                        if(mMediaState == MEDIA_STATE_PAUSED)
		                        	monitor.deattachCamera();
		                        else
		                        {
		                        	monitor.enableDither(mCamera.mEnableDither);
		                        	monitor.attachCamera(mCamera, mPlaybackChannel);
		                        }
		                        
		                        invalidateOptionsMenu();
		                        
			            		break;
			            		
			            	case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_END:
			            		
		                            LogUtils.i("--------AVIOCTRL_RECORD_PLAY_END---------");
		
		                            // At the end of a clip the channel is torn down and PLAY_STOP
		                            // is sent for the same start time. The state then returns to
		                            // STOPPED whether or not a channel was open.
		                            if (mPlaybackChannel >= 0 && mCamera != null)
		                            {
		                            mCamera.stopListening(mPlaybackChannel);
					            	mCamera.stopShow(mPlaybackChannel);
					            	mCamera.stop(mPlaybackChannel);
					            	monitor.deattachCamera();
					            	mCamera.sendIOCtrl(mCameraChannel, 
						            		AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL, 
						            		AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(mCameraChannel, 
						            		AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP, 
						            		0, 
						            		mEvtTime2.toByteArray()));
		                            }
		                           
		                            GToast.show(Playback.this, R.string.tips_play_record_end);
		                            
		                            FLAG_FINISH = true;
		                            mPlaybackChannel = -1;
			            			mMediaState = MEDIA_STATE_STOPPED;
	
					        	    invalidateOptionsMenu();
					        	    
					        	break;
			         			
			            	case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP:
			            		
			            		  LogUtils.e("---------AVIOCTRL_RECORD_PLAY_STOP--------");
	
			            		  // A stop reply tears down the channel without sending another
			            		  // stop.
			            		  if (mPlaybackChannel >= 0 && mCamera != null)
			            		  {
			            		  mCamera.stopListening(mPlaybackChannel);
			            		  mCamera.stopShow(mPlaybackChannel);
			            		  mCamera.stop(mPlaybackChannel);
			            		  monitor.deattachCamera();
			            		  }

			                        
			                        mPlaybackChannel = -1;
			            			mMediaState = MEDIA_STATE_STOPPED;
	
					    		    invalidateOptionsMenu();
			            		
						    	break;
			            		
			            	default:
			            		break;
			            	}
	            	 
		         } 
	             else if(msg.what == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_RESP)
	             {
                 LogUtils.i("-------------IOTYPE_USER_IPCAM_LISTEVENT_RESP---------");
                 LogUtils.e("-------------返回时间片段---------");
                 // Replies shorter than the 12-byte header are ignored. Byte 9 marks the last
                 // packet, byte 10 holds the record count, and records start at offset 12.
                 if(data.length>=12)
                 {
                 LogUtils.e(data.length+":data=========***********:"+BluetoothUtils.byteArray2HexStr(data));
                 
                 int end = data[9];
                 // cnt is a signed byte, so a count above 127 reads as negative and adds no
                 // records.
                 int cnt = data[10];
                 LogUtils.e(data.length+":data==============end:"+end+"==============cnt:"+cnt);
                 int pos=12;
                 if(cnt>0){
                	
                     int size = AVIOCTRLDEFs.SAvEvent.getTotalSize();
                     
                     // Each record is SAvEvent.getTotalSize() bytes long: an 8-byte STimeDay, then
                     // event, status and statusType at offsets 8, 9 and 10. The guard stops before
                     // any record whose offset-10 byte would lie past the buffer.
                     for(int i=0; i<cnt; i++)
                     {
                         if (i*size+pos+11 > data.length)
                             break;
                         byte[] t = new byte[8];
                         System.arraycopy(data, i*size+pos, t, 0, 8);
                         AVIOCTRLDEFs.STimeDay time = new AVIOCTRLDEFs.STimeDay(t);
                         byte event =data[i*size+pos+8];//事件
                         byte status=data[i*size+pos+9];//状态
                         byte statusType = data[i*size+pos+10];//类型
                         
                         listTime.add(new EventInfo(event, time,status,statusType));
                         long millis = listTime.get(i).EventTime.getTimeInMillis();
                         LogUtils.e(statusType+"-------"+millis+"---返回的列表数据---" + TimeUtils.stampOrTime(millis, "yyyy-MM-dd HH:mm:ss"));
                       
                     }
                     // Events accumulate across packets and are re-sorted after each one, then
                     // wheelHandler message 0 redraws the wheel.
                     Collections.sort(listTime, new SortByTime());
                     
                     wheelHandler.sendEmptyMessage(0);
                 }
                 
                 // The no-result toast needs both the final packet and an empty list across all
                 // packets so far.
                 if(end==1 && listTime.size()==0)
                 {
                     GToast.show(Playback.this, R.string.tips_search_event_no_result); 
                     
                 }
                 }
                 
	             }
	             else if(msg.what == STS_SNAPSHOT_SCANED)
	             {
	            	 GToast.show(Playback.this, R.string.tips_snapshot_ok);
	             }
	             else if(msg.what == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP)
	             {
	            	 // Byte 4 is read as the current quality: 3, 4 and 5 count as fluent and
	            	 // anything else as HD, so 4 shows fluent and 1 shows HD. Both orientation
	            	 // branches set the same label.
	            	 int currentQuality = data[4];
	            	 LogUtils.e(data+"---------当前摄像头的清晰度是----------"+currentQuality);
	            	 if(currentQuality <= 2 || currentQuality > 5)
			            {
			            	mIsHD = true;
			            	
			            	Configuration cfg = getResources().getConfiguration();
			                if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT && button_hd != null) {
			                	 button_hd.setText(getString(R.string.hd));
			                } else if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE  && button_hd != null) {
			                	 button_hd.setText(getString(R.string.hd));
			                }
			            }else 
			            {
			            	mIsHD = false;
			            	Configuration cfg = getResources().getConfiguration();
			                if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT  && button_hd != null) {
			                	 button_hd.setText(getString(R.string.fluent));
			                } else if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE  && button_hd != null) {
			                	 button_hd.setText(getString(R.string.fluent));
			                }
			            }
	             } 
	             
	             super.handleMessage(msg);
	        }
	    };
	    
		  /**
		   * Builds the same root, device and time folder chain as recording and asks the camera to
		   * write a snapshot to a timestamped path. OnSnapshotComplete later scans that path.
		   */
		  public void snapshot() 
		  {
		    if (mCamera != null && mCamera.isChannelConnected(mCameraChannel)) 
		    {
		      if (FileUtils.sdCardIsAvailable()) 
		      {
                File rootFolder = new File(ConstantGloble.IMAGE_PATH);
                File rootFolderUID = new File(ConstantGloble.IMAGE_PATH + File.separator + mDevUID);
                File targetFolder = new File(rootFolderUID.getAbsolutePath() + File.separator + TimeUtils.getTimeFileName());
		        
			    if(!rootFolder.exists()){
				    rootFolder.mkdir();
				}
			    if(!rootFolderUID.exists()){
				    rootFolderUID.mkdir();
				}

				if(!targetFolder.exists()){
		        	targetFolder.mkdir();
				}
		        String destPath = targetFolder.getAbsoluteFile() + "/" + TimeUtils.getFileImageNameTime();
		        mPhotoFilePath = destPath;
		        if (this.mCamera != null) {
		        	mCamera.setSnapshot(this,destPath);
		        }
		      } else {
		    	  GToast.show(this,  R.string.tips_no_sdcard);
		      }
		    } else {
		    	GToast.show(this,  R.string.device_not_connect_);
		    }
		  }

		@Override
		public void OnSnapshotComplete() {
			 // Registers mPhotoFilePath with the media scanner as an image. The completion
			 // callback posts STS_SNAPSHOT_SCANED, so the success toast is shown through handler.
			 MediaScannerConnection.scanFile(this,  
		              new String[] { mPhotoFilePath }, 
		              new String[] { "image/*" },
		              new MediaScannerConnection.OnScanCompletedListener() {
		            @Override
		            public void onScanCompleted(String path, Uri uri) {  
		                LogUtils.e("ExternalStorage", "拍照返回的path：" + path);  
		                LogUtils.e("ExternalStorage", "拍照返回的uri=" + uri);  
	                    Message msg = handler.obtainMessage();
	                   msg.what = STS_SNAPSHOT_SCANED;
	                   handler.sendMessage(msg);
		            }  
		        }); 
		}
		 /**
		  * Formats the instant in the default time zone with SimpleDateFormat's default pattern;
		  * subMonth first moves it back one calendar month.
		  */
		 private static String getLocalTime(long utcTime, boolean subMonth){
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(utcTime);
				
				SimpleDateFormat dateFormat = new SimpleDateFormat();
				dateFormat.setTimeZone(TimeZone.getDefault());	
				
				if(subMonth)
					calendar.add(Calendar.MONTH, -1);
				
				return dateFormat.format(calendar.getTime());
			}
		
		 /**
		  * Represents one event from a list-event reply, or one wheel range when built by
		  * getListData, which fills only startTime and endTime.
		  */
		 public static class EventInfo {
				
				/**
				 * Random for each instance, so two EventInfo objects with identical data still
				 * have different ids.
				 */
				private UUID m_uuid;
				
				public int EventType;
				public AVIOCTRLDEFs.STimeDay EventTime;
				public String Time;
				public int EventStatus;
				
				public String url;
				public String Sensor;
				/**
				 * Type byte read from offset 10 of the event record.
				 */
				public int statusType;
				
				public static final int EVENT_UNREADED = 0;
				public static final int EVENT_READED   = 1;
				public static final int EVENT_NORECORD = 2;

				public long startTime;
				public long endTime;

				
				public  EventInfo(){
					m_uuid = UUID.randomUUID();
				}
				
				public EventInfo(int eventType, AVIOCTRLDEFs.STimeDay eventTime,  int eventStatus) {
					m_uuid = UUID.randomUUID();
					
					EventType = eventType;
					EventTime = eventTime;
					// Time is derived right away, so eventTime must not be null.
					Time = getLocalTime(eventTime.getTimeInMillis(), false);
					EventStatus = eventStatus;
				}
				
				public EventInfo(int eventType, AVIOCTRLDEFs.STimeDay eventTime,  int eventStatus,int statusType) {
					m_uuid = UUID.randomUUID();
					
					EventType = eventType;
					EventTime = eventTime;
					Time = getLocalTime(eventTime.getTimeInMillis(), false);
					EventStatus = eventStatus;
					this.statusType = statusType;
				}
				
				public EventInfo(int eventType, String time,  int eventStatus, String url, String Sensor) {
					m_uuid = UUID.randomUUID();
					
					EventType = eventType;
					Time = time;
					EventStatus = eventStatus;
					this.url = url;
					this.Sensor = Sensor;
				}
				
				public String getUUID(){
					return m_uuid.toString();
				}
			}
	
}
