package com.tutk.P2PCam264;

import com.tutk.IOTC.Camera;

import java.util.UUID;

/**
 * One camera of the list: the IOTC Camera plus the name and UID it was made with (the view account
 * is given again to start). getUUID is a random id fixed for this object, so two objects for the
 * same UID have different ids.
 */
public class MyCamera extends Camera {

	private final String mName;
	private final String mUID;
	private final String mUUID = UUID.randomUUID().toString();

	public MyCamera(String name, String uid, String acc, String pwd) {
		mName = name;
		mUID = uid;
	}

	/** Starts the IOTC module; calling it again does nothing. */
	public static void init() {
		Camera.init();
	}

	public String getUID() {
		return mUID;
	}

	public String getUUID() {
		return mUUID;
	}

	public String getName() {
		return mName;
	}
}
