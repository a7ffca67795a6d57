/*
 * Drives the sound-pairing flow under Robolectric against the cloud replacement. Each test logs in
 * a fresh account through Accounts, walks the binding screens with tap and Host.settle, and waits
 * on Host.until with predicates such as devices and top. ShadowGenTone replaces the tone player
 * and keeps the text BindingDevice hands it in a static field, which setUp clears and
 * assertToneWas decodes. Each binding test moves on once it stubs a "bind" on the server, so when
 * that stub is made decides whether the app sees success, a foreign camera or a timeout. setUp
 * fakes a connected Wi-Fi with three scan results, and tearDown resets Host, the camera simulation
 * and the default time zone.
 */
package com.sz.jalnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.Tone.GenTone;
import com.ralletix.ipcam.BaseApplication;
import com.ralletix.ipcam.activity.Activity_AgainWifi;
import com.ralletix.ipcam.activity.Activity_Binding_B_2;
import com.ralletix.ipcam.activity.Activity_Binding_C;
import com.ralletix.ipcam.activity.Activity_Binding_F_s;
import com.ralletix.ipcam.activity.Activity_WifiDialog;
import com.ralletix.ipcam.activity.BindingDevice;
import com.ralletix.ipcam.activity.BindingVolumeTip;
import com.ralletix.ipcam.activity.CamList;
import com.ralletix.ipcam.activity.Main;
import com.tutk.IOTC.Camera;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/** Adding a camera by sound pairing, from CamList's "+" to the reloaded list. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.android.Tone", shadows = AddCameraJobTest.ShadowGenTone.class)
public class AddCameraJobTest {
	/**
	 * One password for every account these tests create; logIn must be given the same value that
	 * create stored.
	 */
	private static final String PWD = "secret1";

	/**
	 * The JVM's default zone as setUp found it; tests that pin a zone for the payload rely on
	 * tearDown putting this back so later tests are not affected.
	 */
	private TimeZone zone;
	@Before
	public void setUp() {
		zone = TimeZone.getDefault();
		// Cleared so assertToneWas can only pass on a payload played during this test, not one
		// left over from an earlier test.
		ShadowGenTone.text = null;
		Application app = RuntimeEnvironment.getApplication();
		// The phone is on its home Wi-Fi, which sees the camera's own "micam" network too.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));
		// Three networks: HomeNet and Neighbour with WPA2 capabilities, micam with none.
		// Activity_Binding_C is later asserted to list only two of them, with HomeNet as row 0.
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<ScanResult>(
				Arrays.asList(ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:55", "[WPA2-PSK-CCMP]", -40, 2412),
						ShadowScanResult.newInstance("micam", "66:77:88:99:aa:bb", "", -30, 2437),
						ShadowScanResult.newInstance("Neighbour", "cc:dd:ee:ff:00:11", "[WPA2-PSK-CCMP]", -80, 2462))));
	}

	@After
	public void tearDown() {
		Host.reset();
		Camera.simulationReset();
		TimeZone.setDefault(zone);
	}

	@Test
	public void addsACameraBySoundPairingAndTheListReloadsWithIt() throws Exception {
		// The payload asserted below ends in a part that depends on the zone, so the zone is
		// pinned before anything is built.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
		String email = Accounts.newEmail();
		Accounts.create(email, PWD);
		// A unique camera uid; binding it before login gives the account one camera, which
		// devices(1) waits for.
		String porch = "T" + System.nanoTime();
		CloudServer.stub("bind", CloudServer.body("user", email, "p2p_uid", porch, "name", "Porch"));
		Accounts.logIn(email, PWD);
		assertEquals(200, familyExist()); // the first camera's pairing is over before this one starts
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// Vibrate before pairing, so the test can see the binding screen switch the ringer to
		// normal and later restore this mode.
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		assertTrue(Host.until(20000, devices(1)));

		// CamList's "+" button, then two steps through the binding intro screens.
		tap(R.id.btn_title_right);
		tap(R.id.binding_b_btn);
		assertTrue(Host.top() instanceof Activity_Binding_B_2);
		tap(R.id.binding_b_btn);
		assertTrue(Host.top() instanceof Activity_Binding_C);
		// Gives the scan list time to fill before its adapter is read.
		Host.settle(1500);
		ListView wifi = (ListView) Host.top().findViewById(R.id.wifi_list);
		// Two of the three scan results appear; micam, the camera's own network, is left out, and
		// Neighbour is second.
		assertEquals(2, wifi.getAdapter().getCount());
		assertEquals("Neighbour", ((ScanResult) wifi.getAdapter().getItem(1)).SSID);
		// Row 0 is HomeNet, which the dialog's name field confirms below.
		wifi.performItemClick(null, 0, 0);
		Host.settle(300);

		Activity dialog = Host.top();
		assertTrue(dialog instanceof Activity_WifiDialog);
		assertEquals("HomeNet", ((TextView) dialog.findViewById(R.id.wifi_name)).getText().toString());
		// An empty password is refused with a toast and the dialog stays on top.
		tap(R.id.wifi_create);
		assertEquals(dialog.getString(R.string.wifi_is_not_null), ShadowToast.getTextOfLatestToast());
		assertTrue(Host.top() == dialog);
		EditText pwd = (EditText) dialog.findViewById(R.id.wifi_edit);
		pwd.setText("wifi pass 1");
		assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
		// The eye icon switches the field from masked to plain text.
		tap(R.id.wifi_eyeimage);
		assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		tap(R.id.wifi_create);
		assertTrue(Host.top() instanceof BindingVolumeTip);
		Host.settle(1000);
		// BindingVolumeTip's next step opens BindingDevice, where playToneAndSayYes takes over.
		tap(R.id.btn_nextstep);

		playToneAndSayYes();
		// The logged-in user's uid is part of the payload, preceded by its digit count written as
		// two digits.
		String uid = String.valueOf(BaseApplication.getInstance().getUid());
		// Each field carries a two-digit length: "07" for the 7 bytes of HomeNet, "11" for "wifi
		// pass 1".
		assertToneWas(String.format("07HomeNet11wifi pass 1%02d%s0220", uid.length(), uid));
		assertTrue(Host.top() instanceof Activity_Binding_F_s);
		// While Activity_Binding_F_s shows, the ringer is normal and at least one dot-animation
		// thread runs.
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertTrue(dotThreads() > 0);

		String yard = "T" + System.nanoTime();
		// Only now does the server know the second camera; once the app sees it, it is listed
		// second, after Porch.
		CloudServer.stub("bind", CloudServer.body("user", email, "p2p_uid", yard, "name", "Yard"));
		assertTrue(Host.until(30000, devices(2)));
		assertTrue(ShadowToast.showedToast(dialog.getString(R.string.bangding_ok)));
		assertTrue(Host.top() instanceof Main);
		assertTrue(Host.current() instanceof CamList);
		assertEquals(yard, CamList.mDeviceList.get(1).UID);
		// the binding screens are closed: the user's ringer mode is back and the dots stop
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		// The animation threads may take a while to end after the screen closes, so wait up to 5
		// s, checking every 100 ms, before requiring zero.
		for (long end = System.currentTimeMillis() + 5000; dotThreads() > 0 && System.currentTimeMillis() < end; ) {
			Thread.sleep(100);
		}
		assertEquals(0, dotThreads());
	}

	@Test
	public void aNetworkListNotYetScannedClosesTheLoadingDialog() {
		// A null scan list, as before any scan has finished.
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setScanResults(null);
		Activity list = Host.launch(Activity_Binding_C.class);
		Host.settle(1500);
		// The list screen shows wifi_no_open_ and dismisses its loading dialog instead of leaving
		// it up.
		assertEquals(list.getString(R.string.wifi_no_open_), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theBindingIsSeenAfterTheScreenComesBackAndTheWifiDropsForAWhile() throws Exception {
		String email = Accounts.newEmail();
		Accounts.create(email, PWD);
		Accounts.logIn(email, PWD);
		// No bind stub exists for this account yet, so the binding screen keeps waiting through
		// the steps below.
		startAtBindingDevice("HomeNet", "wifi pass 1");
		Activity binding = Host.top();

		// another app comes to the front and the user comes back
		binding.startActivity(new Intent(RuntimeEnvironment.getApplication(), Activity.class));
		Host.settle(500);
		// A plain Activity covers the binding screen; back brings the same instance to the top
		// again.
		assertFalse(Host.top() == binding);
		Host.back();
		assertTrue(Host.top() == binding);
		// the phone is off the Wi-Fi when the next status poll is due
		ConnectivityManager cm = (ConnectivityManager) binding.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getActiveNetworkInfo();
		// With no active network, the poll that falls within the 6 s settle shows
		// wifi_not_applicable_.
		shadowOf(cm).setActiveNetworkInfo(null);
		Host.settle(6000);
		assertEquals(binding.getString(R.string.wifi_not_applicable_), ShadowToast.getTextOfLatestToast());
		// The same NetworkInfo is put back, so the bind stub below can be found afterwards.
		shadowOf(cm).setActiveNetworkInfo(wifi);

		CloudServer.stub("bind", CloudServer.body("user", email, "p2p_uid", "T" + System.nanoTime()));
		assertTrue(Host.until(30000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.showedToast(binding.getString(R.string.bangding_ok));
			}
		}));
	}

	@Test
	public void thePayloadCountsBytesTakesTheZoneFromTheClockAndIsNeverTwentyFourLong() throws Exception {
		// Pinned so the zone part of the payload is the "017" asserted below.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
		Accounts.newUserInMain(PWD);
		String uid = String.valueOf(BaseApplication.getInstance().getUid());
		String pwd = "abcdefghijkl".substring(0, 11 - uid.length());
		startAtBindingDevice("Caf\u00e9", pwd);
		// "Caf\u00e9" counts 5 bytes; with the zone "017" the string is 24 characters long, so an "f" follows
		assertToneWas(String.format("05Caf\u00e9%02d%s%02d%s017f", pwd.length(), pwd, uid.length(), uid));
	}

	@Test
	public void aCameraOfAnotherAccountLeadsBackToBindingDevice() throws Exception {
		String other = Accounts.newEmail();
		Accounts.create(other, PWD);
		// A camera bound to the other account first, so this user's pairing meets a camera that
		// already has an owner.
		String theirs = "T" + System.nanoTime();
		CloudServer.stub("bind", CloudServer.body("user", other, "p2p_uid", theirs));
		String email = Accounts.newEmail();
		Accounts.create(email, PWD);
		Accounts.logIn(email, PWD);
		startAtBindingDevice("HomeNet", "wifi pass 1");

		// Stubbing the same p2p_uid for this user is answered with result 1001 instead of success;
		// the app then returns to BindingDevice with the toast below.
		assertEquals(1001, CloudServer.stub("bind", CloudServer.body("user", email, "p2p_uid", theirs)).getInt("result"));
		assertTrue(Host.until(30000, top(BindingDevice.class)));
		assertEquals(Host.top().getString(R.string.this_device_has_been_binding_please_choose_other_devices_),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noCameraInTwoMinutesReportsTheErrorAndOffersToTryAgain() throws Exception {
		Accounts.newUserInMain(PWD);
		int uid = BaseApplication.getInstance().getUid();
		startAtBindingDevice("HomeNet", "wifi pass 1");

		// False until 110 s, then true within the next 15 s: the app gives up somewhere between
		// about 110 s and 125 s after pairing started.
		assertFalse(Host.until(110000, top(Activity_AgainWifi.class)));
		assertTrue(Host.until(15000, top(Activity_AgainWifi.class)));
		assertEquals(Host.top().getString(R.string.please_bind_again_), ShadowToast.getTextOfLatestToast());
		JSONObject report = null;
		// The report reaches the server some time after the screen changes, so the server state is
		// polled for up to 10 s; if several entries match this uid, the last one wins.
		for (long end = System.currentTimeMillis() + 10000; report == null && System.currentTimeMillis() < end; ) {
			Thread.sleep(100);
			JSONArray reports = CloudServer.stub("state", null).getJSONArray("error_reports");
			for (int i = 0; i < reports.length(); i++) {
				if (reports.getJSONObject(i).getInt("uid") == uid) {
					report = reports.getJSONObject(i).getJSONObject("data");
				}
			}
		}
		assertNotNull("error report of uid " + uid, report);
		assertEquals("binding", report.getString("error_type"));
		assertEquals("android", report.getString("platform"));

		tap(R.id.again_btn);
		assertTrue(Host.top() instanceof BindingDevice);
	}

	/** BindingDevice as BindingVolumeTip opens it; plays the tone and answers "yes, it beeped". */
	private void startAtBindingDevice(String ssid, String pwd) {
		// The ssid and pwd passed here become the first two fields of the payload.
		Host.launch(new Intent(RuntimeEnvironment.getApplication(), BindingDevice.class)
				.putExtra("ssid", ssid).putExtra("pwd", pwd));
		playToneAndSayYes();
	}

	private void playToneAndSayYes() {
		assertTrue(Host.top() instanceof BindingDevice);
		// Picks a volume step; after 5 s of playing, the next button must be enabled.
		tap(R.id.tv_volume7);
		Host.settle(5000);
		assertTrue(Host.top().findViewById(R.id.btn_nextstep).isEnabled());
		tap(R.id.btn_nextstep);
		// The question dialog is not an activity, so it is reached through ShadowDialog instead of
		// Host.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
		Host.settle(500);
		assertTrue(Host.top() instanceof Activity_Binding_F_s);
	}

	private static void tap(int id) {
		// Uses Host.current(), not Host.top(), so a button inside Main's shown tab can be reached;
		// the 500 ms settle lets the click's follow-up work run.
		Host.current().findViewById(id).performClick();
		Host.settle(500);
	}

	/** The text handed to the tone player is the payload, base64 with its line end. */
	private static void assertToneWas(String payload) {
		assertEquals(payload, new String(Base64.getMimeDecoder().decode(ShadowGenTone.text), StandardCharsets.UTF_8));
		assertTrue(ShadowGenTone.text.endsWith("\n"));
	}

	/** What BindingDevice hands the sound-pairing player to play. */
	@Implements(value = GenTone.class, isInAndroidSdk = false)
	public static class ShadowGenTone {
		/**
		 * Static and volatile because Robolectric creates the shadow instance and the test thread
		 * must see the last value written by whichever thread played the tone.
		 */
		static volatile String text;

		@Implementation
		protected void onStartPlay(String part1, String part2, String part3, String part4) {
			// Only the joined text is kept, so assertions cannot tell where one part ends and the
			// next begins.
			text = part1 + part2 + part3 + part4;
		}
	}

	/** The binding screen's dot-animation threads that still run. */
	private static int dotThreads() {
		int n = 0;
		// Scans every live thread's stack; the break makes each thread count once, even if the
		// class shows up in several frames.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().endsWith("Activity_Binding_F_s$ShowThread")) {
					n++;
					break;
				}
			}
		}
		return n;
	}

	private static Callable<Boolean> devices(final int n) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both must hold: Main on top and exactly n cameras, so a list still at n - 1
				// keeps the wait going.
				return Host.top() instanceof Main && CamList.mDeviceList.size() == n;
			}
		};
	}

	private static Callable<Boolean> top(final Class<? extends Activity> cls) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cls.isInstance(Host.top());
			}
		};
	}

	/** family/exist as the logged-in user, the way the app asks it. */
	private static int familyExist() throws Exception {
		// Returns the status code the server gives family/exist for the current uid and token.
		return CloudServer.code("family/exist", CloudServer.body("uid", BaseApplication.getInstance().getUid(),
				"token", BaseApplication.getInstance().getToken()));
	}
}
