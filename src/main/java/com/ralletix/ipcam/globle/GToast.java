package com.ralletix.ipcam.globle;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts. A call from another thread is posted to the main thread; a null text shows
 * nothing.
 */
public class GToast {

	public static void show(Context context, int resId) {
		if (context == null)
			return;
		show(context, context.getString(resId));
	}

	public static void show(final Context context, final String text) {
		if (context == null || text == null)
			return;
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
