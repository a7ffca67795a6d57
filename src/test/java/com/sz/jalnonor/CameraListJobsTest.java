/*
 * Robolectric tests that drive the camera list, rename, removal, e-mail sharing and push
 * notification screens against the cloud replacement, checking both what the screens show and what
 * the server recorded. Each test makes its own accounts and bindings through the server stub
 * (user, bind, api), logs in through the login screen, then taps views and waits for the expected
 * screen state with Host.until. Server effects are read back from the "state" stub (camera,
 * tokens, state), and camera effects through a separate Camera client (ioctl, quality). tearDown
 * resets Host and the Camera simulation after every test, so no test sees another's screens or
 * cameras.
 */
package com.sz.jalnonor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.google.android.gcm.GCMRegistrar;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.ralletix.ipcam.BaseApplication;
import com.ralletix.ipcam.activity.CamList;
import com.ralletix.ipcam.activity.CameraShareListByEmail;
import com.ralletix.ipcam.activity.CamerasShareList;
import com.ralletix.ipcam.activity.InviteMembersByEmail;
import com.ralletix.ipcam.bean.FileData;
import com.ralletix.ipcam.playback.New_Playback;
import com.ralletix.ipcam.utils.Utils;
import com.sz.qw.NotificationActivity;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.P2PCam264.Notification_LiveViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.*;

