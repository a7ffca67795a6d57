package com.ralletix.ipcam.utils;

/**
 * Byte helpers for logging.
 */
public class BluetoothUtils {

	/** Upper-case hex, two digits a byte; "" for null. */
	public static String byteArray2HexStr(byte[] data) {
		if (data == null)
			return "";
		StringBuilder builder = new StringBuilder(data.length * 2);
		for (byte b : data) {
			builder.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)));
			builder.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
		}
		return builder.toString();
	}
}
