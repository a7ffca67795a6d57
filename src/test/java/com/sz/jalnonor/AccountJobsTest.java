/*
 * Robolectric tests that drive the account screens end to end against a stub cloud server: start
 * with guide and saved login, log in, register by e-mail or phone, reset a forgotten password, and
 * the main screen's tabs and exit. Each test works the views through setText and performClick. It
 * then checks the outcome in three places: the latest toast, the SharedPreUtils values read by
 * pref, and the user record the stub reports through CloudServer.stub("state"). Screen changes and
 * server replies are awaited with Host.until, given callables built by waitFor and toast, so
 * assertions run only once the asynchronous step has shown its effect.
 */
package com.sz.jalnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralletix.ipcam.BaseActivity;
import com.ralletix.ipcam.activity.CamFiles;
import com.ralletix.ipcam.activity.CamList;
import com.ralletix.ipcam.activity.CamSetting;
import com.ralletix.ipcam.activity.Main;
import com.ralletix.ipcam.utils.SharedPreUtils;
import com.sz.qw.CreateNewAccountActivity;
import com.sz.qw.ForgetPasswordActivity;
import com.sz.qw.ForgetPwdActivity;
import com.sz.qw.GuideActivity;
import com.sz.qw.NotificationActivity;
import com.sz.qw.RegisterActivity;
import com.sz.qw.SplashActivity;
import com.sz.qw.UserLoginActivity;
import com.sz.qw.dialog.ConfirmAnimationDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.Callable;

