package com.sz.jalnonor;

import android.app.Activity;
import android.widget.EditText;

import com.ralletix.ipcam.activity.Main;
import com.sz.qw.UserLoginActivity;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/** Accounts on the cloud replacement, and logging in through the app's own login screen. */
public final class Accounts {
	private static final AtomicInteger COUNT = new AtomicInteger();

	private Accounts() {
	}

	/** An e-mail no other test uses, so tests never share server state. */
	public static String newEmail() {
		return "user" + COUNT.incrementAndGet() + "." + System.nanoTime() + "@mail.example";
	}

	/** Makes the account on the server (as an earlier registration did); returns its uid. */
	public static int create(String email, String password) {
		return CloudServer.stub("user", CloudServer.body("username", email, "password", password)).optInt("uid");
	}

	/** Types e-mail and password into the login screen and taps next; the screen that shows then. */
	public static Activity logIn(String email, String password) {
		CloudServer.ensureRunning();
		Activity login = Host.launch(UserLoginActivity.class);
		((EditText) login.findViewById(R.id.username)).setText(email);
		((EditText) login.findViewById(R.id.password_tv)).setText(password);
		login.findViewById(R.id.button_next).performClick();
		Host.until(20000, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Host.top() instanceof Main;
			}
		});
		return Host.current();
	}

	/** A new account, logged in: Main with its first tab showing. */
	public static Activity newUserInMain(String password) {
		String email = newEmail();
		create(email, password);
		return logIn(email, password);
	}
}
