/*
 * Saves and reads a Wi-Fi key in the app's default SharedPreferences, using the SSID as the
 * preference key. The literal "NULL" stands for no key, both when a null key is saved and when a
 * null SSID or a missing entry is read.
 */
package com.ralletix.ipcam.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralletix.ipcam.BaseApplication;

/**
 * @ClassName: WifiPreSharedKey
 * @description WifiPreSharedKey
 * 
 */
public class WifiPreSharedKey {

	public static void saveWifiKeyBySSID(String wifiSSID, String wifiKey) {

		if (wifiKey == null) {
			// A null key is saved as "NULL", so it reads back the same as an SSID that was never
			// saved.
			wifiKey = "NULL";
		}

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(BaseApplication.getInstance());
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(wifiSSID, wifiKey);
		editor.commit();
	}

	public static String getWifiKeyBySSID(String wifiSSID) {
		String wifiKey = "NULL";
		if (null != wifiSSID) {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(BaseApplication.getInstance());
			wifiKey = preferences.getString(wifiSSID, "NULL");
		}

		return wifiKey;
	}
}
