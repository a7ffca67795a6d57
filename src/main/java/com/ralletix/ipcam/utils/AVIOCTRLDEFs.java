package com.ralletix.ipcam.utils;

/**
 * The SDK's IO control types and layouts (com.tutk.IOTC.AVIOCTRLDEFs) plus the app's own request
 * layouts for SD-card playback. Ints are little-endian.
 */
public class AVIOCTRLDEFs extends com.tutk.IOTC.AVIOCTRLDEFs {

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
