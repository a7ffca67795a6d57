package com.tutk.P2PCam264;

import android.app.Activity;

import com.ralletix.ipcam.BaseApplication;
import com.ralletix.ipcam.activity.CamList;
import com.ralletix.ipcam.activity.Main;
import com.ralletix.ipcam.globle.LogUtils;
import com.ralletix.ipcam.utils.IntentUtils;

/**
 * The live view NotificationActivity opens for a push. Its extras carry no is_admin, so the
 * settings button stays hidden, and when the app had no camera list open the camera is made
 * here (LiveViewActivity does that when CamList.mCameraList lacks the uid). Nothing waits for its
 * result; leaving opens the main screen when no camera list is open beneath it.
 */
public class Notification_LiveViewActivity extends LiveViewActivity {

	@Override
	protected void leave() {
		if (!isCamListOpen()) {
			LogUtils.e("Notification_LiveView--open Main");
			IntentUtils.startActivity(this, Main.class);
		}
		super.leave();
	}

	private boolean isCamListOpen() {
		for (Activity activity : BaseApplication.getInstance().mActivities) {
			if (activity instanceof CamList && !activity.isFinishing()) {
				return true;
			}
		}
		return false;
	}
}
