package com.tutk.P2PCam264;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * What the list knows of one camera. It travels in Intents as a Serializable extra, so the snapshot
 * Bitmap is transient and arrives as null.
 */
public class DeviceInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public long DBID;
	public String UUID;
	public String NickName;
	public String UID;
	public String View_Account;
	public String View_Password;
	public String Status;
	public int EventNotification;
	public int ChannelIndex;
	public transient Bitmap Snapshot;
	public float version;

	public DeviceInfo(long DBID, String UUID, String NickName, String UID, String View_Account, String View_Password,
			String Status, int EventNotification, int ChannelIndex, Bitmap Snapshot, float version) {
		this.DBID = DBID;
		this.UUID = UUID;
		this.NickName = NickName;
		this.UID = UID;
		this.View_Account = View_Account;
		this.View_Password = View_Password;
		this.Status = Status;
		this.EventNotification = EventNotification;
		this.ChannelIndex = ChannelIndex;
		this.Snapshot = Snapshot;
		this.version = version;
	}
}
