// Stand-in for the TUTK IOTC SDK (not served anywhere): IO control types and message layouts (little-endian).
package com.tutk.IOTC;

import java.util.Calendar;

/**
 * The IO control types the app and the simulated camera use, and builders for their messages.
 */
public class AVIOCTRLDEFs {

	public static final int IOTYPE_USER_IPCAM_LISTEVENT_REQ = 0x318;
	public static final int IOTYPE_USER_IPCAM_LISTEVENT_RESP = 0x319;
	public static final int IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL = 0x31A;
	public static final int IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP = 0x31B;
	public static final int IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ = 0x320;
	public static final int IOTYPE_USER_IPCAM_SETSTREAMCTRL_RESP = 0x321;
	public static final int IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ = 0x322;
	public static final int IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP = 0x323;
	public static final int IOTYPE_USER_IPCAM_GETMOTIONDETECT_REQ = 0x326;
	public static final int IOTYPE_USER_IPCAM_GETMOTIONDETECT_RESP = 0x327;
	/** Named by the app; the simulated camera has one stream kind and never sends it. */
	public static final int IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_RESP = 0x329;
	public static final int IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ = 0x3A0;
	public static final int IOTYPE_USER_IPCAM_GET_TIMEZONE_RESP = 0x3A1;
	public static final int IOTYPE_USER_IPCAM_SET_TIMEZONE_REQ = 0x3B0;
	public static final int IOTYPE_USER_IPCAM_SET_TIMEZONE_RESP = 0x3B1;

	/** Play control commands (0x31A) and the END notice of 0x31B. */
	public static final int AVIOCTRL_RECORD_PLAY_PAUSE = 0;
	public static final int AVIOCTRL_RECORD_PLAY_STOP = 1;
	public static final int AVIOCTRL_RECORD_PLAY_END = 7;
	public static final int AVIOCTRL_RECORD_PLAY_START = 0x10;

	/** Event kinds of the event list: motion seen, motion over. */
	public static final int AVIOCTRL_EVENT_MOTIONDECT = 1;
	public static final int AVIOCTRL_EVENT_MOTIONPASS = 4;

	/** [0] channel, [4] reserved. */
	public static class SMsgAVIoctrlGetStreamCtrlReq {
		public static byte[] parseContent(int channel) {
			byte[] result = new byte[8];
			System.arraycopy(Packet.intToByteArray_Little(channel), 0, result, 0, 4);
			return result;
		}
	}

	/** [0] channel, [4] quality (1 HD ... 5 lowest), [5..7] reserved. */
	public static class SMsgAVIoctrlSetStreamCtrlReq {
		public static byte[] parseContent(int channel, byte quality) {
			byte[] result = new byte[8];
			System.arraycopy(Packet.intToByteArray_Little(channel), 0, result, 0, 4);
			result[4] = quality;
			return result;
		}
	}

	/**
	 * 268 bytes: [0] cbSize, [4] isSupportTimeZone, [8] GMT difference (hours + 12 on this camera),
	 * [12..267] the zone's name, NUL padded.
	 */
	public static class SMsgAVIoctrlTimeZone {
		public static final int SIZE = 268;
		public static final int NAME_SIZE = 256;

		public static byte[] parseContent(int cbSize, int isSupport, int gmtDiff, byte[] name) {
			byte[] result = new byte[SIZE];
			System.arraycopy(Packet.intToByteArray_Little(cbSize), 0, result, 0, 4);
			System.arraycopy(Packet.intToByteArray_Little(isSupport), 0, result, 4, 4);
			System.arraycopy(Packet.intToByteArray_Little(gmtDiff), 0, result, 8, 4);
			if (name != null) {
				System.arraycopy(name, 0, result, 12, Math.min(name.length, NAME_SIZE));
			}
			return result;
		}
	}

	/**
	 * 8 bytes: year (u16), month 1-12, day, weekday (Calendar.DAY_OF_WEEK), hour, minute, second; the
	 * fields are read as the phone's local time.
	 */
	public static class STimeDay {
		public static final int SIZE = 8;
		private final byte[] mBuf = new byte[SIZE];

		public STimeDay(byte[] data) {
			System.arraycopy(data, 0, mBuf, 0, Math.min(SIZE, data.length));
		}

		public byte[] toByteArray() {
			return mBuf.clone();
		}

		public long getTimeInMillis() {
			Calendar cal = Calendar.getInstance();
			cal.clear();
			cal.set((mBuf[0] & 0xFF) | ((mBuf[1] & 0xFF) << 8), (mBuf[2] & 0xFF) - 1, mBuf[3] & 0xFF, mBuf[5] & 0xFF,
					mBuf[6] & 0xFF, mBuf[7] & 0xFF);
			return cal.getTimeInMillis();
		}

		public static byte[] parseContent(int year, int month, int day, int wday, int hour, int minute, int second) {
			return new byte[] { (byte) year, (byte) (year >>> 8), (byte) month, (byte) day, (byte) wday, (byte) hour,
					(byte) minute, (byte) second };
		}

		public static byte[] parseContent(long timeInMillis) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(timeInMillis);
			return parseContent(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH),
					cal.get(Calendar.DAY_OF_WEEK), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
					cal.get(Calendar.SECOND));
		}
	}
}
