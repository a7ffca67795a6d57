package com.ralletix.ipcam.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Small helpers for values, views and the phone's state.
 */
public class Utils {

	/**
	 * True when the value has content: not null, not empty after trim and not the text "null".
	 */
	public static boolean hasContent(Object value) {
		if (value == null)
			return false;
		String text = value.toString().trim();
		return text.length() > 0 && !text.equals("null");
	}

	/**
	 * The row view on screen for an adapter position (header rows counted), or null when that
	 * row is not shown.
	 */
	public static View getItemView(ListView listView, int position) {
		if (listView == null)
			return null;
		int child = position + listView.getHeaderViewsCount()
				- listView.getFirstVisiblePosition();
		if (child < 0 || child >= listView.getChildCount())
			return null;
		return listView.getChildAt(child);
	}

	/**
	 * True when the text holds anything but letters, digits, spaces, "-" and "_".
	 */
	public static boolean hasSpecialCharacter(String text) {
		if (text == null)
			return false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != ' ' && c != '-' && c != '_')
				return true;
		}
		return false;
	}

	public static int dip2px(float dp, Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	public static int getDisplayHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null)
			return false;
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * The phone's current offset from UTC as "GMT+hh:mm" or "GMT-hh:mm", "GMT+00:00" for UTC.
	 */
	public static String getCurrentTimeZone() {
		int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
		char sign = offset < 0 ? '-' : '+';
		offset = Math.abs(offset);
		return String.format(Locale.US, "GMT%c%02d:%02d", sign, offset / 60, offset % 60);
	}
}
