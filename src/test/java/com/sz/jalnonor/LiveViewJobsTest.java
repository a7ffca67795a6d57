/*
 * End-to-end tests of the live-view screen (picture, snapshot, recording, thumbnail, leaving) and
 * the camera settings reached from it (time-zone wheel, firmware update), each run against a
 * freshly created account whose camera is bound through CloudServer. Every test drives the app
 * only through Host: a click, then Host.until or settle to run the paused main looper until a
 * screen or text appears. Private screen fields are read by reflection, and saved photos and
 * videos are found as database rows filtered by user id and file type. tearDown restores the
 * default time zone, closes every screen and resets the camera simulation, so no test sees
 * another's state.
 */
package com.sz.jalnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralletix.ipcam.BaseApplication;
import com.ralletix.ipcam.activity.Activity_Updating;
import com.ralletix.ipcam.activity.Acty_TimeZone;
import com.ralletix.ipcam.activity.CamFiles;
import com.ralletix.ipcam.activity.CamList;
import com.ralletix.ipcam.bean.FileData;
import com.ralletix.ipcam.globle.ConstantGloble;
import com.lidroid.xutils.db.sqlite.Selector;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.Monitor;
import com.tutk.P2PCam264.EditDeviceActivity;
import com.tutk.P2PCam264.LiveViewActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** Live view (snapshot, record, leaving) and camera settings (time zone, firmware). */
@RunWith(RobolectricTestRunner.class)
public class LiveViewJobsTest {
	private static final String PWD = "secret1";
	/**
	 * Captured when the class loads, so tearDown can undo the TimeZone.setDefault in
	 * phoneZoneIsSentToTheCamera.
	 */
	private static final TimeZone ZONE = TimeZone.getDefault();

	@After
	public void tearDown() {
		TimeZone.setDefault(ZONE);
		// Screens are closed and their pending Volley requests cancelled before the camera
		// simulation is reset.
		Host.reset();
		Camera.simulationReset();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void liveViewSnapshotRecordAndLeave() throws Exception {
		// A nanoTime-based id gives each test its own camera, so rows, thumbnails and files from
		// one test never match another's.
		String p2p = "T" + System.nanoTime();
		Activity list = ownCameraInList(p2p, "Porch");
		awaitConnected(list);
		list.findViewById(R.id.item_monitor).performClick();
		LiveViewActivity live = (LiveViewActivity) await(LiveViewActivity.class);
		assertEquals("Porch", text(live, R.id.live_tv_title));
		final Monitor monitor = (Monitor) live.findViewById(R.id.live_monitor);
		// drawsPicture returns false until the Monitor is laid out and its middle pixel is no
		// longer opaque black.
		assertTrue("the live picture shows", Host.until(10000, () -> drawsPicture(monitor)));
		Host.snapshot("target/liveview.png");

		live.findViewById(R.id.live_btn_snapshot).performClick();
		// File type 3 holds snapshots; the row is written off the main thread, so the test waits
		// for it instead of reading at once.
		assertTrue(Host.until(10000, () -> rows(3).size() == 1));
		assertEquals(live.getString(R.string.liveview_snapshot_saved), ShadowToast.getTextOfLatestToast());
		File photo = new File(rows(3).get(0).getPath());
		assertTrue(photo.getPath().startsWith(ConstantGloble.IMAGE_PATH) && photo.getName().endsWith(".jpg"));
		assertTrue(photo.length() > 0);
		FileData row = rows(3).get(0);
		assertEquals("Porch", row.getAdmin());
		// The row's did field holds the device's NickName, and its admin field holds the camera
		// name shown in the title.
		assertEquals(CamList.mDeviceList.get(0).NickName, row.getDid());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), row.getTime_day());

		TextView record = (TextView) live.findViewById(R.id.live_btn_record);
		record.performClick();
		assertEquals(live.getString(R.string.stop), record.getText().toString());
		// Real time, not virtual, so the recorder gets frames from the camera thread and the .mp4
		// is non-empty.
		Thread.sleep(1000);
		record.performClick();
		assertEquals(live.getString(R.string.video), record.getText().toString());
		// File type 2 holds videos; unlike the snapshot, the row is already there when the stop
		// click returns.
		assertEquals(1, rows(2).size());
		File video = new File(rows(2).get(0).getPath());
		assertTrue(video.getPath().startsWith(ConstantGloble.IMAGE_PATH) && video.getName().endsWith(".mp4"));
		assertTrue(video.length() > 0);

