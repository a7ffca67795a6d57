/*
 * Reads and writes per-device settings and general typed values in one private SharedPreferences
 * file named by SharedPreferenceskey, reached through a lazily created shared instance. The device
 * switches build their key by appending a fixed suffix to the device uid, and they store values
 * through putBoolean and read them back through getBoolean. Every write commits synchronously, and
 * its success result is discarded.
 */
package com.ralletix.ipcam.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class DeviceMessage {
	private static DeviceMessage instance = null;
	/**
	 * This is the preferences file name that every accessor and Delete open, so changing it leaves
	 * values saved under the old name unreachable.
	 */
	public String SharedPreferenceskey = "IPC";
	public String Share_Name = "myIpc";

	/**
	 * The instance is created on the first call and returned on every later call.
	 */
	public static DeviceMessage getInstance() {
		if (instance == null) {
			instance = new DeviceMessage();
		}
		return instance;
	}

	/**
	 * The key is the uid plus "Move", so uid "ABC" reads "ABCMove", and a missing key gives false.
	 */
	public Boolean getMoveSwitch(String uid, Context context) {
		return getBoolean(context, uid+"Move", false);
	}

	/**
	 * flag is unboxed on write, so a null flag throws NullPointerException.
	 */
	public void setMoveSwitch(String uid, Context context, Boolean flag) {
		System.out.println("--tMoveSound:" + flag);
		putBoolean(context, uid+"Move", flag);

	}

	/**
	 * The suffix differs from the one in getMoveSwitch ("ABCMoveSound" versus "ABCMove"), so the
	 * two switches are stored independently.
	 */
	public Boolean getMoveSoundSwitch(String uid, Context context) {
		return getBoolean(context, uid+"MoveSound", false);
	}

	public void setMoveSoundSwitch(String uid, Context context, Boolean flag) {
		System.out.println("--tMoveSound:" + flag);
		putBoolean(context, uid+"MoveSound", flag);

	}

	public Boolean getSoundSwitch(String uid, Context context) {
		return getBoolean(context, uid+"Sound", false);
	}

	public void setSoundSwitch(String uid, Context context, Boolean flag) {
		System.out.println("--Sound:" + flag);
		putBoolean(context, uid+"Sound", flag);
	}

	/**
	 * Returns the given context unchanged, so getSharedPreferences is called on whatever the
	 * caller passes.
	 */
	private Context getAppContext(Context context) {
		return context;
	}

	/**
	 * commit writes to disk before returning and reports success, but the result is ignored here
	 * and in the other put methods.
	 */
	public void putString(Context mcontext, String key, String value) {

		SharedPreferences settings = getAppContext(mcontext)
				.getSharedPreferences(SharedPreferenceskey,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public void putInt(Context mcontext, String key, int value) {
		SharedPreferences settings = getAppContext(mcontext)
				.getSharedPreferences(SharedPreferenceskey,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * The Long is unboxed when it is stored, so a null value throws NullPointerException, as it
	 * also does in putFloat.
	 */
	public void putLong(Context mcontext, String key, Long value) {
		SharedPreferences settings = getAppContext(mcontext)
				.getSharedPreferences(SharedPreferenceskey,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public void putFloat(Context mcontext, String key, Float value) {
		SharedPreferences settings = getAppContext(mcontext)
				.getSharedPreferences(SharedPreferenceskey,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat(key, value);
		editor.commit();
	}

	public void putBoolean(Context mcontext, String key, Boolean value) {
		SharedPreferences settings = getAppContext(mcontext)
				.getSharedPreferences(SharedPreferenceskey,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * Clears every key in the file, which removes all devices' switches together with any other
	 * values written here.
	 */
	public void Delete(Context mcontext) {
		SharedPreferences settings = getAppContext(mcontext)
				.getSharedPreferences(SharedPreferenceskey,
						Context.MODE_PRIVATE);
		settings.edit().clear().commit();
	}

	public String getString(Context mcontext, String key, String defValue) {
		SharedPreferences settings = getAppContext(mcontext)
				.getSharedPreferences(SharedPreferenceskey,
						Context.MODE_PRIVATE);
		return settings.getString(key, defValue);
	}

	/**
	 * A key that was stored with another type makes the SharedPreferences getter throw
	 * ClassCastException instead of returning defValue.
	 */
	public int getInt(Context mcontext, String key, int defValue) {
		SharedPreferences settings = getAppContext(mcontext)
				.getSharedPreferences(SharedPreferenceskey,
						Context.MODE_PRIVATE);
		return settings.getInt(key, defValue);
	}

	public long getLong(Context mcontext, String key, long defValue) {
		SharedPreferences settings = getAppContext(mcontext)
				.getSharedPreferences(SharedPreferenceskey,
						Context.MODE_PRIVATE);
		return settings.getLong(key, defValue);
	}

	public float getFloat(Context mcontext, String key, float defValue) {
		SharedPreferences settings = getAppContext(mcontext)
				.getSharedPreferences(SharedPreferenceskey,
						Context.MODE_PRIVATE);
		return settings.getFloat(key, defValue);
	}

	public boolean getBoolean(Context mcontext, String key, boolean defValue) {
		SharedPreferences settings = getAppContext(mcontext)
				.getSharedPreferences(SharedPreferenceskey,
						Context.MODE_PRIVATE);
		return settings.getBoolean(key, defValue);
	}

}
