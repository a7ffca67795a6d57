/*
 * Drives the app's settings tab under Robolectric against the CloudServer replacement: each test
 * makes and logs in a fresh account through settingsTab, taps a settings row or the exit button,
 * then checks toasts, the top screen and the server's own state. Host.until polls the Callable
 * predicates built by onTop, toast and closed, while Host.settle lets queued work run. The update
 * tests first build a JAR-signed copy of the app's package with a key that keytool makes, set
 * which certificate the installed package reports, and stub the server's "build" answer before
 * tapping the version row. Host.reset runs after every test, pass or fail.
 */
package com.sz.jalnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ralletix.ipcam.BaseApplication;
import com.ralletix.ipcam.activity.CamSetting;
import com.ralletix.ipcam.activity.FeedBack;
import com.ralletix.ipcam.activity.Main;
import com.ralletix.ipcam.activity.UpdataPwd;
import com.ralletix.ipcam.globle.ConstantGloble;
import com.ralletix.ipcam.utils.SharedPreUtils;
import com.sz.qw.UserLoginActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertPath;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.zip.ZipFile;

import jdk.security.jarsigner.JarSigner;

/** The settings tab (change password, feedback, app update, log out). */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
	/**
	 * Used for the stubbed build's package, for the installed package whose signatures are
	 * replaced, and in the name of the downloaded file checked by
	 * buildSignedByAnotherKeyIsNotInstalled.
	 */
	private static final String PKG = "com.sz.jalnonor";
	/**
	 * Serves as both the keystore password and the key password; keys() passes it to keytool for
	 * the store, and signedBuild reads the key with it.
	 */
	private static final char[] PASS = "secret".toCharArray();
	/**
	 * Shared by all tests in the JVM and created lazily by keys(), so key files made for one test
	 * are reused by later ones.
	 */
	private static File keyDir;
	/**
	 * Set only by settingsTab, so user() and any login check on it need settingsTab to have run
	 * first in the same test.
	 */
	private String email;

	@After
	public void tearDown() {
		Host.reset();
	}

	// ---------------------------------------------------------------- change password

	@Test
	public void changePasswordThenLogInSilentlyWithTheNewOne() throws Exception {
		// The account is created with old123, which the next steps use as the old password.
		CamSetting settings = settingsTab("old123");
		String oldToken = BaseApplication.getInstance().getToken();
		Activity screen = item(settings, 0);
		assertTrue(screen instanceof UpdataPwd);
		passwords(screen, "old123", "new456", "new456");
		// Completion is judged by Main coming back on top; the next line then expects the settings
		// tab to be the current screen.
		assertTrue(Host.until(20000, onTop(Main.class)));
		assertTrue(Host.current() instanceof CamSetting);
		assertTrue(ShadowToast.showedToast("Password changed"));
		SharedPreUtils prefs = SharedPreUtils.getInstance(settings);
		assertEquals("new456", prefs.getString("password", null));
		String token = prefs.getString("token", null);
		// A changed token shows that the app logged in again with the new password and stored the
		// token it got back.
		assertNotEquals(oldToken, token);
		// Asks the server directly: the new token is accepted, the new password logs in, and the
		// old one now fails with 3203.
		assertEquals(200, code("/family/get_list", "uid", uid(), "token", token, "method", "get"));
		assertEquals(200, code("/user/login", "username", email, "password", "new456"));
		assertEquals(3203, code("/user/login", "username", email, "password", "old123"));
	}

	@Test
	public void changePasswordRefusesEmptyAndMismatchedFields() throws Exception {
		Activity screen = item(settingsTab("old123"), 0);
		passwords(screen, "old123", "", "");
		assertEquals(str(R.string.password_text_1), ShadowToast.getTextOfLatestToast());
		// The empty case is checked first; the same screen is then reused for a mismatched retype,
		// which must give a different toast.
		passwords(screen, "old123", "new456", "new457");
		assertEquals(str(R.string.password_text_2), ShadowToast.getTextOfLatestToast());
		// Waits so that any late request could land, then checks that the screen stayed and the
		// server still holds the old password.
		Host.settle(2000);
		assertTrue(Host.top() instanceof UpdataPwd);
		assertEquals("old123", user().getString("password"));
	}

	@Test
	public void changePasswordWithAWrongOldOneShowsTheServersMessage() throws Exception {
		Activity screen = item(settingsTab("old123"), 0);
		passwords(screen, "wrong1", "new456", "new456");
		// The toast text comes from the server's reply, not from the app's resources.
		assertTrue(Host.until(20000, toast("The old password is wrong")));
		Host.settle(1000);
		assertTrue(Host.top() instanceof UpdataPwd);
		assertEquals("old123", user().getString("password"));
	}

	// ---------------------------------------------------------------- feedback

	@Test
	public void feedbackIsStoredOnTheServer() throws Exception {
		Activity screen = item(settingsTab("pwd123"), 1);
		assertTrue(screen instanceof FeedBack);
		// The padding is deliberate: the stored content asserted below is the trimmed text.
		type(screen, R.id.feedback_content, "  The picture freezes at night  ");
		screen.findViewById(R.id.btn_submit).performClick();
		assertTrue(Host.until(20000, onTop(Main.class)));
		assertEquals(str(R.string.feedback_message), ShadowToast.getTextOfLatestToast());
		// The server's "state" stub returns its whole state; this test's entry is taken as the
		// last one in the feedback array.
		JSONArray all = CloudServer.stub("state", null).getJSONArray("feedback");
		JSONObject last = all.getJSONObject(all.length() - 1);
		assertEquals(uid(), last.getInt("uid"));
		assertEquals("The picture freezes at night", last.getString("content"));
		assertEquals(str(R.string.feedback), last.getString("name"));
	}

	@Test
	public void feedbackRefusesAnEmptyText() throws Exception {
		Activity screen = item(settingsTab("pwd123"), 1);
		// Whitespace only must count as empty, giving the feedback_message_null toast and no
		// server entry for this uid.
		type(screen, R.id.feedback_content, "   ");
		screen.findViewById(R.id.btn_submit).performClick();
		assertEquals(str(R.string.feedback_message_null), ShadowToast.getTextOfLatestToast());
		Host.settle(2000);
		assertTrue(Host.top() instanceof FeedBack);
		JSONArray all = CloudServer.stub("state", null).getJSONArray("feedback");
		for (int i = 0; i < all.length(); i++) {
			assertNotEquals(uid(), all.getJSONObject(i).getInt("uid"));
		}
	}

	// ---------------------------------------------------------------- app update

	@Test
	public void newerBuildIsDownloadedAndHandedToTheInstaller() throws Exception {
		// The build is signed with the same key the installed package reports, so the certificate
		// check should pass.
		byte[] apk = signedBuild("app");
		installedSignedBy("app");
		CloudServer.stub("build", CloudServer.body("package", PKG, "versionCode", 2,
				"apk_base64", Base64.encodeToString(apk, Base64.NO_WRAP)));
		Dialog progress = download(settingsTab("pwd123"));
		// Waits up to five minutes for the progress dialog to close, since download and checks run
		// before it goes.
		assertTrue(Host.until(300000, closed(progress)));
		assertEquals(1, Host.external.size());
		Intent install = Host.external.get(0);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File got = new File(install.getData().getPath());
		// The file handed to the installer must hold exactly the bytes the server sent.
		assertTrue(Arrays.equals(apk, Files.readAllBytes(got.toPath())));
	}

	@Test
	public void buildSignedByAnotherKeyIsNotInstalled() throws Exception {
		// Signed with a different key than the installed one, so the build must be refused and its
		// saved file must not remain.
		byte[] apk = signedBuild("other");
		installedSignedBy("app");
		CloudServer.stub("build", CloudServer.body("package", PKG, "versionCode", 2,
				"apk_base64", Base64.encodeToString(apk, Base64.NO_WRAP)));
		Dialog progress = download(settingsTab("pwd123"));
		assertTrue(Host.until(300000, closed(progress)));
		Host.settle(1000);
		assertTrue(Host.external.isEmpty());
		assertFalse(new File(Environment.getExternalStorageDirectory(), PKG + "-2.apk").exists());
	}

	@Test
	public void noNewerBuildToastsTheLatestVersion() throws Exception {
		// versionCode 1 is offered as not newer, so the app should only toast that it is up to
		// date.
		CloudServer.stub("build", CloudServer.body("package", PKG, "versionCode", 1, "apk_base64", "UEsFBgAAAAAAAAAAAAAAAAAAAAAAAA=="));
		item(settingsTab("pwd123"), 2);
		assertTrue(Host.until(20000, toast(str(R.string.setting_updata_item_1))));
		// Any dialog shown must be a progress dialog, which means no download offer appeared.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertTrue(shown instanceof ProgressDialog);
		}
	}

	// ---------------------------------------------------------------- log out

	@Test
	public void logOutDeletingFilesEndsTheSession() throws Exception {
		CamSetting settings = settingsTab("pwd123");
		File saved = savedFile();
		int uid = uid();
		String token = BaseApplication.getInstance().getToken();
		logOut(settings, true);
		assertFalse(saved.exists());
		// After logging out, the token preference is an empty string, not a missing key.
		assertEquals("", SharedPreUtils.getInstance(RuntimeEnvironment.getApplication()).getString("token", null));
		// The session token taken before logout must now be rejected by the server with 401.
		assertEquals(401, code("/family/get_list", "uid", uid, "token", token, "method", "get"));
	}

	@Test
	public void logOutKeepingFilesLeavesThemOnDisk() throws Exception {
		CamSetting settings = settingsTab("pwd123");
		File saved = savedFile();
		// Opens the exit dialog and cancels it first, to show that cancelling neither logs out nor
		// keeps the dialog open.
		settings.findViewById(R.id.btn_exit).performClick();
		Dialog cancelled = ShadowDialog.getLatestDialog();
		cancelled.findViewById(R.id.btn_canter).performClick();
		assertFalse(cancelled.isShowing());
		logOut(settings, false);
		assertTrue(saved.exists());
	}

	// ---------------------------------------------------------------- helpers

	/** A new account logged in, Main's settings tab tapped. */
	private CamSetting settingsTab(String pwd) {
		// A new email on each call gives every test its own account on the shared server.
		email = Accounts.newEmail();
		Accounts.create(email, pwd);
		Accounts.logIn(email, pwd);
		Host.top().findViewById(R.id.rb_setting).performClick();
		Host.settle(500);
		// Throws ClassCastException if the settings tab did not become the current screen.
		return (CamSetting) Host.current();
	}

	/** Taps the settings row; the screen on top then. */
	private static Activity item(CamSetting settings, int position) {
		ListView list = (ListView) settings.findViewById(R.id.mListView);
		// getChildAt counts visible rows, so this matches the adapter position only while the list
		// is unscrolled; the assertion catches a missing row.
		View row = list.getChildAt(position);
		assertTrue(row != null && row.isShown());
		// The position and the adapter's id are passed as a real tap would pass them, so the app's
		// item listener sees the same values.
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		Host.settle(500);
		return Host.top();
	}

	private static void passwords(Activity screen, String old, String pwd, String again) {
		type(screen, R.id.et_old_pwd, old);
		type(screen, R.id.et_new_password, pwd);
		type(screen, R.id.et_retype_new_password, again);
		screen.findViewById(R.id.btn_submit).performClick();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Taps the version row, accepts the download; the progress dialog. */
	private static Dialog download(CamSetting settings) {
		item(settings, 2);
		// Waits for a dialog that is showing and is not a ProgressDialog, i.e. the download offer,
		// skipping the progress dialog from the version check.
		assertTrue(Host.until(20000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && !(d instanceof ProgressDialog);
			}
		}));
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(str(R.string.setting_updata_item_3), shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle(200);
		// Assumes that, after accepting, the latest dialog is the download's progress dialog.
		return ShadowDialog.getLatestDialog();
	}

	private static void logOut(CamSetting settings, boolean deleteFiles) {
		settings.findViewById(R.id.btn_exit).performClick();
		Host.settle(200);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A click toggles the checkbox; with false it is left as the dialog opened it.
		if (deleteFiles) {
			dialog.findViewById(R.id.cb_delete_file).performClick();
		}
		dialog.findViewById(R.id.btn_ok).performClick();
		assertTrue(Host.until(20000, onTop(UserLoginActivity.class)));
	}

	private static File savedFile() throws Exception {
		File dir = new File(ConstantGloble.IMAGE_PATH);
		// deleteOnExit removes files in reverse order of registration, so the snapshot is deleted
		// before its directory.
		assertTrue(dir.isDirectory() || dir.mkdirs());
		dir.deleteOnExit();
		File f = new File(dir, "snapshot.jpg");
		Files.write(f.toPath(), new byte[] { 1, 2, 3 });
		f.deleteOnExit();
		return f;
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static int uid() {
		return BaseApplication.getInstance().getUid();
	}

	/**
	 * Looks the test's account up by email in the server state and fails the test if it is
	 * missing.
	 */
	private JSONObject user() throws Exception {
		JSONArray users = CloudServer.stub("state", null).getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (email.equals(users.getJSONObject(i).getString("username"))) {
				return users.getJSONObject(i);
			}
		}
		throw new AssertionError("no user " + email);
	}

	private static Callable<Boolean> onTop(final Class<? extends Activity> cls) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cls.isInstance(Host.top());
			}
		};
	}

	private static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		};
	}

	private static Callable<Boolean> closed(final Dialog dialog) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !dialog.isShowing();
			}
		};
	}

	/** What the app's server call answers (_status._code), posted as the app posts. */
	private static int code(String path, Object... keyValues) throws Exception {
		// Builds the body from alternating keys and values, e.g. ("username", email, "password",
		// "new456"), and returns the status code the server answers.
		return CloudServer.code(path, CloudServer.body(keyValues));
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		// Copies up to 8192 bytes per read until read returns -1, then closes the stream.
		for (int n; (n = in.read(b)) != -1; ) {
			buf.write(b, 0, n);
		}
		in.close();
		return buf.toByteArray();
	}

	// ---------------------------------------------------------------- builds and signatures

	/** The app's own package (manifest and resources, as aapt built it), JAR-signed with that key; its bytes. */
	private static byte[] signedBuild(String alias) throws Exception {
		KeyStore ks = keys(alias);
		PrivateKey key = (PrivateKey) ks.getKey(alias, PASS);
		CertPath chain = CertificateFactory.getInstance("X.509").generateCertPath(Arrays.asList(ks.getCertificateChain(alias)));
		// The aapt-built package must already exist at this path; its entries are re-signed, not
		// rebuilt.
		ZipFile in = new ZipFile("target/resources.ap_");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Writes a JAR-signed copy of every entry into out; the source zip is closed afterwards.
		new JarSigner.Builder(key, chain).build().sign(in, out);
		in.close();
		return out.toByteArray();
	}

	/** The installed app carries that key's certificate, as a signed install does. */
	private static void installedSignedBy(String alias) throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// Replaces the signatures on the package info the shadow package manager holds, so the app
		// sees the alias key's certificate as the installed one.
		shadowOf(pm).getInternalMutablePackageInfo(PKG).signatures =
				new Signature[] { new Signature(keys(alias).getCertificate(alias).getEncoded()) };
	}

	/** A key pair with a self-signed certificate, made by keytool once per JVM. */
	private static synchronized KeyStore keys(String alias) throws Exception {
		// Synchronized so that concurrent callers create only one temporary directory and one file
		// per alias.
		if (keyDir == null) {
			keyDir = Files.createTempDirectory("keys").toFile();
			keyDir.deleteOnExit();
		}
		File file = new File(keyDir, alias + ".p12");
		if (!file.exists()) {
			// keytool is taken from the running JDK's java.home; it runs only when this alias's
			// file is absent, i.e. once per alias per JVM.
			run(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", file.getPath(),
					"-storetype", "PKCS12", "-storepass", new String(PASS), "-alias", alias, "-keyalg", "RSA",
					"-keysize", "2048", "-dname", "CN=" + alias, "-validity", "1000");
			file.deleteOnExit();
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(file);
		ks.load(in, PASS);
		in.close();
		return ks;
	}

	private static void run(String... cmd) throws Exception {
		// Merges stderr into stdout and reads it all before waitFor, so the process cannot stall
		// on a full pipe; the output becomes the failure message on a non-zero exit.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		byte[] out = read(p.getInputStream());
		assertEquals(new String(out, "UTF-8"), 0, p.waitFor());
	}
}
