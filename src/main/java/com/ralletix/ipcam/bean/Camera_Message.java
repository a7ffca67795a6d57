/*
 * Serializable holder for one camera's identity, viewing credentials, channel, start time,
 * connection state and family id. Its getters and setters store and return values without any
 * checks.
 */
package com.ralletix.ipcam.bean;

import java.io.Serializable;

public class Camera_Message implements Serializable {
	/**
	 * mDevUUID and mDevUID are separate fields with separate accessors; neither is filled from the
	 * other.
	 */
	String mDevUUID;
	String mDevUID;
	String mDevNickName;
	String mViewAcc;
	String mViewPwd;
	int mCameraChannel;
	long startTime;
	/**
	 * Status is a free-form String, and no allowed values are defined here.
	 */
	String conn_status;
	/**
	 * Stays null until setFamilyId is called.
	 */
	String familyId;

	public String getFamilyId() {
		return familyId;
	}

	public void setFamilyId(String familyId) {
		this.familyId = familyId;
	}

	public String getmDevUUID() {
		return mDevUUID;
	}

	public void setmDevUUID(String mDevUUID) {
		this.mDevUUID = mDevUUID;
	}

	public String getmDevUID() {
		return mDevUID;
	}

	public void setmDevUID(String mDevUID) {
		this.mDevUID = mDevUID;
	}

	public String getConn_status() {
		return conn_status;
	}

	public void setConn_status(String conn_status) {
		this.conn_status = conn_status;
	}

	public String getmDevNickName() {
		return mDevNickName;
	}

	public void setmDevNickName(String mDevNickName) {
		this.mDevNickName = mDevNickName;
	}

	public String getmViewAcc() {
		return mViewAcc;
	}

	public void setmViewAcc(String mViewAcc) {
		this.mViewAcc = mViewAcc;
	}

	public String getmViewPwd() {
		return mViewPwd;
	}

	public void setmViewPwd(String mViewPwd) {
		this.mViewPwd = mViewPwd;
	}

	public int getmCameraChannel() {
		return mCameraChannel;
	}

	public void setmCameraChannel(int mCameraChannel) {
		this.mCameraChannel = mCameraChannel;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

}
