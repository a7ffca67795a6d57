package com.ralletix.ipcam.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as text in the phone's time zone, and the names of saved files. File names end in
 * "_HHmmssSSS" before the extension, as FileUtils.getFileTime reads them; the day folder has no
 * "_".
 */
public class TimeUtils {

	/** The album header for a day: FileData.time_day, saved as "yyyy-MM-dd", shown as it is. */
	public static String getGMTTime(String time_day) {
		return time_day;
	}

	/** Now, in the pattern. */
	public static String getStringDate(String pattern) {
		return getDateToString(System.currentTimeMillis(), pattern);
	}

	/** Milliseconds for the text read with the pattern, 0 when it does not parse. */
	public static long getStringToDate(String date, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.US).parse(date).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getDateToString(long ms, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(ms));
	}

	public static String stampOrTime(long ms, String pattern) {
		return getDateToString(ms, pattern);
	}

	/** Today's folder name, "yyyy-MM-dd". */
	public static String getTimeFileName() {
		return getStringDate("yyyy-MM-dd");
	}

	/** A snapshot file name, "IMG_yyyyMMdd_HHmmssSSS.jpg". */
	public static String getFileImageNameTime() {
		return "IMG_" + getStringDate("yyyyMMdd_HHmmssSSS") + ".jpg";
	}

	/** A recording file name, "VID_yyyyMMdd_HHmmssSSS.mp4". */
	public static String getFileVideoNameTime() {
		return "VID_" + getStringDate("yyyyMMdd_HHmmssSSS") + ".mp4";
	}
}