/** Camera list, rename, remove, share by e-mail, push; and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class CameraListJobsTest {
	/**
	 * Password for every account made here; user() creates accounts with it and api() logs in with
	 * it, so both must agree.
	 */
	private static final String PWD = "secret1";

	/**
	 * Runs after each test, failing ones included, so open activities and the simulated cameras'
	 * online flags do not carry into the next test.
	 */
	@After
	public void tearDown() {
		Host.reset();
		Camera.simulationReset();
	}

	@Test
	public void listsOwnAndSharedCamerasWithTheirConnectionState() throws Exception {
		// me's own camera is bound first and becomes row 0; the owner's camera, shared with me
		// through invite_join with its did as familyUid, becomes row 1 and is set offline before
		// login.
		String owner = user(), me = user(), shared = uid();
		bind(me, uid());
		int sharedDid = bind(owner, shared);
		api("family/invite_join", owner, "phone", me, "familyUid", sharedDid);
		Camera.simulationSetOnline(shared, false);

		Activity list = Accounts.logIn(me, PWD);
		waitStatus(list, 0, "Online");
		waitStatus(list, 1, "Offline");
		assertEquals(2, rows(list));
		assertFalse(shown(list, R.id.iv_null_icon));
		// Expanding both rows: the own row keeps its settings and photo buttons and shows no
		// "From", while the shared row names its did after "From: " and hides both buttons.
		View mine = openMore(list, 0), theirs = openMore(list, 1);
		assertFalse(shown(mine, R.id.tv_from));
		assertTrue(shown(mine, R.id.btn_more_set));
		assertTrue(shown(mine, R.id.btn_more_photo));
		assertTrue(shown(theirs, R.id.tv_from));
		assertEquals("From: " + sharedDid, text(theirs, R.id.tv_from));
		assertFalse(shown(theirs, R.id.btn_more_set));
		assertFalse(shown(theirs, R.id.btn_more_photo));
		// findViewsWithText only descends into visible children, so an empty result means no shown
		// view in the row carries the settings caption.
		ArrayList<View> captions = new ArrayList<View>();
		theirs.findViewsWithText(captions, list.getString(R.string.lay_cam_settings), View.FIND_VIEWS_WITH_TEXT);
		assertTrue("no caption beside a hidden button", captions.isEmpty());

		Camera.simulationSetOnline(shared, true); // the check every 10 s connects it again
		waitStatus(list, 1, "Online");

		// Bound on the server after the list loaded; child 0 of the ListView is the header row,
		// and tapping it refreshes the list, so the new camera arrives as a third row at index 2.
		bind(me, uid()); // pull to refresh (the header row) shows a camera bound meanwhile
		listView(list).getChildAt(0).performClick();
		assertTrue(Host.until(20000, () -> rows(list) == 3));
		waitStatus(list, 2, "Online");
	}

	@Test
	public void noCameraShowsTheHint() {
		// A fresh account with no binding: after settling, the list has no rows and the empty hint
		// shows.
		Activity list = Accounts.newUserInMain(PWD);
		Host.settle(3000);
		assertTrue(shown(list, R.id.iv_null_icon));
		assertEquals(0, rows(list));
	}

	@Test
	public void connectionStateCodes() throws Exception {
		String me = user();
		bind(me, uid());
		CamList list = (CamList) Accounts.logIn(me, PWD);
		live(list, 0);
		// Codes and expected texts pair by index: connected shows Online, connecting shows
		// Connecting…, and wrong password, timeout, disconnected and connect-failed all show
		// Offline.
		int[] codes = {Camera.CONNECTION_STATE_WRONG_PASSWORD, Camera.CONNECTION_STATE_CONNECTED, Camera.CONNECTION_STATE_TIMEOUT,
				Camera.CONNECTION_STATE_CONNECTING, Camera.CONNECTION_STATE_DISCONNECTED, Camera.CONNECTION_STATE_CONNECT_FAILED};
		String[] shown = {"Offline", "Online", "Offline", "Connecting…", "Offline", "Offline"};
		for (int i = 0; i < codes.length; i++) {
			// Called directly on the list with its first camera, so each state is fed in without
			// waiting for the simulation; the settle lets the row update.
			list.receiveSessionInfo(CamList.mCameraList.get(0), codes[i]);
			Host.settle(200);
			assertEquals(shown[i], status(list, 0));
		}
	}

	@Test
	public void renameChangesTheNameOnTheServerAndInTheAlbum() throws Exception {
		String me = user();
		int did = bind(me, uid());
		Activity list = Accounts.logIn(me, PWD);
		// Two album entries for this user, saved Porch first and Attic second; after the rename
		// only the entry named Porch takes the new name, so get(0) reads Back Garden and get(1)
		// still reads Attic.
		int myUid = BaseApplication.getInstance().getUid();
		DbUtils db = BaseApplication.getDbUtils();
		db.save(photo(myUid, "Porch"));
		db.save(photo(myUid, "Attic"));

		View row = openMore(list, 0);
		row.findViewById(R.id.btn_more_set).performClick();
		rename("Back Garden");
		// The toast marks the server's answer; only after it are the server's name and the album
		// checked.
		assertTrue(Host.until(20000, () -> "Name changed".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("Back Garden", camera(did).optString("name"));
		List<FileData> album = db.findAll(Selector.from(FileData.class).where("user_id", "=", myUid).orderBy("id", false));
		assertEquals("Back Garden", album.get(0).getAdmin());
		assertEquals("Attic", album.get(1).getAdmin());
		// the row's camera goes by the new name: its share screen heads with it
		row.findViewById(R.id.btn_more_event).performClick();
		// The same row's share button opens its share screen, whose header carries the camera's
		// current name.
		Host.until(20000, () -> Host.top() instanceof CameraShareListByEmail
				&& Host.top().findViewById(R.id.tv_share_header_familyname) != null);
		assertEquals("Camera: Back Garden", text(Host.top(), R.id.tv_share_header_familyname));
	}

	@Test
	public void emptyOrSpecialNameSendsNothing() throws Exception {
		String me = user();
		int did = bind(me, uid());
		View row = openMore(Accounts.logIn(me, PWD), 0);
		// Settling first lets toasts from login finish, so the baseline count holds only what came
		// before the renames.
		Host.settle(1000);
		int toasts = ShadowToast.shownToastCount();
		// A blank name and one with a special character: each closes the dialog (rename asserts
		// that) but sends no request, so no toast appears and the server keeps Porch.
		for (String name : new String[] {"  ", "Porch#2"}) {
			row.findViewById(R.id.btn_more_set).performClick();
			rename(name);
		}
		Host.settle(2000);
		assertEquals(toasts, ShadowToast.shownToastCount()); // no reply, neither success nor the server's refusal
		assertEquals("Porch", camera(did).optString("name"));
	}

	@Test
	public void adminUnbindsAndResetsTheCameraAMemberLeaves() throws Exception {
		String owner = user(), me = user(), own = uid();
		// Here the shared camera reaches me before my own, so it is row 0 and my own camera is row
		// 1, the row removed first.
		int sharedDid = bind(owner, uid());
		api("family/invite_join", owner, "phone", me, "familyUid", sharedDid);
		int ownDid = bind(me, own);
		// Quality 4 is set on my own camera through a separate client, so the removal's reset can
		// later be seen as quality going back to 1.
		ioctl(own, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(0, (byte) 4));
		assertEquals(4, quality(own));

		Activity list = Accounts.logIn(me, PWD);
		// Waits for my camera's channel before removing it, so the reset control has a connection
		// to travel on.
		live(list, 1);
		remove(list, 1);
		assertTrue(Host.until(20000, () -> rows(list) == 1));
		assertNull(camera(ownDid));
		assertEquals(1, quality(own)); // the reset 0x3003 reached it: factory quality again

		// Removing the shared row only takes me out of that camera: the server keeps the camera
		// but its member list becomes empty, and with no rows left the hint shows.
		remove(list, 0);
		assertTrue(Host.until(20000, () -> rows(list) == 0));
		assertEquals("You no longer share this camera", ShadowToast.getTextOfLatestToast());
		assertEquals(0, camera(sharedDid).getJSONArray("members").length());
		assertTrue(shown(list, R.id.iv_null_icon));
	}

	@Test
	public void shareByEmail() throws Exception {
		String me = user(), friend = user();
		int did = bind(me, uid());
		// One member invited beforehand, so the header reads 1/5 and openShare waits for that one
		// row.
		api("family/invite_join", me, "phone", Accounts.newEmail(), "familyUid", did);
		Activity share = openShare(Accounts.logIn(me, PWD), 1);
		assertEquals("Members: 1/5", text(share, R.id.tv_share_header_familycount));

		tapAdd(share);
		assertTrue(Host.until(5000, () -> Host.top() instanceof InviteMembersByEmail));
		Activity invite = Host.top();
		((EditText) invite.findViewById(R.id.edit_invite_content)).setText("friend@");
		// "friend@" has no domain; the screen refuses it with a toast and sends nothing.
		invite.findViewById(R.id.button_send).performClick();
		assertEquals("Please enter correct e-mail address to invite.", ShadowToast.getTextOfLatestToast());
		((EditText) invite.findViewById(R.id.edit_invite_content)).setText(friend);
		invite.findViewById(R.id.button_send).performClick();
		// The invite succeeds and returns to the share screen, now with two rows; row 1 is the
		// friend just invited.
		assertTrue(Host.until(20000, () -> Host.top() == share && members(share) == 2));
		View row = item(share, 1);
		assertEquals(friend, text(row, R.id.tv_share_item_memberemail));
		assertEquals("(invited)", text(row, R.id.tv_share_item_memberstatus));

		row.findViewById(R.id.btn_share_item_resend).performClick();
		assertTrue(Host.until(20000, () -> "The invitation has been sent again".equals(ShadowToast.getTextOfLatestToast())));
		// Two mails to the friend in the server's outbox: the first invitation and the resend.
		assertEquals(2, CloudServer.stub("outbox", CloudServer.body("to", friend)).getJSONArray("mails").length());
		// Row 0, the earlier invitee, is deleted; the count drops to 1 on screen and on the
		// server.
		item(share, 0).findViewById(R.id.btn_share_item_delete).performClick();
		assertTrue(Host.until(20000, () -> members(share) == 1));
		assertEquals(1, camera(did).getJSONArray("members").length());

		Host.reset(); // the friend leaves: the list screen reloads without that camera
		Activity list = Accounts.logIn(friend, PWD);
		// The friend's share screen has two rows and row 1 is the friend's own entry, whose delete
		// button reads Exit; leaving empties the friend's list and the camera's members on the
		// server.
		View own = item(openShare(list, 2), 1);
		assertEquals("Exit", text(own, R.id.btn_share_item_delete));
		own.findViewById(R.id.btn_share_item_delete).performClick();
		assertTrue(Host.until(20000, () -> Host.current() == list && rows(list) == 0));
		assertEquals(0, camera(did).getJSONArray("members").length());
	}

	@Test
	public void shareLimitHolds() throws Exception {
		String me = user();
		int did = bind(me, uid());
		// Five invitations fill the camera; tapping add then only shows the limit toast and the
		// share screen stays on top.
		for (int i = 0; i < 5; i++) {
			api("family/invite_join", me, "phone", Accounts.newEmail(), "familyUid", did);
		}
		Activity share = openShare(Accounts.logIn(me, PWD), 5);
		tapAdd(share);
		Host.settle(1000);
		assertEquals("This camera is shared with the most people it can be", ShadowToast.getTextOfLatestToast());
		assertSame(share, Host.top());
	}

	@Test
	public void pushOpensTheLiveViewOfThatCamera() throws Exception {
		String me = user();
		int did = bind(me, uid());
		Application app = RuntimeEnvironment.getApplication();
		Accounts.logIn(me, PWD);
		// The receiver started the GCM service at login; running it yields a registration id, and
		// the server then records that token under this user's uid.
		runGcm(app, () -> GCMRegistrar.getRegistrationId(app).length() > 0);
		String regId = GCMRegistrar.getRegistrationId(app);
		assertTrue(Host.until(20000, () -> state("device_tokens", "deviceToken", regId) != null));
		assertEquals(BaseApplication.getInstance().getUid(), state("device_tokens", "deviceToken", regId).getInt("uid"));
		// Login token count before the push, to show later that opening the notification logs in
		// no more.
		int logins = tokens(me);

		// The push names the camera by did, stamps the current time in seconds and sets sd_in as
		// the string "1".
		app.sendBroadcast(new Intent(GCMRegistrar.ACTION_RECEIVE).setPackage(app.getPackageName())
				.addCategory(app.getPackageName()).putExtra("ipcam_mac", "" + did)
				.putExtra("time", "" + System.currentTimeMillis() / 1000).putExtra("sd_in", "1"));
		Host.settle(300);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The receiver started the service again; running it posts the notification whose saved
		// intent is opened below.
		runGcm(app, () -> shadowOf(nm).size() > 0);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Camera alert", shadowOf(n).getContentTitle().toString());

		// Screens are cleared first, so the notification's intent opens with no list screen behind
		// it.
		Host.reset();
		Host.launch(shadowOf(n.contentIntent).getSavedIntent());
		assertTrue(Host.until(20000, () -> Host.top() instanceof Notification_LiveViewActivity));
		// The title is the name bind gave every camera.
		assertEquals("Porch", text(Host.top(), R.id.live_tv_title));
		assertEquals(logins, tokens(me)); // online with a token still valid: no new login
	}

	@Test
	public void eventOlderThanTenMinutesWithSdCardOpensPlayback() throws Exception {
		// 60 * 60 = 3600 s ago is past ten minutes (600 s), and with an SD card the push opens
		// playback.
		assertTrue(pushOpened(60 * 60, false) instanceof New_Playback);
	}

	@Test
	public void afterEightHoursItLogsInAgain() throws Exception {
		// 9 * 60 * 60 = 32400 s ago is past eight hours (28800 s); the token is logged out, so
		// pushOpened expects exactly one new login.
		assertTrue(pushOpened(9 * 60 * 60, true) instanceof New_Playback);
	}

	// ---------------------------------------------------------------- helpers

	/** NotificationActivity opened by a notification of an event that long ago (sd_in 1); the screen it opens. */
	private static Activity pushOpened(long agoSeconds, boolean tokenExpired) throws Exception {
		String me = user();
		int did = bind(me, uid());
		Accounts.logIn(me, PWD);
		if (tokenExpired) {
			// Logging out on the server voids the app's token without the app hearing of it.
			CloudServer.app("v1/user/logout", CloudServer.body("uid", BaseApplication.getInstance().getUid(),
					"token", BaseApplication.getInstance().getToken()));
		}
		int logins = tokens(me);
		Host.reset();
		// Time is now minus agoSeconds, in seconds; sd_in goes as the int 1 here.
		Host.launch(new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class).putExtra("ipcam_mac", "" + did)
				.putExtra("time", "" + (System.currentTimeMillis() / 1000 - agoSeconds)).putExtra("sd_in", 1));
		// Waits until NotificationActivity has handed over to the screen it chose.
		assertTrue(Host.until(20000, () -> !(Host.top() instanceof NotificationActivity)));
		assertEquals(tokenExpired ? logins + 1 : logins, tokens(me));
		return Host.top();
	}

	/** Runs the GCM service on what the receiver started, as Android would, and waits. */
	private static void runGcm(Application app, Callable<Boolean> done) throws Exception {
		// The next service the receiver started; null means it started none and the test fails
		// here.
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull(started);
		Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
		// Checks done up to 100 times with 50 ms sleeps, about 5 s, then asserts it once more.
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
		}
		assertTrue(done.call());
	}

	/** Sends an IO control from a camera client of the test's own; the answer's data. */
	private static byte[] ioctl(String p2p, int type, byte[] data) throws Exception {
		// One-element array so the lambda can store the answer; the latch opens on the first
		// receiveIOCtrlData.
		byte[][] reply = new byte[1][];
		CountDownLatch got = new CountDownLatch(1);
		Camera c = new Camera();
		// The proxy answers every listener call with null and records argument 3 of
		// receiveIOCtrlData, the answer's data.
		c.registerIOTCListener((IRegisterIOTCListener) Proxy.newProxyInstance(Camera.class.getClassLoader(),
				new Class<?>[] {IRegisterIOTCListener.class}, (proxy, m, args) -> {
					if (m.getName().equals("receiveIOCtrlData")) {
						reply[0] = (byte[]) args[3];
						got.countDown();
					}
					return null;
				}));
		// A Camera separate from the app's connects to the p2p uid, sends on channel 0 and
		// disconnects afterwards.
		c.connect(p2p);
		c.sendIOCtrl(0, type, data);
		// Waits at most 5 s; if nothing came, reply[0] stays null and callers that index it throw.
		got.await(5, TimeUnit.SECONDS);
		c.disconnect();
		return reply[0];
	}

	private static int quality(String p2p) throws Exception {
		// The test reads the quality from byte 4 of the GETSTREAMCTRL answer.
		return ioctl(p2p, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetStreamCtrlReq.parseContent(0))[4];
	}

	private static String user() {
		String email = Accounts.newEmail();
		Accounts.create(email, PWD);
		return email;
	}

	private static String uid() {
		// "T" plus nanoTime gives each call its own p2p uid.
		return "T" + System.nanoTime();
	}

	private static int bind(String email, String p2p) {
		// Every camera is bound under the name Porch; returns the server's did for it.
		return CloudServer.stub("bind", CloudServer.body("user", email, "p2p_uid", p2p, "name", "Porch")).optInt("did");
	}

	private static JSONObject state(String list, String key, Object value) throws Exception {
		// A null body fetches the whole server state; values are compared as case-insensitive
		// strings, so an int did matches its text form.
		JSONArray a = CloudServer.stub("state", null).getJSONArray(list);
		for (int i = 0; i < a.length(); i++) {
			if (String.valueOf(value).equalsIgnoreCase(a.getJSONObject(i).optString(key))) {
				return a.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject camera(int did) throws Exception {
		return state("cameras", "did", did);
	}

	private static int tokens(String email) throws Exception {
		// Each login adds a token, so the length counts logins.
		return state("users", "username", email).getJSONArray("tokens").length();
	}

	/** The app side of the server, called as that user (an owner inviting someone). */
	private static JSONObject api(String path, String email, Object... kv) throws Exception {
		// Logs in as that user and adds uid and token from the login reply to the body, as the app
		// would send them.
		JSONObject data = CloudServer.app("user/login", CloudServer.body("username", email, "password", PWD)).getJSONObject("_data");
		JSONObject body = CloudServer.body(kv);
		body.put("uid", data.getInt("uid"));
		body.put("token", data.getJSONObject("global_sesison").getString("token"));
		return CloudServer.app(path, body);
	}

	private static FileData photo(int user, String admin) {
		FileData f = new FileData();
		f.setUser_id(user);
		f.setAdmin(admin);
		return f;
	}

	private static View openMore(Activity list, int i) {
		// Waits for row i to be laid out before tapping its more button.
		Host.until(20000, () -> row(list, i) != null);
		View row = row(list, i);
		row.findViewById(R.id.more_up_btn).performClick();
		return row;
	}

	private static void rename(String name) {
		// The latest dialog is the rename dialog opened by the settings button.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_edit_name)).setText(name);
		d.findViewById(R.id.wifi_create).performClick();
		assertFalse(d.isShowing());
	}

	private static void remove(Activity list, int i) {
		openMore(list, i).findViewById(R.id.btn_more_delete).performClick();
		// right_button confirms the removal dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
	}

	/** The share screen of row 0 once that many members show. */
	private static Activity openShare(Activity list, int members) {
		openMore(list, 0).findViewById(R.id.btn_more_event).performClick();
		// Also waits for the member count, so the list has loaded before the test taps it.
		assertTrue(Host.until(20000, () -> Host.top() instanceof CameraShareListByEmail && members(Host.top()) == members));
		return Host.top();
	}

	private static int members(Activity share) {
		return rows(share, R.id.elv_familycircle_list);
	}

	private static void tapAdd(Activity share) {
		((ViewGroup) share.findViewById(R.id.layout_right)).getChildAt(0).performClick();
	}

	private static View item(Activity share, int i) {
		return Utils.getItemView((ListView) share.findViewById(R.id.elv_familycircle_list), i);
	}

	private static ListView listView(Activity list) {
		return (ListView) list.findViewById(R.id.mListView);
	}

	private static View row(Activity list, int i) {
		return Utils.getItemView(listView(list), i);
	}

	private static int rows(Activity list) {
		return rows(list, R.id.mListView);
	}

	private static int rows(Activity a, int id) {
		ListView lv = (ListView) a.findViewById(id);
		// Header and footer rows are not items: with one header and adapter count 4, three rows
		// count.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static boolean shown(View v, int id) {
		return v.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String status(Activity list, int i) {
		View row = row(list, i);
		// Null while the row is not laid out, so waits keep polling instead of throwing.
		return row == null ? null : text(row, R.id.tv_connect_status);
	}

	/** Waits until row i's camera has its channel up and its reports have come in. */
	private static void live(Activity list, int i) throws Exception {
		// Channel 0 up first, then a sleep and a settle let the camera's reports arrive and reach
		// the row.
		assertTrue(Host.until(20000, () -> row(list, i) != null && CamList.mCameraList.get(i).isChannelConnected(0)));
		Thread.sleep(300);
		Host.settle(300);
		assertEquals("Online", status(list, i));
	}

	private static void waitStatus(Activity list, int i, String want) {
		// Waits, then asserts, so a timeout fails with the status actually shown.
		Host.until(20000, () -> want.equals(status(list, i)));
		assertEquals(want, status(list, i));
	}

	@Test
	public void statesReachTheirRowAfterARemovalAndThroughReconnects() throws Exception {
		String me = user();
		bind(me, uid());
		bind(me, uid());
		CamList list = (CamList) Accounts.logIn(me, PWD);
		live(list, 0);
		live(list, 1);
		remove(list, 0);
		assertTrue(Host.until(20000, () -> rows(list) == 1));
		for (int i = 0; i < 5; i++) { // the camera left drops and connects again, time after time
			list.receiveSessionInfo(CamList.mCameraList.get(0), Camera.CONNECTION_STATE_CONNECTING);
			Host.settle(200);
			assertEquals("Connecting…", status(list, 0));
			list.receiveSessionInfo(CamList.mCameraList.get(0), Camera.CONNECTION_STATE_CONNECTED);
			Host.settle(200);
			assertEquals("Online", status(list, 0));
		}
	}

	@Test
	public void deletingAMemberCountsOneLess() throws Exception {
		String me = user();
		int did = bind(me, uid());
		api("family/invite_join", me, "phone", Accounts.newEmail(), "familyUid", did);
		api("family/invite_join", me, "phone", Accounts.newEmail(), "familyUid", did);
		Activity share = openShare(Accounts.logIn(me, PWD), 2);
		// Deleting row 0 of two leaves one, and the header reads 1/5.
		item(share, 0).findViewById(R.id.btn_share_item_delete).performClick();
		assertTrue(Host.until(20000, () -> members(share) == 1));
		assertEquals("Members: 1/5", text(share, R.id.tv_share_header_familycount));
	}

	@Test
	public void resendOnAnEarlierRowMarksThatRowAndKeepsTheCount() throws Exception {
		String me = user();
		int did = bind(me, uid());
		// A cursor with no rows and a no-op close, standing for an empty contact lookup.
		BaseCursor noContact = new BaseCursor() {
			@Override
			public int getCount() {
				return 0;
			}

			@Override
			public void close() {
			}
		};
		// Both invitees get that empty cursor for their phones filter URI, so neither is found
		// among the phone's contacts.
		for (int i = 0; i < 2; i++) {
			String friend = Accounts.newEmail();
			api("family/invite_join", me, "phone", friend, "familyUid", did);
			// the phone's contacts hold none of them
			shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
					.setCursor(Uri.parse("content://com.android.contacts/data/phones/filter/" + friend), noContact);
		}
		Accounts.logIn(me, PWD);
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("family_id", "" + did);
		data.put("family_name", "Porch");
		// CamerasShareList is opened directly with the camera's did and name in send_data.
		Activity share = Host.launch(new Intent(RuntimeEnvironment.getApplication(), CamerasShareList.class).putExtra("send_data", data));
		// Waits for both rows to be laid out; this screen writes its count as "2 of 5".
		assertTrue(Host.until(20000, () -> rows(share) == 2 && row(share, 1) != null));
		assertEquals("Members: 2 of 5", text(share, R.id.tv_count));
		// Resending on row 0 hides that row's resend button only; row 1 keeps its button and the
		// count stays 2 of 5.
		row(share, 0).findViewById(R.id.btn_Resend).performClick();
		assertTrue(Host.until(20000, () -> "The invitation has been sent again".equals(ShadowToast.getTextOfLatestToast())));
		Host.settle(300);
		assertEquals("Members: 2 of 5", text(share, R.id.tv_count));
		assertFalse(shown(row(share, 0), R.id.btn_Resend));
		assertTrue(shown(row(share, 1), R.id.btn_Resend));
	}
}
