// Stand-in for the TUTK IOTC SDK (not served anywhere): a camera client and one simulated camera per UID, in the app's process.
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * A client of one camera. There is no network and no real camera: each UID names a simulated camera that
 * lives in this process (a static map, so every Camera object connected to the same UID sees the same SD
 * card, time zone and settings). The camera answers on two worker threads of its own, one for session and
 * IO control traffic and one for pictures, after a short delay, as the real SDK does. It never sends IO
 * control types 1 to 8 or 99.
 *
 * What the simulated camera does:
 * <ul>
 * <li>connect: CONNECTING, then CONNECTED through receiveSessionInfo (any account and password); a blank
 * UID or a camera set offline gives CONNECT_FAILED. start(ch): receiveChannelInfo(ch, CONNECTED) once the
 * session is up; channel 0 is the live lens, channels 1 to 31 are playback channels handed out by 0x31A.</li>
 * <li>startShow: four pictures a second, drawn here (a plain background, the UID and the camera's clock), to
 * the attached Monitors and to receiveFrameData/receiveFrameInfo; stopShow stops them.</li>
 * <li>setSnapshot writes the latest picture as JPEG; startRecording writes every picture shown on the
 * recorded channel into the file (the JPEG pictures one after another) until stopRecording.</li>
 * <li>The SD card records continuously in one-minute files and marks a motion event (start, then end one
 * minute later) every three hours, at a minute that depends on the UID; the event list is computed from
 * the window asked, so the same question gets the same answer.</li>
 * </ul>
 */
public class Camera {

	public static final int CONNECTION_STATE_CONNECTING = 1;
	public static final int CONNECTION_STATE_CONNECTED = 2;
	public static final int CONNECTION_STATE_DISCONNECTED = 3;
	public static final int CONNECTION_STATE_UNKNOWN_DEVICE = 4;
	public static final int CONNECTION_STATE_WRONG_PASSWORD = 5;
	public static final int CONNECTION_STATE_TIMEOUT = 6;
	public static final int CONNECTION_STATE_CONNECT_FAILED = 8;

	private static final String TAG = "IOTC-standin";

	/** This camera model's own IO controls: SD card state, and the reset sent after an unbind. */
	private static final int IOTYPE_SDCARD_REQ = 0x3001;
	private static final int IOTYPE_SDCARD_RESP = 0x3002;
	private static final int IOTYPE_RESET_REQ = 0x3003;

	private static final long DELAY_CONNECTING = 30;
	private static final long DELAY_CONNECTED = 200;
	private static final long DELAY_CHANNEL = 100;
	private static final long DELAY_IOCTRL = 80;
	private static final int FRAME_RATE = 4;
	private static final long FRAME_INTERVAL = 1000 / FRAME_RATE;

	private static final int LIVE_CHANNEL = 0;
	private static final int MAX_PLAYBACK_CHANNEL = 31;
	private static final long MINUTE = 60 * 1000L;
	private static final long EVENT_PERIOD = 3 * 60 * MINUTE;
	private static final int EVENT_RECORD_SIZE = 12;

	private static final int STATE_NONE = 0;

	/** H.264, the only codec the recorder takes. */
	public int codec_ID_for_recording = 78;
	public boolean mEnableDither = true;

	private static ScheduledExecutorService sControl;
	private static ScheduledExecutorService sVideo;
	/** The simulated cameras, by upper-case UID. Guards every Device and PlaySession. */
	private static final Map<String, Device> sDevices = new HashMap<String, Device>();
	private static final Map<Camera, Boolean> sClients = new WeakHashMap<Camera, Boolean>();

	private final Object mLock = new Object();
	private final Object mRecordLock = new Object();
	private final List<IRegisterIOTCListener> mListeners = new CopyOnWriteArrayList<IRegisterIOTCListener>();
	private volatile CameraListener mCameraListener;

	// Guarded by mLock.
	private String mDevUID;
	private int mSessionState = STATE_NONE;
	private int mGeneration;
	private final Map<Integer, Boolean> mChannels = new HashMap<Integer, Boolean>();
	private final Set<Integer> mShows = new LinkedHashSet<Integer>();
	private final List<Runnable> mPendingIO = new ArrayList<Runnable>();
	private final Map<Monitor, Integer> mMonitors = new HashMap<Monitor, Integer>();
	private ScheduledFuture<?> mFrameTask;

	private final Map<Integer, Bitmap> mLatest = new ConcurrentHashMap<Integer, Bitmap>();
	private volatile Bitmap mLastFrame;
	private volatile int mLastFrameChannel = LIVE_CHANNEL;

	// Guarded by mRecordLock.
	private OutputStream mRecordOut;
	private int mRecordChannel;

	public Camera() {
		init();
		synchronized (sDevices) {
			sClients.put(this, Boolean.TRUE);
		}
	}

	/** Starts the stand-in's worker threads; calling it again does nothing. */
	public static synchronized void init() {
		if (sControl == null) {
			sControl = Executors.newSingleThreadScheduledExecutor(daemon("IOTC-session"));
			sVideo = Executors.newSingleThreadScheduledExecutor(daemon("IOTC-video"));
		}
	}

	private static ThreadFactory daemon(final String name) {
		return new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, name);
				t.setDaemon(true);
				return t;
			}
		};
	}

	private static ScheduledExecutorService control() {
		init();
		return sControl;
	}

	private static ScheduledExecutorService video() {
		init();
		return sVideo;
	}

	// ---------------------------------------------------------------- listeners

	public boolean registerIOTCListener(IRegisterIOTCListener listener) {
		if (listener == null || mListeners.contains(listener)) {
			return false;
		}
		return mListeners.add(listener);
	}

	public boolean unregisterIOTCListener(IRegisterIOTCListener listener) {
		return mListeners.remove(listener);
	}

	public void SetCameraListener(CameraListener listener) {
		mCameraListener = listener;
	}

	// ---------------------------------------------------------------- session and channels

	/** Opens the session; does nothing while a session is being opened or is open. */
	public void connect(String uid) {
		final int gen;
		synchronized (mLock) {
			if (mSessionState != STATE_NONE) {
				return;
			}
			mDevUID = uid;
			mSessionState = CONNECTION_STATE_CONNECTING;
			gen = ++mGeneration;
		}
		control().schedule(new Runnable() {
			@Override
			public void run() {
				if (isCurrent(gen)) {
					notifySession(CONNECTION_STATE_CONNECTING);
				}
			}
		}, DELAY_CONNECTING, TimeUnit.MILLISECONDS);
		control().schedule(new Runnable() {
			@Override
			public void run() {
				sessionReady(gen);
			}
		}, DELAY_CONNECTED, TimeUnit.MILLISECONDS);
	}

	private void sessionReady(int gen) {
		String uid;
		synchronized (mLock) {
			if (gen != mGeneration) {
				return;
			}
			uid = mDevUID;
		}
		boolean online = false;
		synchronized (sDevices) {
			Device dev = device(uid);
			if (dev != null && dev.online) {
				dev.sessions.add(this);
				online = true;
			}
		}
		List<Runnable> pending;
		List<Integer> channels = new ArrayList<Integer>();
		synchronized (mLock) {
			if (gen != mGeneration) {
				return;
			}
			if (!online) {
				mSessionState = STATE_NONE;
			} else {
				mSessionState = CONNECTION_STATE_CONNECTED;
				channels.addAll(mChannels.keySet());
			}
			pending = new ArrayList<Runnable>(mPendingIO);
			mPendingIO.clear();
		}
		if (!online) {
			notifySession(CONNECTION_STATE_CONNECT_FAILED);
			return;
		}
		notifySession(CONNECTION_STATE_CONNECTED);
		for (int ch : channels) {
			scheduleChannel(gen, ch);
		}
		for (Runnable r : pending) {
			control().schedule(r, DELAY_IOCTRL, TimeUnit.MILLISECONDS);
		}
	}

	/** Closes the session and every channel, show and recording of this client. No callback. */
	public void disconnect() {
		String uid;
		synchronized (mLock) {
			mGeneration++;
			mSessionState = STATE_NONE;
			mChannels.clear();
			mShows.clear();
			mPendingIO.clear();
			cancelFrameTask();
			uid = mDevUID;
		}
		stopRecording();
		synchronized (sDevices) {
			Device dev = device(uid);
			if (dev != null) {
				dev.sessions.remove(this);
				dev.endPlaybacksOf(this);
			}
		}
	}

	public boolean isSessionConnected() {
		synchronized (mLock) {
			return mSessionState == CONNECTION_STATE_CONNECTED;
		}
	}

	public boolean isChannelConnected(int avChannel) {
		synchronized (mLock) {
			return mSessionState == CONNECTION_STATE_CONNECTED && Boolean.TRUE.equals(mChannels.get(avChannel));
		}
	}

	/** Opens an AV channel; it connects once the session is up. Negative channels are ignored. */
	public void start(int avChannel, String viewAccount, String viewPassword) {
		if (avChannel < 0) {
			return;
		}
		int gen;
		synchronized (mLock) {
			if (mChannels.containsKey(avChannel)) {
				return;
			}
			mChannels.put(avChannel, Boolean.FALSE);
			if (mSessionState != CONNECTION_STATE_CONNECTED) {
				return;
			}
			gen = mGeneration;
		}
		scheduleChannel(gen, avChannel);
	}

	private void scheduleChannel(final int gen, final int avChannel) {
		control().schedule(new Runnable() {
			@Override
			public void run() {
				channelReady(gen, avChannel);
			}
		}, DELAY_CHANNEL, TimeUnit.MILLISECONDS);
	}

	private void channelReady(int gen, int avChannel) {
		String uid;
		synchronized (mLock) {
			if (gen != mGeneration || !mChannels.containsKey(avChannel)) {
				return;
			}
			uid = mDevUID;
		}
		// Channel 0 is the lens; any other channel exists only while it carries a playback of this client.
		boolean exists = avChannel == LIVE_CHANNEL;
		if (!exists) {
			synchronized (sDevices) {
				Device dev = device(uid);
				exists = dev != null && dev.playbackOn(this, avChannel) != null;
			}
		}
		if (!exists) {
			return;
		}
		synchronized (mLock) {
			if (gen != mGeneration || !mChannels.containsKey(avChannel)) {
				return;
			}
			mChannels.put(avChannel, Boolean.TRUE);
		}
		for (IRegisterIOTCListener l : mListeners) {
			try {
				l.receiveChannelInfo(this, avChannel, CONNECTION_STATE_CONNECTED);
			} catch (RuntimeException e) {
				Log.w(TAG, "receiveChannelInfo", e);
			}
		}
	}

	/** Closes an AV channel and its show. No callback. */
	public void stop(int avChannel) {
		synchronized (mLock) {
			mChannels.remove(avChannel);
			mShows.remove(avChannel);
			if (mShows.isEmpty()) {
				cancelFrameTask();
			}
		}
	}

	private boolean isCurrent(int gen) {
		synchronized (mLock) {
			return gen == mGeneration;
		}
	}

	private void notifySession(int state) {
		for (IRegisterIOTCListener l : mListeners) {
			try {
				l.receiveSessionInfo(this, state);
			} catch (RuntimeException e) {
				Log.w(TAG, "receiveSessionInfo", e);
			}
		}
	}

	/** The camera went away under an open session: DISCONNECTED; channels reconnect with the next session. */
	private void sessionLost() {
		control().execute(new Runnable() {
			@Override
			public void run() {
				synchronized (mLock) {
					if (mSessionState == STATE_NONE) {
						return;
					}
					mGeneration++;
					mSessionState = STATE_NONE;
					mPendingIO.clear();
					for (Integer ch : new ArrayList<Integer>(mChannels.keySet())) {
						mChannels.put(ch, Boolean.FALSE);
					}
				}
				notifySession(CONNECTION_STATE_DISCONNECTED);
			}
		});
	}

	// ---------------------------------------------------------------- audio (the simulated camera has no microphone or speaker)

	public void startListening(int avChannel, boolean isRecording) {
	}

	public void stopListening(int avChannel) {
	}

	public void startSpeaking(int avChannel) {
	}

	public void stopSpeaking(int avChannel) {
	}

	// ---------------------------------------------------------------- IO controls

	/**
	 * Sends an IO control to the camera. While the session is being opened it waits for it; without a
	 * session it is dropped. The answer (if the type has one) comes through receiveIOCtrlData.
	 */
	public void sendIOCtrl(final int avChannel, final int type, byte[] data) {
		final byte[] copy = data.clone();
		final int gen;
		synchronized (mLock) {
			gen = mGeneration;
			Runnable task = new Runnable() {
				@Override
				public void run() {
					handleIOCtrl(gen, avChannel, type, copy);
				}
			};
			if (mSessionState == CONNECTION_STATE_CONNECTING) {
				mPendingIO.add(task);
				return;
			}
			if (mSessionState != CONNECTION_STATE_CONNECTED) {
				return;
			}
			control().schedule(task, DELAY_IOCTRL, TimeUnit.MILLISECONDS);
		}
	}

	private void handleIOCtrl(int gen, int avChannel, int type, byte[] data) {
		String uid;
		synchronized (mLock) {
			// A reset sent on an open session has left the phone: the camera does it even when the
			// client disconnects right after (as the app does after an unbind). It has no answer to lose.
			if (type != IOTYPE_RESET_REQ && (gen != mGeneration || mSessionState != CONNECTION_STATE_CONNECTED)) {
				return;
			}
			uid = mDevUID;
		}
		int ch = Packet.byteArrayToInt_Little(data, 0);
		byte[] reply = null;
		int replyType = 0;
		synchronized (sDevices) {
			Device dev = device(uid);
			if (dev == null) {
				return;
			}
			switch (type) {
			case IOTYPE_SDCARD_REQ:
				replyType = IOTYPE_SDCARD_RESP;
				reply = new byte[4];
				reply[0] = (byte) (dev.sdCard ? 0 : 1);
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_REQ:
				replyType = AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_RESP;
				reply = listEvents(ch, dev, data);
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL:
				reply = playControl(gen, avChannel, dev, data);
				replyType = AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP;
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ:
				dev.quality = data[4];
				replyType = AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_RESP;
				reply = twoInts(ch, 0);
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ:
				replyType = AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP;
				reply = twoInts(ch, dev.quality);
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETMOTIONDETECT_REQ:
				replyType = AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETMOTIONDETECT_RESP;
				reply = twoInts(ch, dev.sensitivity);
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ:
				replyType = AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_RESP;
				reply = AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent(AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.SIZE, 1,
						dev.gmtDiff + 12, zoneName(dev.gmtDiff).getBytes());
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_TIMEZONE_REQ:
				int value = Packet.byteArrayToInt_Little(data, 8);
				dev.gmtDiff = value - 12;
				replyType = AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_TIMEZONE_RESP;
				reply = AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent(AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.SIZE, 1,
						value, zoneName(dev.gmtDiff).getBytes());
				System.arraycopy(data, 0, reply, 0, 8);
				break;
			case IOTYPE_RESET_REQ:
				// Factory settings: the camera forgets its time zone, stream quality and playbacks. No answer.
				dev.reset();
				return;
			default:
				// A type this camera does not know: no answer, as a real camera does.
				return;
			}
		}
		if (reply != null) {
			sendReply(gen, avChannel, replyType, reply);
		}
	}

	private void sendReply(int gen, int avChannel, int type, byte[] data) {
		if (!isCurrent(gen)) {
			return;
		}
		for (IRegisterIOTCListener l : mListeners) {
			try {
				l.receiveIOCtrlData(this, avChannel, type, data);
			} catch (RuntimeException e) {
				Log.w(TAG, "receiveIOCtrlData", e);
			}
		}
	}

	private static byte[] twoInts(int first, int second) {
		byte[] result = new byte[8];
		System.arraycopy(Packet.intToByteArray_Little(first), 0, result, 0, 4);
		System.arraycopy(Packet.intToByteArray_Little(second), 0, result, 4, 4);
		return result;
	}

	/**
	 * 0x318: [0] ch, [4] start STimeDay, [12] stop STimeDay, [20] event, [21] status. Answers one 0x319:
	 * [0] ch, [4] total, [8] index 0, [9] end flag 1, [10] count, [11] 0, then 12-byte records (STimeDay,
	 * event, status, type, 0), oldest first. The app asks for a day at most, a few records.
	 */
	private static byte[] listEvents(int ch, Device dev, byte[] data) {
		List<byte[]> records = new ArrayList<byte[]>();
		if (dev.sdCard) {
			long from = new AVIOCTRLDEFs.STimeDay(Arrays.copyOfRange(data, 4, 12)).getTimeInMillis();
			long to = new AVIOCTRLDEFs.STimeDay(Arrays.copyOfRange(data, 12, 20)).getTimeInMillis();
			long now = System.currentTimeMillis();
			long phase = dev.eventPhase();
			long first = floorDiv(from - phase, EVENT_PERIOD) * EVENT_PERIOD + phase;
			for (long start = first; start <= to; start += EVENT_PERIOD) {
				long end = start + MINUTE;
				if (start >= from && end <= to && end <= now) {
					records.add(eventRecord(start, AVIOCTRLDEFs.AVIOCTRL_EVENT_MOTIONDECT, 0));
					records.add(eventRecord(end, AVIOCTRLDEFs.AVIOCTRL_EVENT_MOTIONPASS, 1));
				}
			}
		}
		byte[] reply = new byte[12 + records.size() * EVENT_RECORD_SIZE];
		System.arraycopy(Packet.intToByteArray_Little(ch), 0, reply, 0, 4);
		System.arraycopy(Packet.intToByteArray_Little(records.size()), 0, reply, 4, 4);
		reply[9] = 1;
		reply[10] = (byte) records.size();
		for (int i = 0; i < records.size(); i++) {
			System.arraycopy(records.get(i), 0, reply, 12 + i * EVENT_RECORD_SIZE, EVENT_RECORD_SIZE);
		}
		return reply;
	}

	private static byte[] eventRecord(long time, int event, int type) {
		byte[] record = new byte[EVENT_RECORD_SIZE];
		System.arraycopy(AVIOCTRLDEFs.STimeDay.parseContent(time), 0, record, 0, 8);
		record[8] = (byte) event;
		record[9] = 0;
		record[10] = (byte) type;
		return record;
	}

	/**
	 * 0x31A: [0] ch, [4] command, [8] param, [12] STimeDay. Answers 0x31B [0] command, [4] result. START plays
	 * the one-minute SD file from the asked time to its end on a new playback channel (the result, 1 to 31;
	 * -1 when there is no footage: no card, or a time to come); at its end the camera sends END. STOP ends
	 * the playback; PAUSE (the app never sends it) is only echoed.
	 */
	private byte[] playControl(int gen, int avChannel, Device dev, byte[] data) {
		int command = Packet.byteArrayToInt_Little(data, 4);
		switch (command) {
		case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START: {
			int result = -1;
			if (dev.sdCard) {
				long from = new AVIOCTRLDEFs.STimeDay(Arrays.copyOfRange(data, 12, 20)).getTimeInMillis();
				long to = Math.min((floorDiv(from, MINUTE) + 1) * MINUTE, System.currentTimeMillis());
				if (to - from >= 1000) {
					dev.endPlaybacksOf(this);
					int channel = dev.freePlaybackChannel();
					if (channel > 0) {
						PlaySession session = new PlaySession(this, avChannel, channel, from, to);
						dev.playbacks.put(channel, session);
						scheduleEnd(gen, dev, session);
						result = channel;
					}
				}
			}
			return twoInts(command, result);
		}
		case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_STOP:
			dev.endPlaybacksOf(this);
			return twoInts(command, 0);
		case AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_PAUSE:
			return twoInts(command, 0);
		default:
			return null;
		}
	}

	private void scheduleEnd(final int gen, final Device dev, final PlaySession session) {
		long remaining = session.endMs - session.startMs;
		session.endTask = control().schedule(new Runnable() {
			@Override
			public void run() {
				synchronized (sDevices) {
					if (dev.playbacks.get(session.channel) != session) {
						return;
					}
					dev.playbacks.remove(session.channel);
				}
				sendReply(gen, session.requestChannel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP,
						twoInts(AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_END, 0));
			}
		}, remaining, TimeUnit.MILLISECONDS);
	}

	// ---------------------------------------------------------------- pictures

	/** Starts the pictures of a channel; they flow while the channel is connected. */
	public void startShow(int avChannel, boolean avNoClearBuf, boolean isSoftwareDecode) {
		if (avChannel < 0) {
			return;
		}
		synchronized (mLock) {
			mShows.add(avChannel);
			if (mFrameTask == null) {
				mFrameTask = video().scheduleAtFixedRate(new Runnable() {
					@Override
					public void run() {
						try {
							produceFrames();
						} catch (Throwable t) {
							Log.w(TAG, "frame", t);
						}
					}
				}, FRAME_INTERVAL, FRAME_INTERVAL, TimeUnit.MILLISECONDS);
			}
		}
	}

	public void stopShow(int avChannel) {
		synchronized (mLock) {
			mShows.remove(avChannel);
			if (mShows.isEmpty()) {
				cancelFrameTask();
			}
		}
	}

	private void cancelFrameTask() {
		if (mFrameTask != null) {
			mFrameTask.cancel(false);
			mFrameTask = null;
		}
	}

	private void produceFrames() {
		String uid;
		List<Integer> channels = new ArrayList<Integer>();
		synchronized (mLock) {
			if (mSessionState != CONNECTION_STATE_CONNECTED) {
				return;
			}
			uid = mDevUID;
			for (int ch : mShows) {
				if (Boolean.TRUE.equals(mChannels.get(ch))) {
					channels.add(ch);
				}
			}
		}
		for (int ch : channels) {
			int clients;
			int gmtDiff;
			int quality;
			long time;
			synchronized (sDevices) {
				Device dev = device(uid);
				if (dev == null) {
					return;
				}
				clients = dev.sessions.size();
				gmtDiff = dev.gmtDiff;
				quality = dev.quality;
				if (ch == LIVE_CHANNEL) {
					time = System.currentTimeMillis();
				} else {
					PlaySession session = dev.playbackOn(this, ch);
					if (session == null) {
						continue;
					}
					time = session.position();
				}
			}
			deliverFrame(ch, drawPicture(uid, gmtDiff, quality, time, ch != LIVE_CHANNEL), clients);
		}
	}

	/** The live picture of the lens right now, or null without a session. */
	private Bitmap takeLivePicture() {
		String uid;
		synchronized (mLock) {
			if (mSessionState != CONNECTION_STATE_CONNECTED) {
				return null;
			}
			uid = mDevUID;
		}
		int gmtDiff;
		int quality;
		synchronized (sDevices) {
			Device dev = device(uid);
			if (dev == null) {
				return null;
			}
			gmtDiff = dev.gmtDiff;
			quality = dev.quality;
		}
		return drawPicture(uid, gmtDiff, quality, System.currentTimeMillis(), false);
	}

	/** A plain background, the UID and the camera's clock (in the camera's time zone). HD (1, 2) is 640x360. */
	private static Bitmap drawPicture(String uid, int gmtDiff, int quality, long time, boolean playback) {
		boolean hd = quality <= 2;
		int width = hd ? 640 : 320;
		int height = hd ? 360 : 180;
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(playback ? 0xFF3A3350 : 0xFF25455C);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(height / 12f);
		canvas.drawText(uid, width * 0.05f, height * 0.15f, paint);
		if (playback) {
			canvas.drawText("PLAYBACK", width * 0.05f, height * 0.3f, paint);
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone(zoneName(gmtDiff)));
		canvas.drawText(format.format(new Date(time)), width * 0.05f, height * 0.92f, paint);
		return bmp;
	}

	private void deliverFrame(int avChannel, Bitmap bmp, int clients) {
		mLatest.put(avChannel, bmp);
		mLastFrame = bmp;
		mLastFrameChannel = avChannel;

		List<Monitor> monitors = new ArrayList<Monitor>();
		synchronized (mLock) {
			for (Map.Entry<Monitor, Integer> e : mMonitors.entrySet()) {
				if (e.getValue() == avChannel) {
					monitors.add(e.getKey());
				}
			}
		}
		for (Monitor m : monitors) {
			m.showFrame(this, avChannel, bmp);
		}
		writeRecording(avChannel, bmp);

		for (IRegisterIOTCListener l : mListeners) {
			try {
				l.receiveFrameData(this, avChannel, bmp);
				l.receiveFrameInfo(this, avChannel, 0, FRAME_RATE, clients, 0, 0);
			} catch (RuntimeException e) {
				Log.w(TAG, "receiveFrameData", e);
			}
		}
	}

	void attachMonitor(Monitor monitor, int avChannel) {
		synchronized (mLock) {
			mMonitors.put(monitor, avChannel);
		}
		Bitmap latest = mLatest.get(avChannel);
		if (latest != null) {
			monitor.showFrame(this, avChannel, latest);
		}
	}

	void detachMonitor(Monitor monitor) {
		synchronized (mLock) {
			mMonitors.remove(monitor);
		}
	}

	/** Writes the latest picture (or, when none was shown, a fresh one of the lens) as JPEG, then OnSnapshotComplete. */
	public void setSnapshot(Context context, final String path) {
		video().execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bmp = mLastFrame;
				if (bmp == null) {
					bmp = takeLivePicture();
				}
				if (bmp == null || path == null || path.length() == 0) {
					return;
				}
				File file = new File(path);
				File parent = file.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				OutputStream out = null;
				boolean written = false;
				try {
					out = new BufferedOutputStream(new FileOutputStream(file));
					written = bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
				} catch (IOException e) {
					Log.w(TAG, "snapshot " + path, e);
				} finally {
					closeQuietly(out);
				}
				CameraListener listener = mCameraListener;
				if (written && listener != null) {
					listener.OnSnapshotComplete();
				}
			}
		});
	}

	/**
	 * Records the pictures of the channel being shown (the lens when none is) into the file, one JPEG after
	 * the other, until stopRecording.
	 */
	public void startRecording(String path) {
		int channel;
		synchronized (mLock) {
			channel = mShows.contains(mLastFrameChannel) || mShows.isEmpty() ? mLastFrameChannel : mShows.iterator().next();
		}
		synchronized (mRecordLock) {
			closeRecording();
			try {
				File file = new File(path);
				File parent = file.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				mRecordOut = new BufferedOutputStream(new FileOutputStream(file));
				mRecordChannel = channel;
			} catch (IOException e) {
				Log.w(TAG, "record " + path, e);
				return;
			}
		}
		final int recorded = channel;
		final Bitmap latest = mLatest.get(channel);
		if (latest != null) {
			video().execute(new Runnable() {
				@Override
				public void run() {
					writeRecording(recorded, latest);
				}
			});
		}
	}

	public void stopRecording() {
		synchronized (mRecordLock) {
			closeRecording();
		}
	}

	private void writeRecording(int avChannel, Bitmap bmp) {
		synchronized (mRecordLock) {
			if (mRecordOut == null || avChannel != mRecordChannel) {
				return;
			}
			try {
				bmp.compress(Bitmap.CompressFormat.JPEG, 80, mRecordOut);
				mRecordOut.flush();
			} catch (IOException e) {
				Log.w(TAG, "record", e);
				closeRecording();
			}
		}
	}

	private void closeRecording() {
		closeQuietly(mRecordOut);
		mRecordOut = null;
	}

	private static void closeQuietly(OutputStream out) {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				Log.w(TAG, "close", e);
			}
		}
	}

	// ---------------------------------------------------------------- the simulated cameras

	/** Null for a blank UID: no camera answers it. Call with sDevices held. */
	private static Device device(String uid) {
		if (uid == null || uid.trim().length() == 0) {
			return null;
		}
		String key = uid.trim().toUpperCase(Locale.US);
		Device dev = sDevices.get(key);
		if (dev == null) {
			dev = new Device(key);
			sDevices.put(key, dev);
		}
		return dev;
	}

	/** Rounds towards minus infinity (java.lang.Math has it only from Android 7). */
	private static long floorDiv(long x, long y) {
		long q = x / y;
		return (x % y != 0 && ((x < 0) != (y < 0))) ? q - 1 : q;
	}

	private static String zoneName(int gmtDiff) {
		int hours = gmtDiff;
		while (hours > 14) {
			hours -= 24;
		}
		while (hours < -12) {
			hours += 24;
		}
		return String.format(Locale.US, "GMT%s%02d:00", hours < 0 ? "-" : "+", Math.abs(hours));
	}

	/** Operator side, for runs and tests (the app never calls it): switches a camera on or off. */
	public static void simulationSetOnline(String uid, boolean online) {
		List<Camera> lost = new ArrayList<Camera>();
		synchronized (sDevices) {
			Device dev = device(uid);
			if (dev == null) {
				return;
			}
			dev.online = online;
			if (!online) {
				lost.addAll(dev.sessions);
				dev.sessions.clear();
				dev.endAllPlaybacks();
			}
		}
		for (Camera c : lost) {
			c.sessionLost();
		}
	}

	/** Operator side, for runs and tests (the app never calls it): inserts or takes out the SD card. */
	public static void simulationSetSdCard(String uid, boolean inserted) {
		synchronized (sDevices) {
			Device dev = device(uid);
			if (dev != null) {
				dev.sdCard = inserted;
				if (!inserted) {
					dev.endAllPlaybacks();
				}
			}
		}
	}

	/** Operator side, for runs and tests (the app never calls it): closes every client and forgets every camera. */
	public static void simulationReset() {
		List<Camera> clients;
		synchronized (sDevices) {
			clients = new ArrayList<Camera>(sClients.keySet());
		}
		for (Camera c : clients) {
			c.disconnect();
		}
		synchronized (sDevices) {
			for (Device dev : sDevices.values()) {
				dev.endAllPlaybacks();
			}
			sDevices.clear();
		}
	}

	private static class Device {
		final String uid;
		boolean online = true;
		boolean sdCard = true;
		/** Hours from UTC. */
		int gmtDiff;
		int quality;
		int sensitivity;
		final Map<Integer, PlaySession> playbacks = new HashMap<Integer, PlaySession>();
		final Set<Camera> sessions = new HashSet<Camera>();

		Device(String uid) {
			this.uid = uid;
			reset();
		}

		/** Factory settings: the phone's zone (the one it was paired with), HD, medium motion sensitivity. */
		void reset() {
			gmtDiff = Math.round(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000f);
			quality = 1;
			sensitivity = 50;
			endAllPlaybacks();
		}

		/** The motion events of this camera fall on this minute of each three-hour block. */
		long eventPhase() {
			return (int) (uid.hashCode() - floorDiv(uid.hashCode(), 180) * 180) * MINUTE;
		}

		int freePlaybackChannel() {
			for (int ch = 1; ch <= MAX_PLAYBACK_CHANNEL; ch++) {
				if (!playbacks.containsKey(ch)) {
					return ch;
				}
			}
			return -1;
		}

		PlaySession playbackOn(Camera owner, int channel) {
			PlaySession s = playbacks.get(channel);
			return s != null && s.owner == owner ? s : null;
		}

		void endPlaybacksOf(Camera owner) {
			for (Iterator<PlaySession> it = playbacks.values().iterator(); it.hasNext();) {
				PlaySession s = it.next();
				if (s.owner == owner) {
					s.cancel();
					it.remove();
				}
			}
		}

		void endAllPlaybacks() {
			for (PlaySession s : playbacks.values()) {
				s.cancel();
			}
			playbacks.clear();
		}
	}

	/** One playback of an SD file: recording time from startMs to endMs, advancing in real time. */
	private static class PlaySession {
		final Camera owner;
		final int requestChannel;
		final int channel;
		final long startMs;
		final long endMs;
		final long begunAt = System.currentTimeMillis();
		ScheduledFuture<?> endTask;

		PlaySession(Camera owner, int requestChannel, int channel, long startMs, long endMs) {
			this.owner = owner;
			this.requestChannel = requestChannel;
			this.channel = channel;
			this.startMs = startMs;
			this.endMs = endMs;
		}

		long position() {
			return Math.min(endMs, startMs + System.currentTimeMillis() - begunAt);
		}

		void cancel() {
			if (endTask != null) {
				endTask.cancel(false);
			}
		}
	}
}