/** Start, log in, create an account, reset a forgotten password, the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Before
	public void setUp() {
		// Runs before every test, since every test here reaches the stub server, directly or
		// through the app.
		CloudServer.ensureRunning();
	}

	@After
	public void tearDown() {
		// Host.reset also serves inside tests, where it stands for the app being started again.
		Host.reset();
	}

	// First run shows the guide, then the login screen; a later run logs in by itself.
	@Test
	public void firstRunGuideThenLoginLaterRunLogsInBySavedAccount() {
		String email = Accounts.newEmail();
		Accounts.create(email, "secret1");
		Host.launch(SplashActivity.class);
		waitFor(GuideActivity.class);
		Host.top().findViewById(R.id.guide_btn_start).performClick();
		Activity login = waitFor(UserLoginActivity.class);
		type(login, R.id.username, email);
		type(login, R.id.password_tv, "secret1");
		login.findViewById(R.id.button_next).performClick();
		waitFor(Main.class);
		// Kept so the later automatic login can be shown to fetch a token of its own rather than
		// reuse this one.
		String firstToken = pref("token");

		Host.reset();
		Host.launch(SplashActivity.class);
		waitFor(Main.class);
		// Host.current is the tab content inside Main; CamList is the devices tab that comes up
		// first.
		assertTrue(Host.current() instanceof CamList);
		assertNotEquals(firstToken, pref("token"));
		// The new token must be one the server issued for this user, and the saved uid must be the
		// server's.
		assertTrue(serverUser(email).optJSONArray("tokens").toString().contains(pref("token")));
		assertEquals(String.valueOf(serverUser(email).optInt("uid")), pref("uid"));
	}

	// A saved login the server refuses opens the login screen.
	@Test
	public void laterRunWithRefusedSavedLoginOpensLoginScreen() {
		String email = Accounts.newEmail();
		Accounts.create(email, "secret1");
		SharedPreUtils prefs = SharedPreUtils.getInstance(RuntimeEnvironment.getApplication());
		// Marking the guide as seen sends the splash straight to the saved login; "changed"
		// differs from the real password, so the server refuses it.
		prefs.addOrModify(GuideActivity.KEY_GUIDE, "false");
		prefs.addOrModify("mobile", email);
		prefs.addOrModify("password", "changed");
		Host.launch(SplashActivity.class);
		Activity login = waitFor(UserLoginActivity.class);
		assertEquals(email, text(login, R.id.username));
		// No tokens on the server shows the refused attempt opened no session.
		assertEquals(0, serverUser(email).optJSONArray("tokens").length());
	}

	// A notification for an account with no camera opens Main.
	@Test
	public void notificationWithoutCameraOpensMain() {
		Accounts.newUserInMain("secret1");
		Host.reset();
		// The account has no camera, so the notification for ipcam_mac "101" falls back to Main;
		// time is sent in seconds.
		Host.launch(new android.content.Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class)
				.putExtra("ipcam_mac", "101").putExtra("time", "" + System.currentTimeMillis() / 1000));
		waitFor(Main.class);
	}

	// Good input logs in, saves the account, closes the other screens and opens Main.
	@Test
	public void loginSavesAccountAndOpensMain() {
		String email = Accounts.newEmail();
		int uid = Accounts.create(email, "secret1");
		Activity login = Host.launch(UserLoginActivity.class);
		// Typed upper-cased, yet the saved mobile and username must equal the address as created.
		type(login, R.id.username, email.toUpperCase());
		type(login, R.id.password_tv, "secret1");
		login.findViewById(R.id.button_next).performClick();
		waitFor(Main.class);
		assertTrue(login.isFinishing());
		assertEquals(String.valueOf(uid), pref("uid"));
		assertEquals(email, pref("mobile"));
		assertEquals(email, pref("username"));
		assertEquals("secret1", pref("password"));
		assertTrue(serverUser(email).optJSONArray("tokens").toString().contains(pref("token")));
		assertEquals(login.getString(R.string.login_success_), ShadowToast.getTextOfLatestToast());
	}

	// Three refused inputs send nothing; a wrong password shows the server's message.
	@Test
	public void loginRefusesBadInputAndShowsServersMessage() {
		String email = Accounts.newEmail();
		Accounts.create(email, "secret1");
		Activity login = Host.launch(UserLoginActivity.class);
		// The password stays filled for the first two cases, so only the e-mail checks can refuse
		// them.
		type(login, R.id.username, "");
		type(login, R.id.password_tv, "secret1");
		assertRefused(login, R.string.email_not_null_);
		type(login, R.id.username, "not-an-email");
		assertRefused(login, R.string.email_Illegal_);
		type(login, R.id.username, email);
		type(login, R.id.password_tv, "");
		assertRefused(login, R.string.password_not_null_);
		// No dialog and no server token together show that none of the three refused inputs
		// reached the server.
		assertEquals(null, ShadowDialog.getLatestDialog());
		assertEquals(0, serverUser(email).optJSONArray("tokens").length());

		type(login, R.id.password_tv, "wrong-password");
		login.findViewById(R.id.button_next).performClick();
		// "Wrong password" comes from the server's reply, passed through to the toast.
		Host.until(20000, toast("Wrong password"));
		assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
		assertTrue(Host.top() == login && !login.isFinishing());
		// pref returns "" for a missing key, so this proves no token was saved.
		assertEquals("", pref("token"));
	}

	// BaseActivity: a host that does not answer gives the no-network toast.
	@Test
	public void unreachableHostGivesNoNetworkToast() {
		BaseActivity login = (BaseActivity) Host.launch(UserLoginActivity.class);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("username", Accounts.newEmail());
		params.put("password", "secret1");
		// Nothing listens on port 1 of the loopback address, so the request fails at once and
		// BaseActivity must map that to http_error_code_3.
		login.httpResquest("login", "https://127.0.0.1:1/user/login", params);
		String noNetwork = login.getString(R.string.http_error_code_3);
		Host.until(20000, toast(noNetwork));
		assertEquals(noNetwork, ShadowToast.getTextOfLatestToast());
	}

	// The e-mail is checked live, then register, log in by itself and open Main.
	@Test
	public void registerChecksEmailThenLogsInToMain() {
		Activity login = Host.launch(UserLoginActivity.class);
		login.findViewById(R.id.new_account_text).performClick();
		final Activity register = waitFor(RegisterActivity.class);
		String email = Accounts.newEmail();
		type(register, R.id.mobile_num_tv, email);
		// Moving focus off the address field starts the live check; the settle gives it time to
		// answer.
		register.findViewById(R.id.edit_password1).requestFocus();
		Host.settle(2000);
		// A hidden error and an enabled password field mean the address was found free.
		assertEquals(View.GONE, register.findViewById(R.id.tv_email_error).getVisibility());
		assertTrue(register.findViewById(R.id.edit_password1).isEnabled());
		type(register, R.id.edit_password1, "secret1");
		type(register, R.id.edit_password2, "secret1");
		register.findViewById(R.id.button_next).performClick();
		waitFor(Main.class);
		assertEquals("secret1", serverUser(email).optString("password"));
		assertEquals(String.valueOf(serverUser(email).optInt("uid")), pref("uid"));
		assertEquals("secret1", pref("password"));
		assertTrue(serverUser(email).optJSONArray("tokens").toString().contains(pref("token")));
	}

	// A registered e-mail (3201) locks the passwords; short or different passwords send nothing.
	@Test
	public void registerRefusesTakenEmailAndBadPasswords() {
		String taken = Accounts.newEmail();
		Accounts.create(taken, "secret1");
		final Activity register = Host.launch(RegisterActivity.class);
		type(register, R.id.mobile_num_tv, taken);
		register.findViewById(R.id.edit_password1).requestFocus();
		Host.until(20000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !text(register, R.id.tv_email_error).isEmpty();
			}
		});
		assertEquals("This mail address already used", text(register, R.id.tv_email_error));
		assertFalse(register.findViewById(R.id.edit_password1).isEnabled());

		// type uses setText, which fills a field whether or not it is enabled, so the password
		// checks below run either way.
		String email = Accounts.newEmail();
		type(register, R.id.mobile_num_tv, email);
		// The 5-character "short" is refused, while the 7-character "secret1" passes the length
		// check and reaches the match check.
		type(register, R.id.edit_password1, "short");
		type(register, R.id.edit_password2, "short");
		register.findViewById(R.id.button_next).performClick();
		assertEquals("Password is Null or is Short", text(register, R.id.tv_password_error));
		type(register, R.id.edit_password1, "secret1");
		type(register, R.id.edit_password2, "secret2");
		register.findViewById(R.id.button_next).performClick();
		assertEquals("Two times the password is not consistent", text(register, R.id.tv_password_error));
		// After settling, the absence of a dialog, of a server user and of any other screen shows
		// neither refused input was sent.
		Host.settle(1000);
		assertEquals(null, ShadowDialog.getLatestDialog());
		assertEquals(null, serverUserOrNull(email));
		assertTrue(Host.top() == register);
	}

	// Sign-up by phone: a number with its plus sign gets the code and the account.
	@Test
	public void phoneSignUpKeepsPlusSign() {
		// The plus sign and a number taken from nanoTime give a fresh number each run;
		// serverUser(phone) finding it later proves the plus sign was kept.
		final String phone = "+4915" + System.nanoTime() % 100000000L;
		Activity create = Host.launch(new android.content.Intent(RuntimeEnvironment.getApplication(),
				CreateNewAccountActivity.class).putExtra("mobile", phone));
		final TextView again = (TextView) create.findViewById(R.id.send_sms_again);
		// "send again" starts disabled while its countdown runs, which lasts about 120 s, hence
		// the 125000 limit.
		Host.until(125000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return again.isEnabled();
			}
		});
		again.performClick();
		Host.until(20000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The code is read from the stub server's record rather than from any message on
				// the device.
				return CloudServer.lastCode(phone) != null;
			}
		});
		String code = CloudServer.lastCode(phone);
		assertNotNull(code);
		type(create, R.id.smscode, code);
		type(create, R.id.password_tv, "secret1");
		create.findViewById(R.id.button_next).performClick();
		Host.until(20000, toast("register ok,pls login"));
		assertEquals("secret1", serverUser(phone).optString("password"));
	}

	// Forgotten password: code by mail, new password, logged in; the old one no longer works.
	@Test
	public void resetForgottenPasswordThenLogsInWithNewOne() {
		String email = Accounts.newEmail();
		Accounts.create(email, "oldpass1");
		Activity login = Host.launch(UserLoginActivity.class);
		type(login, R.id.username, email);
		login.findViewById(R.id.forget_password_textview).performClick();
		Activity forget = waitFor(ForgetPwdActivity.class);
		// The reset screen opens with the address typed on the login screen, held in its field
		// password_tv.
		assertEquals(email, text(forget, R.id.password_tv));
		forget.findViewById(R.id.button_next).performClick();
		Host.until(20000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The mail-sent dialog must be both the latest one and still showing before its OK
				// is pressed.
				return ShadowDialog.getLatestDialog() instanceof ConfirmAnimationDialog
						&& ShadowDialog.getLatestDialog().isShowing();
			}
		});
		android.app.Dialog sent = ShadowDialog.getLatestDialog();
		assertEquals("Email has been sent!", ((TextView) sent.findViewById(R.id.tv_dialog_title)).getText().toString());
		sent.findViewById(R.id.btn_dialog_ok).performClick();
		Activity reset = waitFor(ForgetPasswordActivity.class);
		assertEquals(email, text(reset, R.id.textView_mobile));
		String code = CloudServer.lastCode(email);
		assertNotNull(code);
		type(reset, R.id.smscode, code);
		type(reset, R.id.password_1_tv, "newpass1");
		type(reset, R.id.password_2_tv, "newpass1");
		reset.findViewById(R.id.button_next).performClick();
		waitFor(Main.class);
		Host.settle(3000);
		// Resetting goes straight on to log in and open Main, without the "Password modify ok! "
		// toast.
		assertFalse(ShadowToast.showedToast("Password modify ok! "));
		assertEquals("newpass1", serverUser(email).optString("password"));
		assertEquals("newpass1", pref("password"));
		assertTrue(serverUser(email).optJSONArray("tokens").toString().contains(pref("token")));

		// A fresh start, so the old password is tried on a new login screen.
		Host.reset();
		Activity again = Host.launch(UserLoginActivity.class);
		type(again, R.id.username, email);
		type(again, R.id.password_tv, "oldpass1");
		again.findViewById(R.id.button_next).performClick();
		Host.until(20000, toast("Wrong password"));
		assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
	}

	// "send again" mails a new code and counts down; a wrong code is refused by the server.
	@Test
	public void sendAgainMailsNewCodeAndCountsDown() {
		String email = Accounts.newEmail();
		Accounts.create(email, "oldpass1");
		Activity reset = Host.launch(new android.content.Intent(RuntimeEnvironment.getApplication(),
				ForgetPasswordActivity.class).putExtra("mobile", email));
		final TextView again = (TextView) reset.findViewById(R.id.send_sms_again);
		again.performClick();
		Host.until(20000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A click disables the link once the mail is sent and the countdown starts.
				return !again.isEnabled();
			}
		});
		String first = CloudServer.lastCode(email);
		assertNotNull(first);
		Host.settle(2000);
		// Two seconds in, the label reads three digits starting "11" followed by " s", for example
		// "118 s", which fits a countdown from about 120.
		assertTrue(again.getText().toString().matches("11\\d s"));
		assertEquals(reset.getString(R.string.verification_code_has_been_sent_), ShadowToast.getTextOfLatestToast());

		// Picks a code sure to differ from the one mailed: "111111" when the mailed code is
		// "000000", else "000000".
		type(reset, R.id.smscode, first.equals("000000") ? "111111" : "000000");
		type(reset, R.id.password_1_tv, "newpass1");
		type(reset, R.id.password_2_tv, "newpass1");
		reset.findViewById(R.id.button_next).performClick();
		Host.until(20000, toast("Wrong verification code"));
		assertEquals("Wrong verification code", ShadowToast.getTextOfLatestToast());
		// The refused code must leave the stored password unchanged.
		assertEquals("oldpass1", serverUser(email).optString("password"));

		// Settling 120000 ms outlasts the countdown, so the link must be enabled again.
		Host.settle(120000);
		assertTrue(again.isEnabled());
		again.performClick();
		Host.until(20000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !again.isEnabled();
			}
		});
		// Two mails, one per click, which shows that opening the screen and creating the account
		// mailed nothing.
		assertEquals(2, mails(email));
	}

	// The three tabs, and back twice within 3 s leaves the app.
	@Test
	public void mainTabsAndBackTwiceLeaves() {
		Accounts.newUserInMain("secret1");
		Main main = (Main) Host.top();
		assertTrue(Host.current() instanceof CamList);
		main.findViewById(R.id.rb_files).performClick();
		Host.settle(500);
		assertTrue(Host.current() instanceof CamFiles);
		main.findViewById(R.id.rb_devices).performClick();
		Host.settle(500);
		assertTrue(Host.current() instanceof CamList);
		main.findViewById(R.id.rb_setting).performClick();
		Host.settle(500);
		assertTrue(Host.current() instanceof CamSetting);

		Host.back();
		// The first back only shows the agin_exit hint; the second, within 3 s, finishes Main.
		assertEquals(main.getString(R.string.agin_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		Host.back();
		assertTrue(main.isFinishing());
	}

	// A second back more than 3 s after the first only shows the hint again.
	@Test
	public void backTwiceSlowerThanThreeSecondsStays() throws Exception {
		Accounts.newUserInMain("secret1");
		Main main = (Main) Host.top();
		Host.back();
		// Real time, 3.5 s, past the 3 s window; the toasts are reset so the assertion sees the
		// second back's hint, not the first one.
		Thread.sleep(3500);
		ShadowToast.reset();
		Host.back();
		assertFalse(main.isFinishing());
		assertEquals(main.getString(R.string.agin_exit), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Expects exactly one toast, the given message, after the click; the reset first keeps earlier
	 * toasts from counting.
	 */
	private static void assertRefused(Activity login, int message) {
		ShadowToast.reset();
		login.findViewById(R.id.button_next).performClick();
		Host.settle(2000);
		assertEquals(login.getString(message), ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
	}

	/**
	 * Requires the screen not to be finishing, since a closing screen can still be on top; the
	 * assertion names what was on top if the wrong class is found.
	 */
	private static Activity waitFor(final Class<? extends Activity> cls) {
		Host.until(20000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cls.isInstance(Host.top()) && !Host.top().isFinishing();
			}
		});
		assertTrue("expected " + cls.getSimpleName() + " but " + Host.top(), cls.isInstance(Host.top()));
		return Host.top();
	}

	/**
	 * Matches only the latest toast, and only its exact text.
	 */
	private static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String pref(String key) {
		return SharedPreUtils.getInstance(RuntimeEnvironment.getApplication()).getString(key, "");
	}

	/**
	 * Looks the user up by username, ignoring case, in the stub's "state" reply; null when no user
	 * has that address.
	 */
	private static JSONObject serverUserOrNull(String email) {
		JSONArray users = CloudServer.stub("state", null).optJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (email.equalsIgnoreCase(users.optJSONObject(i).optString("username"))) {
				return users.optJSONObject(i);
			}
		}
		return null;
	}

	/**
	 * Fails with the address as message when the server holds no such user.
	 */
	private static JSONObject serverUser(String email) {
		JSONObject u = serverUserOrNull(email);
		assertNotNull(email, u);
		return u;
	}

	/**
	 * Counts the mails in the stub's outbox sent to this address.
	 */
	private static int mails(String email) {
		return CloudServer.stub("outbox", CloudServer.body("to", email)).optJSONArray("mails").length();
	}
}
