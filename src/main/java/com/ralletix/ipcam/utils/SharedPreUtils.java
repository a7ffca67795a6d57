package com.ralletix.ipcam.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralletix.ipcam.globle.ConstantGloble;

/**
 * String values in the preferences file ConstantGloble.SHARED_PREF_FILE_NAME. The user id is
 * kept as text under "uid", the same key login writes with addOrModify.
 */
public class SharedPreUtils {
	private static SharedPreUtils instance;
	private final Context mContext;
	private final SharedPreferences mPreferences;

	private SharedPreUtils(Context context) {
		mContext = context;
		mPreferences = context.getSharedPreferences(
				ConstantGloble.SHARED_PREF_FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Keeps the application context; a new application (a new process or test) gets a new
	 * instance.
	 */
	public static synchronized SharedPreUtils getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context
				.getApplicationContext() : context;
		if (instance == null || instance.mContext != app) {
			instance = new SharedPreUtils(app);
		}
		return instance;
	}

	/** A null value removes the key. */
	public void addOrModify(String key, String value) {
		mPreferences.edit().putString(key, value).commit();
	}

	public String getString(String key, String def) {
		return mPreferences.getString(key, def);
	}

	public String getMobile() {
		return getString("mobile", "");
	}

	public String getUserName() {
		return getString("username", "");
	}

	public void setUserId(int uid) {
		addOrModify("uid", String.valueOf(uid));
	}

	/** 0 when no uid is stored, or it is blank or not a number. */
	public int getUserId() {
		String uid = getString("uid", "");
		try {
			return Integer.parseInt(uid.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
