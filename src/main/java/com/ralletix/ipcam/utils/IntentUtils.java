package com.ralletix.ipcam.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import com.ralletix.ipcam.globle.ConstantGloble;

import java.io.File;
import java.util.HashMap;

/**
 * Starts screens. None of these closes the calling screen.
 */
public class IntentUtils {

	public static void startActivity(Context context, Class<?> cls) {
		startActivity(context, cls, null);
	}

	/** The map, when given, goes in as the Serializable extra ConstantGloble.SENDDATA. */
	public static void startActivity(Context context, Class<?> cls,
			HashMap<String, String> map) {
		Intent intent = new Intent(context, cls);
		if (map != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable(ConstantGloble.SENDDATA, map);
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}

	public static void startResultActivity(Activity activity, Class<?> cls,
			int requestCode) {
		activity.startActivityForResult(new Intent(activity, cls), requestCode);
	}

	/** Picks a contact; the answer comes with ConstantGloble.REQUEST_CONTACT. */
	public static void startContacts(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		activity.startActivityForResult(intent, ConstantGloble.REQUEST_CONTACT);
	}

	/** Hands the apk to the package installer, from the main thread. */
	public static void installApk(final Context context, File file) {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				context.startActivity(intent);
			}
		});
	}
}
