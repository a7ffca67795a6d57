package com.ralletix.ipcam.utils;

import java.util.Calendar;

/**
 * The app's own IO control types and request layouts for SD-card playback. Ints are
 * little-endian; a STimeDay is 8 bytes: year (2 bytes), month 1-12, day, weekday, hour, minute,
 * second.
 */
public class AVIOCTRLDEFs {
	public static final int IOTYPE_USER_IPCAM_LISTEVENT_REQ = 0x318;
	public static final int IOTYPE_USER_IPCAM_LISTEVENT_RESP = 0x319;
	public static final int IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL = 0x31A;
	public static final int IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP = 0x31B;
	public static final int IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ = 0x320;

	public static final int AVIOCTRL_RECORD_PLAY_PAUSE = 0x00;
	public static final int AVIOCTRL_RECORD_PLAY_STOP = 0x01;
	public static final int AVIOCTRL_RECORD_PLAY_END = 0x07;
	public static final int AVIOCTRL_RECORD_PLAY_START = 0x10;

	/** A time of day on the camera, read and written as local time. */
	public static class STimeDay {
		private final byte[] mBuf = new byte[8];
		private final int year;
		private final int month;
		private final int day;
		private final int hour;
		private final int minute;
		private final int second;

		public STimeDay(byte[] data) {
			System.arraycopy(data, 0, mBuf, 0, Math.min(8, data.length));
			year = (mBuf[0] & 0xFF) | ((mBuf[1] & 0xFF) << 8);
			month = mBuf[2] & 0xFF;
			day = mBuf[3] & 0xFF;
			hour = mBuf[5] & 0xFF;
			minute = mBuf[6] & 0xFF;
			second = mBuf[7] & 0xFF;
		}

		public byte[] toByteArray() {
			return mBuf.clone();
		}

		/** Milliseconds of this time read in the phone's time zone. */
		public long getTimeInMillis() {
			Calendar cal = Calendar.getInstance();
			cal.clear();
			cal.set(year, month - 1, day, hour, minute, second);
			return cal.getTimeInMillis();
		}

		public static byte[] parseContent(int year, int month, int day, int wday,
				int hour, int minute, int second) {
			byte[] result = new byte[8];
			result[0] = (byte) year;
			result[1] = (byte) (year >>> 8);
			result[2] = (byte) month;
			result[3] = (byte) day;
			result[4] = (byte) wday;
			result[5] = (byte) hour;
			result[6] = (byte) minute;
			result[7] = (byte) second;
			return result;
		}

		/** The STimeDay bytes of a moment in the phone's time zone. */
		static byte[] parseContent(long ms) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(ms);
			return parseContent(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
					cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.DAY_OF_WEEK),
					cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
					cal.get(Calendar.SECOND));
		}
	}

	/** 0x322: [0] channel, 4 reserved. */
	public static class SMsgAVIoctrlGetStreamCtrlReq {
		public static byte[] parseContent(int channel) {
			byte[] result = new byte[8];
			putInt(result, 0, channel);
			return result;
		}
	}

	/** 0x320: [0] channel, [4] quality, 3 reserved. */
	public static class SMsgAVIoctrlSetStreamCtrlReq {
		public static byte[] parseContent(int channel, byte quality) {
			byte[] result = new byte[8];
			putInt(result, 0, channel);
			result[4] = quality;
			return result;
		}
	}

	/** 0x326: [0] channel, 4 reserved. */
	public static class SMsgAVIoctrlGetMotionDetectReq {
		public static byte[] parseContent(int channel) {
			byte[] result = new byte[8];
			putInt(result, 0, channel);
			return result;
		}
	}

	/**
	 * 0x318: [0] channel, [4] start STimeDay, [12] stop STimeDay, [20] event, [21] status, 2
	 * reserved.
	 */
	public static class SMsgAVIoctrlListEventReq {
		public static byte[] parseConent(int channel, long startMs, long stopMs,
				byte event, byte status) {
			byte[] result = new byte[24];
			putInt(result, 0, channel);
			System.arraycopy(STimeDay.parseContent(startMs), 0, result, 4, 8);
			System.arraycopy(STimeDay.parseContent(stopMs), 0, result, 12, 8);
			result[20] = event;
			result[21] = status;
			return result;
		}
	}

	/** One record of the 0x319 answer: STimeDay, event, status, type, 1 reserved. */
	public static class SAvEvent {
		public static int getTotalSize() {
			return 12;
		}
	}

	/** 0x31A: [0] channel, [4] command, [8] param, [12] STimeDay, 4 reserved. */
	public static class SMsgAVIoctrlPlayRecord {
		public static byte[] parseContent(int channel, int command, int param,
				byte[] stTimeDay) {
			byte[] result = new byte[24];
			putInt(result, 0, channel);
			putInt(result, 4, command);
			putInt(result, 8, param);
			if (stTimeDay != null)
				System.arraycopy(stTimeDay, 0, result, 12, Math.min(8, stTimeDay.length));
			return result;
		}
	}

	private static void putInt(byte[] buf, int offset, int value) {
		buf[offset] = (byte) value;
		buf[offset + 1] = (byte) (value >>> 8);
		buf[offset + 2] = (byte) (value >>> 16);
		buf[offset + 3] = (byte) (value >>> 24);
	}
}
