package com.tutk.P2PCam264;

/**
 * The live view NotificationActivity opens for a push. Its extras carry no is_admin, so the
 * settings button stays hidden, and when the app had no camera list open the camera is made
 * here (LiveViewActivity does that when CamList.mCameraList lacks the uid).
 */
public class Notification_LiveViewActivity extends LiveViewActivity {
}