		live.findViewById(R.id.live_btn_back).performClick();
		assertTrue(Host.until(5000, () -> Host.current() instanceof CamList));
		// Leaving live view writes a still under CamList.getFileName(p2p); the list row then shows
		// it as a visible thumbnail.
		assertTrue(new File(CamList.getFileName(p2p)).length() > 0);
		ImageView thumb = (ImageView) Host.current().findViewById(R.id.iv_image_time);
		assertEquals(View.VISIBLE, thumb.getVisibility());
		assertTrue(thumb.getDrawable() != null);
		thumb.performClick();
		await(LiveViewActivity.class);
		Host.back();

		// rb_files is on the group on top, so Host.top is used; the files tab then becomes
		// Host.current.
		Host.top().findViewById(R.id.rb_files).performClick();
		Host.settle(1000);
		assertTrue(Host.current() instanceof CamFiles);
		ExpandableListView files = (ExpandableListView) Host.current().findViewById(R.id.mListView);
		// Group 0 is today, holding the snapshot and the video saved above.
		assertEquals(2, files.getExpandableListAdapter().getChildrenCount(0));
	}

	@Test
	public void unconnectedRowOnlyToasts() {
		String p2p = "T" + System.nanoTime();
		// Set before logging in, so the camera never reaches the connected state.
		Camera.simulationSetOnline(p2p, false);
		Activity list = ownCameraInList(p2p, "Attic");
		final TextView status = (TextView) list.findViewById(R.id.tv_connect_status);
		assertTrue(Host.until(10000, () -> list.getString(R.string.offine).equals(status.getText().toString())));
		list.findViewById(R.id.item_monitor).performClick();
		Host.settle(500);
		assertEquals(list.getString(R.string.equipment_is_not_connected_), ShadowToast.getTextOfLatestToast());
		// The click on an unconnected row only toasts; no screen is pushed.
		assertTrue(Host.current() instanceof CamList);
	}

	@Test
	public void adminSetsTimeZoneAndUpdatesFirmware() throws Exception {
		String p2p = "T" + System.nanoTime();
		Activity list = ownCameraInList(p2p, "Hall");
		EditDeviceActivity edit = openSettings(list);

		edit.findViewById(R.id.edit_btn_time_zone).performClick();
		Acty_TimeZone zone = (Acty_TimeZone) await(Acty_TimeZone.class);
		assertEquals(zone.getString(R.string.lay_timezone_title), text(zone, R.id.tv_title_center));
		Host.settle(1000);
		int before = Integer.parseInt(nowTimeHourOf(zone));
		View wheel = zone.findViewById(R.id.wheel_hour);
		// Taps a third of the wheel's height below the middle for hours before noon, above it
		// otherwise; with height 300 and hour 5, y = 150 + 100 = 250, with hour 18, y = 50.
		tap(wheel, wheel.getHeight() / 2f + (before < 12 ? 1 : -1) * wheel.getHeight() / 3f);
		int picked = Integer.parseInt(nowTimeHourOf(zone));
		assertNotEquals("an hour picked on the wheel", before, picked);
		zone.findViewById(R.id.btn_complete).performClick();
		// Host.top is compared by identity: the time-zone screen has finished and the settings
		// screen is back on top.
		assertTrue("closes when the camera echoes the zone", Host.until(5000, () -> Host.top() == edit));
		edit.findViewById(R.id.edit_btn_time_zone).performClick();
		zone = (Acty_TimeZone) await(Acty_TimeZone.class);
		Host.settle(1000);
		// Reopening reads the hour from the camera again, so the picked hour must have reached it.
		assertEquals("the camera keeps the picked hour", picked, Integer.parseInt(nowTimeHourOf(zone)));
		Host.back();

		// A pending firmware answer that clears after two polls, with version 1|1|0.40; the last
		// check expects the list's version to become 0.40.
		CloudServer.stub("firmware", CloudServer.body("p2p_uid", p2p, "pending", 1, "clear_after_polls", 2,
				"version", "1|1|0.40"));
		edit.findViewById(R.id.edit_btn_firmware).performClick();
		Activity_Updating updating = (Activity_Updating) await(Activity_Updating.class);
		assertTrue(Host.until(30000, () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing()));
		// The countdown must show nine minutes and some seconds.
		assertTrue("counts down", text(updating, R.id.text_time).startsWith("00:09:"));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertTrue("2002 passes back to the list", Host.until(10000, () -> Host.current() instanceof CamList));
		assertTrue("the list reloads", Host.until(10000,
				() -> CamList.mDeviceList.size() == 1 && CamList.mDeviceList.get(0).version == 0.40f));
	}

	@Test
	public void firmwareCurrentOrRefusedOnlyToasts() throws Exception {
		Activity list = ownCameraInList("T" + System.nanoTime(), "Shed");
		EditDeviceActivity edit = openSettings(list);
		edit.findViewById(R.id.edit_btn_firmware).performClick();
		Host.settle(2000);
		assertEquals(edit.getString(R.string.editdev_firmware_current), ShadowToast.getTextOfLatestToast());
		assertTrue(Host.top() == edit);

		// Logging out from the API side invalidates the app's token, so the next firmware check
		// fails with the expired-login toast.
		api("/v1/user/logout", CloudServer.body("uid", BaseApplication.getInstance().getUid(),
				"token", BaseApplication.getInstance().getToken()));
		edit.findViewById(R.id.edit_btn_firmware).performClick();
		Host.settle(2000);
		assertEquals("Your login has expired, please log in again", ShadowToast.getTextOfLatestToast());
		assertTrue(Host.top() == edit);
	}

	@Test
	public void phoneZoneIsSentToTheCamera() throws Exception {
		Activity list = ownCameraInList("T" + System.nanoTime(), "Yard");
		EditDeviceActivity edit = openSettings(list);
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
		edit.findViewById(R.id.edit_btn_time_zone).performClick();
		Acty_TimeZone zone = (Acty_TimeZone) await(Acty_TimeZone.class);
		Host.settle(1000);
		zone.findViewById(R.id.btn_return).performClick();
		assertTrue("closes when the camera echoes the zone", Host.until(5000, () -> Host.top() == edit));
		edit.findViewById(R.id.edit_btn_time_zone).performClick();
		zone = (Acty_TimeZone) await(Acty_TimeZone.class);
		Host.settle(1000);
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY);
		// The hour shown is UTC plus five, wrapped past midnight; with UTC 21 it is (21 + 5) % 24
		// = 2.
		assertEquals((utcHour + 5) % 24, Integer.parseInt(nowTimeHourOf(zone)));
	}

	@Test
	public void liveViewConnectsItsOwnCameraWhenTheListHasNone() throws Exception {
		String p2p = "T" + System.nanoTime();
		// Launched directly with the extras a list row would pass, so no list camera exists and
		// the screen opens its own connection.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(),
				LiveViewActivity.class).putExtra("dev_uid", p2p).putExtra("dev_nickname", "7")
				.putExtra("view_acc", "admin").putExtra("view_pwd", "888888").putExtra("camera_channel", "0")
				.putExtra("name", "Garage");
		Activity live = Host.launch(intent);
		assertTrue(Host.until(5000, () -> live.getString(R.string.liveview_connected).equals(text(live, R.id.live_tv_status))));
		Thread.sleep(1000);
		live.findViewById(R.id.live_btn_back).performClick();
		// The back button finishes with RESULT_OK, read from the shadow as no starter is waiting
		// for it.
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(live).getResultCode());
		assertTrue(new File(CamList.getFileName(p2p)).length() > 0);
	}

	@Test
	public void sharedUserSeesNoSettingsButton() throws Exception {
		String p2p = "T" + System.nanoTime();
		String owner = Accounts.newEmail();
		String member = Accounts.newEmail();
		Accounts.create(owner, PWD);
		Accounts.create(member, PWD);
		// The owner binds the camera, and the did from the bind answer becomes the familyUid of
		// the invite sent with the owner's API login.
		JSONObject bound = CloudServer.stub("bind", CloudServer.body("user", owner, "p2p_uid", p2p, "name", "Gate"));
		JSONObject login = api("/user/login", CloudServer.body("username", owner, "password", PWD)).getJSONObject("_data");
		api("/family/invite_join", CloudServer.body("uid", login.getInt("uid"), "token",
				login.getJSONObject("global_sesison").getString("token"), "phone", member, "familyUid", bound.getInt("did")));
		Activity list = Accounts.logIn(member, PWD);
		awaitConnected(list);
		list.findViewById(R.id.item_monitor).performClick();
		LiveViewActivity live = (LiveViewActivity) await(LiveViewActivity.class);
		assertEquals("Gate", text(live, R.id.live_tv_title));
		assertEquals(View.GONE, live.findViewById(R.id.live_btn_settings).getVisibility());
	}

	// ---------------------------------------------------------------- helpers

	private static Activity ownCameraInList(String p2p, String name) {
		String email = Accounts.newEmail();
		Accounts.create(email, PWD);
		CloudServer.stub("bind", CloudServer.body("user", email, "p2p_uid", p2p, "name", name));
		Activity list = Accounts.logIn(email, PWD);
		// The boolean is ignored; callers that need the row connected wait again in
		// awaitConnected.
		Host.until(10000, () -> list.findViewById(R.id.item_monitor) != null);
		return list;
	}

	private static void awaitConnected(Activity list) {
		Host.until(10000, () -> list.findViewById(R.id.item_monitor) != null);
		final TextView status = (TextView) list.findViewById(R.id.tv_connect_status);
		// Matches the status text against the connected string, not the offline one used in
		// unconnectedRowOnlyToasts.
		assertTrue("row connected", Host.until(10000,
				() -> list.getString(R.string.connstus_connected).equals(status.getText().toString())));
	}

	private static EditDeviceActivity openSettings(Activity list) {
		awaitConnected(list);
		list.findViewById(R.id.item_monitor).performClick();
		LiveViewActivity live = (LiveViewActivity) await(LiveViewActivity.class);
		View settings = live.findViewById(R.id.live_btn_settings);
		assertEquals(View.VISIBLE, settings.getVisibility());
		settings.performClick();
		return (EditDeviceActivity) await(EditDeviceActivity.class);
	}

	private static Activity await(Class<? extends Activity> cls) {
		// The assertion fails within 10 virtual seconds if a different screen stays on top, so the
		// cast by the caller is only reached for a matching class.
		assertTrue(cls.getSimpleName() + " opens", Host.until(10000, () -> cls.isInstance(Host.top())));
		return Host.top();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static List<FileData> rows(int type) throws Exception {
		List<FileData> all = BaseApplication.getDbUtils().findAll(Selector.from(FileData.class)
				.where("user_id", "=", BaseApplication.getInstance().getUid()).and("FileType", "=", type));
		// findAll can return null when nothing matches; an empty list keeps size() checks in until
		// conditions safe.
		return all == null ? new ArrayList<FileData>() : all;
	}

	private static boolean drawsPicture(Monitor monitor) {
		if (monitor.getWidth() == 0 || monitor.getHeight() == 0) {
			return false;
		}
		Bitmap bmp = Bitmap.createBitmap(monitor.getWidth(), monitor.getHeight(), Bitmap.Config.ARGB_8888);
		monitor.draw(new Canvas(bmp));
		// Opaque black is what the Monitor draws before any frame arrives.
		return bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2) != 0xFF000000;
	}

	private static void tap(View v, float y) {
		long t = android.os.SystemClock.uptimeMillis();
		// DOWN and UP 50 ms apart at the horizontal middle, short enough for the view to read a
		// tap, not a drag.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, y, 0));
	}

	private static String nowTimeHourOf(Acty_TimeZone zone) throws Exception {
		return (String) fieldOf(zone, "nowTimeHour");
	}

	/** A POST to the app side of the cloud replacement, as another phone would send it; it must succeed. */
	private static JSONObject api(String path, JSONObject body) throws Exception {
		JSONObject answer = CloudServer.app(path, body);
		// The path doubles as the assertion message, so a failed call names the endpoint.
		assertEquals(path, 200, answer.getJSONObject("_status").getInt("_code"));
		return answer;
	}

	@Test
	public void hourPickedAcrossMidnightFromUtcSendsAZoneWithinTwelveHours() throws Exception {
		Activity list = ownCameraInList("T" + System.nanoTime(), "Loft");
		EditDeviceActivity edit = openSettings(list);
		edit.findViewById(R.id.edit_btn_time_zone).performClick();
		Acty_TimeZone zone = (Acty_TimeZone) await(Acty_TimeZone.class);
		Host.settle(1000);
		// gmtHour is the screen's own UTC hour, so the test and the screen agree even if the clock
		// moves on.
		int utcHour = (Integer) fieldOf(zone, "gmtHour");
		int offset = utcHour < 11 ? -11 : 11; // from 13 UTC on, UTC+11 shows an hour past midnight
		View wheel = zone.findViewById(R.id.wheel_hour);
		((com.ralletix.ipcam.weight.WheelView) wheel).setSelection((utcHour + offset + 24) % 24);
		// A tap on the middle settles the wheel and copies the selection into nowTimeHour.
		tap(wheel, wheel.getHeight() / 2f);
		assertEquals((utcHour + offset + 24) % 24, Integer.parseInt(nowTimeHourOf(zone)));
		zone.findViewById(R.id.btn_complete).performClick();
		assertTrue("closes when the camera echoes the zone", Host.until(5000, () -> Host.top() == edit));
		// The stored value is the offset plus 12: -11 gives 1, +11 gives 23.
		assertEquals("the zone the camera echoes, plus 12", offset + 12, fieldOf(zone, "nGMTDiff"));
	}

	private static Object fieldOf(Acty_TimeZone zone, String name) {
		// ReflectionHelpers reads private fields of the screen, here nowTimeHour, gmtHour and
		// nGMTDiff.
		return ReflectionHelpers.getField(zone, name);
	}
}
