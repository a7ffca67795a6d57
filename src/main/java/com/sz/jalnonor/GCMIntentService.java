package com.sz.jalnonor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ralletix.ipcam.BaseApplication;
import com.ralletix.ipcam.globle.LogUtils;
import com.ralletix.ipcam.note.MyHttpUtils;
import com.ralletix.ipcam.utils.TimeUtils;
import com.sz.qw.NotificationActivity;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The app's push service. The GCM receiver hands it registration results and messages. A
 * message (extras ipcam_mac = the camera's did, time = epoch seconds, sd_in) becomes a
 * notification whose tap opens NotificationActivity with those extras. A new registration id is
 * sent to the server for the saved login, as CamList sends an existing one when it opens.
 */
public class GCMIntentService extends GCMBaseIntentService {

	/** The sender id CamList registers with. */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	private static final String TAG = "GCMIntentService";

	public GCMIntentService() {
		super(SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		LogUtils.e(TAG, "registered: " + registrationId);
		HashMap<String, Object> heads = new HashMap<String, Object>();
		heads.put("uid", BaseApplication.getInstance().getUid());
		heads.put("token", BaseApplication.getInstance().getToken());
		heads.put("deviceToken", registrationId);
		heads.put("clientType", "android");
		MyHttpUtils.request("https://api.camera-service.example/v1/device/setdevicetoken",
				new JSONObject(heads).toString(), new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> response) {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e(TAG, "device token not sent: " + msg);
					}
				});
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		LogUtils.e(TAG, "unregistered: " + registrationId);
	}

	@Override
	protected void onError(Context context, String errorId) {
		LogUtils.e(TAG, "error: " + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// Push data arrives as text; NotificationActivity reads ipcam_mac and time as Strings and
		// sd_in as an int.
		String did = intent.getStringExtra("ipcam_mac");
		String time = intent.getStringExtra("time");
		int sdIn = Integer.parseInt(intent.getStringExtra("sd_in"));
		LogUtils.e(TAG, "message: ipcam_mac=" + did + " time=" + time + " sd_in=" + sdIn);

		Intent open = new Intent(context, NotificationActivity.class);
		open.putExtra("ipcam_mac", did);
		open.putExtra("time", time);
		open.putExtra("sd_in", sdIn);
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// One notification per message, each with its own PendingIntent so the extras stay apart.
		int id = (int) (System.currentTimeMillis() & 0x7fffffff);
		PendingIntent pending = PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT);

		long whenMs = Long.parseLong(time) * 1000L;
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(R.drawable.icon_camera_big)
				.setContentTitle(context.getString(R.string.push_title))
				.setContentText(context.getString(R.string.push_text, did,
						TimeUtils.getDateToString(whenMs, "yyyy-MM-dd HH:mm:ss")))
				.setWhen(whenMs)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
				.setContentIntent(pending);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
	}
}
