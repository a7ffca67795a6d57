package com.ralletix.ipcam.playback;

import java.util.Calendar;

/**
 * One recording on the camera's SD card: its start in epoch seconds and its type (0 record,
 * 1 alarm). The hour and minute are the start in the phone's time zone.
 */
public class PlayItem {
	private final long start_time;
	private final int event_type;
	private final int hour;
	private final int minute;

	public PlayItem(long start_time, int event_type) {
		this.start_time = start_time;
		this.event_type = event_type;
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(start_time * 1000L);
		hour = cal.get(Calendar.HOUR_OF_DAY);
		minute = cal.get(Calendar.MINUTE);
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

	public long getStart_time() {
		return start_time;
	}

	public int getEvent_type() {
		return event_type;
	}
}
