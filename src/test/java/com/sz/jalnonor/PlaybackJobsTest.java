package com.sz.jalnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralletix.ipcam.activity.CamList;
import com.ralletix.ipcam.activity.NewPlayback_Acty;
import com.ralletix.ipcam.activity.Playback;
import com.ralletix.ipcam.globle.ConstantGloble;
import com.ralletix.ipcam.playback.New_Playback;
import com.ralletix.ipcam.utils.Utils;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * SD-card playback from the admin album button of a connected camera row; the
 * firmware's third part picks the screen (below 0.38 Playback, from 0.38 New_Playback).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybackJobsTest {
	private static final String PWD = "secret12";
	private static final long HOUR = 3600 * 1000L;

	private final String uid = "T" + System.nanoTime();
	private final Probe probe = new Probe();
	private CamList camList;

	@After
	public void tearDown() {
		Host.reset();
		Camera.simulationReset();
	}

	@Test
	public void oldFirmwarePlaysTheSdCardFromThePickedMinute() throws Exception {
		loggedInWithCamera("0.37");
		tapAlbum();
		final Playback pb = waitFor(Playback.class);
		// The wheel gets the last 24 h of events (a one-minute motion event every 3 h) and plays the first.
		assertTrue(Host.until(10000, () -> playbackStart() > 0 && probe.started > 0 && showsPlayback(pb)));
		final long first = playbackStart();
		assertTrue(first > System.currentTimeMillis() - 24 * HOUR);

		// A pick 1.5 h on lies between two events (start/end pairs make the ranges): it plays the next event.
		final int started = probe.started;
		drag(pb.findViewById(R.id.swv_playback_time), 9);
		assertTrue(inRealTime(10000, () -> playbackStart() == first + 3 * HOUR && probe.started > started && showsPlayback(pb)));

		click(pb, R.id.button_snapshot);
		click(pb, R.id.button_video);
		assertEquals("Recording started", ShadowToast.getTextOfLatestToast());
		Host.settle(2000);
		click(pb, R.id.button_video);
		assertEquals("Video saved", ShadowToast.getTextOfLatestToast());
		assertTrue(Host.until(5000, () -> savedFiles().equals("jpg mp4")));
		recordPastTheLimit(pb);

		listenThenHdThenFluent(pb);
	}

	@Test
	public void leavingRightAfterAPickStartsNoPlayback() throws Exception {
		loggedInWithCamera("0.37");
		tapAlbum();
		final Playback pb = waitFor(Playback.class);
		assertTrue(Host.until(10000, () -> probe.started > 0 && showsPlayback(pb)));
		drag(pb.findViewById(R.id.swv_playback_time), 9);
		int started = probe.started;
		Host.back();
		assertTrue(Host.current() instanceof CamList);
		Host.settle(3000);
		assertEquals(started, probe.started);
	}

	@Test
	public void anEventAtAnEarlierMinuteOfItsStepPlaysFromItsStart() throws Exception {
		loggedInWithCamera("0.37");
		Camera.simulationSetSdCard(uid, false); // the camera itself lists nothing
		tapAlbum();
		final Playback pb = waitFor(Playback.class);
		assertTrue(Host.until(5000, () -> "The camera has no SD card. Insert one and try again."
				.equals(ShadowToast.getTextOfLatestToast())));
		// The camera lists two one-minute events, at 10:07 and 11:03; a pick 30 minutes on plays the second.
		final long a = at(-1, 10, 7), b = at(-1, 11, 3);
		pb.receiveIOCtrlData(CamList.mCameraList.get(0), 0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_RESP,
				eventList(a, a + 60000, b, b + 60000));
		assertTrue(Host.until(5000, () -> playbackStart() == a));
		drag(pb.findViewById(R.id.swv_playback_time), 3);
		assertTrue(Host.until(5000, () -> playbackStart() == b));
	}

	@Test
	public void withoutItsCameraRecordSaysNotConnected() {
		Activity pb = Host.launch(new Intent(RuntimeEnvironment.getApplication(), Playback.class).putExtra("dev_uid", uid));
		Host.settle(300);
		click(pb, R.id.button_video);
		assertEquals("The camera is not connected. Please try again later.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noSdCardOrNoEventsGiveTheirToasts() {
		loggedInWithCamera("0.37");
		Camera.simulationSetSdCard(uid, false);
		tapAlbum();
		waitFor(Playback.class);
		assertTrue(Host.until(5000, () -> "The camera has no SD card. Insert one and try again."
				.equals(ShadowToast.getTextOfLatestToast())));
		Host.back();

		// The card answers the check (0x3001) but is taken out before the events are listed.
		Camera.simulationSetSdCard(uid, true);
		probe.onSdCardAnswer = () -> Camera.simulationSetSdCard(uid, false);
		assertTrue(Host.until(10000, () -> CamList.mCameraList.get(0).isChannelConnected(0)));
		Host.settle(500); // the list hears of the connection
		tapAlbum();
		waitFor(Playback.class);
		assertTrue(Host.until(5000, () -> "No recordings found".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void newFirmwareListsRecordingsByDayAndHourAndPlaysOne() throws Exception {
		long y1005 = at(-1, 10, 5), y1025 = at(-1, 10, 25), y1440 = at(-1, 14, 40), d0815 = at(-3, 8, 15);
		loggedInWithCamera("0.38");
		for (long t : new long[] {y1005, y1440, d0815, y1025, at(-1, 10, 45), at(-1, 8, 20)}) {
			CloudServer.stub("recording", CloudServer.body("p2p_uid", uid, "start_time", t / 1000, "event_type", t == y1440 ? 1 : 0));
		}
		tapAlbum();
		final New_Playback np = waitFor(New_Playback.class);
		final LinearLayout days = np.findViewById(R.id.npb_ll_days);
		assertTrue(Host.until(10000, () -> days.getChildCount() == 2));
		// Yesterday and three days ago; yesterday, the newest, is chosen.
		assertEquals(new SimpleDateFormat("EEEE, d MMMM yyyy").format(new Date(y1005)),
				((TextView) np.findViewById(R.id.npb_tv_day)).getText().toString());
		assertEquals("14:00 [14:40] | 10:00 [10:05, 10:25, 10:45] | 8:00 [8:20]", hours(np));
		// Scrolling hands the 10:00 row's view to the 8:00 row: it shows that hour's one recording only.
		ListView records = np.findViewById(R.id.npb_lv_records);
		View reused = records.getAdapter().getView(2, records.getChildAt(1), records);
		assertEquals(View.GONE, reused.findViewById(R.id.relativeLayout3).getVisibility());
		click(days.getChildAt(1));
		assertEquals("8:00 [8:15]", hours(np));

		((ListView) np.findViewById(R.id.npb_lv_records)).getChildAt(0).findViewById(R.id.relativeLayout1).performClick();
		final NewPlayback_Acty play = waitFor(NewPlayback_Acty.class);
		assertEquals(d0815 / 1000, play.getIntent().getLongExtra("startTime", 0));
		assertTrue(Host.until(10000, () -> playbackStart() == d0815 && probe.started > 0 && showsPlayback(play)));
		// An event list from the camera (this screen asks for none) leaves the playback as it is.
		play.receiveIOCtrlData(CamList.mCameraList.get(0), 0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_RESP,
				eventList(d0815, d0815 + 60000));
		Host.settle(300);
		assertTrue(showsPlayback(play));
		recordPastTheLimit(play);
		listenThenHdThenFluent(play);
	}

	/** Listen and HD answer a tap (each has its listener); the camera then streams the fluent (320 wide) pictures. */
	private void listenThenHdThenFluent(Activity screen) throws Exception {
		ImageButton listen = screen.findViewById(R.id.button_listen);
		listen.performClick();
		assertEquals(listen.getResources().getDrawable(R.drawable.listen_on).getConstantState(),
				listen.getDrawable().getConstantState());
		Button hd = screen.findViewById(R.id.button_hd);
		hd.performClick();
		assertEquals("HD", hd.getText().toString());
		hd.performClick();
		assertEquals("Smooth", hd.getText().toString());
		assertTrue(inRealTime(5000, () -> probe.playbackWidth == 320));
	}

	/** A recording left running past the longest one allowed stops as the stop button stops it. */
	private static void recordPastTheLimit(Activity screen) throws Exception {
		click(screen, R.id.button_video);
		assertEquals("Recording started", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ConstantGloble.MAX_VIDEO_TIME + 2000L));
		assertEquals("Video saved", ShadowToast.getTextOfLatestToast());
		assertEquals("Record", ((Button) screen.findViewById(R.id.button_video)).getText().toString());
		assertNull(recordingOf(CamList.mCameraList.get(0)));
	}

	// ---------------------------------------------------------------- helpers

	/** The camera's 0x319 answer listing these times (one record each, oldest first), as its last part. */
	private static byte[] eventList(long... times) {
		byte[] reply = new byte[12 + 12 * times.length];
		reply[9] = 1;
		reply[10] = (byte) times.length;
		for (int i = 0; i < times.length; i++) {
			System.arraycopy(AVIOCTRLDEFs.STimeDay.parseContent(times[i]), 0, reply, 12 + 12 * i, 8);
			reply[12 + 12 * i + 8] = (byte) (i % 2 == 0 ? AVIOCTRLDEFs.AVIOCTRL_EVENT_MOTIONDECT : AVIOCTRLDEFs.AVIOCTRL_EVENT_MOTIONPASS);
			reply[12 + 12 * i + 10] = (byte) (i % 2);
		}
		return reply;
	}

	/** The file the camera is recording into, or null when it records nothing. */
	private static Object recordingOf(Camera camera) {
		return ReflectionHelpers.getField(camera, "mRecordOut");
	}

	/** A new user whose camera (firmware 1|1|fw) is bound; the devices tab once its row is online. */
	private void loggedInWithCamera(String fw) {
		String email = Accounts.newEmail();
		Accounts.create(email, PWD);
		CloudServer.stub("bind", CloudServer.body("user", email, "p2p_uid", uid, "version", "1|1|" + fw));
		Accounts.logIn(email, PWD);
		camList = (CamList) Host.current();
		assertTrue(Host.until(20000, () -> row() != null
				&& "Online".equals(((TextView) row().findViewById(R.id.tv_connect_status)).getText().toString())));
		CamList.mCameraList.get(0).registerIOTCListener(probe);
	}

	private View row() {
		return Utils.getItemView((ListView) camList.findViewById(R.id.mListView), 0);
	}

	private void tapAlbum() {
		row().findViewById(R.id.more_up_btn).performClick();
		row().findViewById(R.id.btn_more_photo).performClick();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T waitFor(final Class<T> cls) {
		assertTrue(Host.until(10000, () -> cls.isInstance(Host.top())));
		return (T) Host.top();
	}

	private static void click(Activity screen, int id) {
		click(screen.findViewById(id));
	}

	private static void click(View v) {
		v.performClick();
		Host.settle(300);
	}

	/** That day (0 today, -1 yesterday ...) at hh:mm on the phone's clock, in ms. */
	private static long at(int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, day);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** The hour rows as a person reads them: the hour, then the times in the slots that show. */
	private static String hours(Activity screen) {
		StringBuilder sb = new StringBuilder();
		ListView list = screen.findViewById(R.id.npb_lv_records);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			sb.append(i > 0 ? " | " : "").append(((TextView) row.findViewById(R.id.image_menu)).getText()).append(" [");
			for (int s = 1, n = 0; s <= 20; s++) {
				View slot = row.findViewById(screen.getResources().getIdentifier("relativeLayout" + s, "id", screen.getPackageName()));
				if (slot.getVisibility() == View.VISIBLE) {
					TextView text = slot.findViewById(screen.getResources().getIdentifier("text" + s, "id", screen.getPackageName()));
					sb.append(n++ > 0 ? ", " : "").append(text.getText());
				}
			}
			sb.append("]");
		}
		return sb.toString();
	}

	/** Extensions of the non-empty files saved under this camera's folder, sorted. */
	private String savedFiles() {
		List<String> found = new ArrayList<String>();
		File dir = new File(ConstantGloble.IMAGE_PATH, uid);
		for (File day : dir.listFiles() == null ? new File[0] : dir.listFiles()) {
			for (File f : day.listFiles()) {
				if (f.length() > 0) found.add(f.getName().substring(f.getName().lastIndexOf('.') + 1));
			}
		}
		java.util.Collections.sort(found);
		return String.join(" ", found);
	}

	/** The middle of the screen's Monitor has the colour of the camera's playback pictures. */
	private static boolean showsPlayback(Activity screen) {
		View monitor = screen.findViewById(R.id.playback_monitor);
		if (monitor.getWidth() == 0) return false;
		Bitmap b = Bitmap.createBitmap(monitor.getWidth(), monitor.getHeight(), Bitmap.Config.ARGB_8888);
		monitor.draw(new Canvas(b));
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) == 0xFF3A3350;
	}

	/** Start (ms) of the playback the screen on top asked the camera for (its mEvtTime2), or -1. */
	private static long playbackStart() throws Exception {
		AVIOCTRLDEFs.STimeDay asked = ReflectionHelpers.getField(Host.top(), "mEvtTime2");
		return asked == null ? -1 : asked.getTimeInMillis();
	}

	/**
	 * Runs the main looper with its clock in step with the real one: the camera answers in real
	 * time, and Playback counts on the answer to its stop (0x31A) coming before its next start, 500 ms on.
	 */
	private static boolean inRealTime(long ms, Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) return true;
			Thread.sleep(20);
		}
		return false;
	}

	/** A finger drags the timeline wheel to the left by whole steps of 10 minutes, slowly (no fling). */
	private static void drag(View wheel, int steps) {
		float px = steps * 10 * wheel.getResources().getDisplayMetrics().density;
		float x = wheel.getWidth() - 5;
		long t = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < 3; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 1000, actions[i], i == 0 ? x : x - px, wheel.getHeight() / 2f, 0);
			wheel.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/**
	 * A second listener on the camera: the width of its playback pictures, how many playback starts
	 * it has answered; a hook on the SD card answer.
	 */
	private static class Probe implements IRegisterIOTCListener {
		volatile int playbackWidth;
		volatile int started;
		volatile Runnable onSdCardAnswer;

		public void receiveFrameData(Camera c, int ch, Bitmap bmp) {
			if (ch > 0 && bmp != null) playbackWidth = bmp.getWidth();
		}

		public void receiveIOCtrlData(Camera c, int ch, int type, byte[] data) {
			Runnable r = onSdCardAnswer;
			if (type == 0x3002 && r != null) r.run();
			if (type == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP
					&& Packet.byteArrayToInt_Little(data, 0) == AVIOCTRLDEFs.AVIOCTRL_RECORD_PLAY_START
					&& Packet.byteArrayToInt_Little(data, 4) > 0) started++;
		}

		public void receiveFrameDataForMediaCodec(Camera c, int ch, byte[] b, int l, int n, byte[] i, boolean f, int id) {
		}

		public void receiveFrameInfo(Camera c, int ch, long bps, int fps, int on, int fc, int ic) {
		}

		public void receiveSessionInfo(Camera c, int code) {
		}

		public void receiveChannelInfo(Camera c, int ch, int code) {
		}
	}
}
