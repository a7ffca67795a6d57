/*
 * Helpers for files on external storage: they check whether it is mounted, delete files and folder
 * trees, list a folder's entries with filters, and pull extensions, names and times out of file
 * names. isImage and isVideo decide by getFileType's lower-cased extension, and getImagesPath uses
 * them to filter listings. Several methods return false or an empty result whenever external
 * storage is not mounted.
 */
package com.ralletix.ipcam.utils;

import android.annotation.SuppressLint;
import android.os.Environment;

import com.ralletix.ipcam.globle.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class FileUtils {

	public static boolean sdCardIsAvailable() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 文件是否存在
	 * 
	 */
	public static boolean isFileExist(String filePath) {
		boolean flag = false;
		// When storage is not mounted this returns false even if the path exists.
		if (FileUtils.sdCardIsAvailable()) {
			try {
				File file = new File(filePath);
				if (file.exists()) {
					flag = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * 获取SD卡根路径
	 * 
	 * @return
	 */
	public static String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = FileUtils.sdCardIsAvailable();
		// 判断sd卡是否存在
		if (sdCardExist) {
			// When storage is not mounted, sdDir stays null and the method returns null.
			sdDir = Environment.getExternalStorageDirectory();
		}
		if (sdDir != null) {
			return sdDir.toString();
		} else {
			return null;
		}
	}

	/**
	 * 删除文件
	 * 
	 * @param filePath
	 * @return
	 */
	public static boolean deleteFile(String filePath) {
		File file = new File(filePath);
		return deleteFile(file);
	}

	/**
	 * 删除文件或目录
	 * 
	 * @param file
	 * @return
	 */
	public static boolean deleteFile(File file) {
		boolean dirDeleted = true;
		boolean isDelete = false;
		// listFiles returns null for a plain file, so that case skips the loop and deletes the
		// file directly.
		File[] files = file.listFiles();
		if (null != files) {
			for (File child : files) {
				if (child.isDirectory()) {
					// 递归
					dirDeleted = deleteFile(child);
					// The method stops at the first failure, leaving the remaining children and
					// the folder in place.
					if (!dirDeleted) {
						return false;
					}
				} else {
					isDelete = child.delete();
					if (!isDelete) {
						return false;
					}
				}
			}
			isDelete = file.delete(); // 删除目录
			return isDelete;
		}
		return file.delete();
	}

	/**
	 * 删除文件
	 * 
	 * @param filePath
	 *            filePath，文件路径
	 * @return true的话表示删除成功，false的话表示删除失败
	 */
	public static boolean deleteFilePath(String filePath) {
		File file = new File(filePath);
		return file.delete();
	}

	/**
	 * 获取指定目录下的文件列表
	 * 
	 * @param path
	 *            目录路径
	 * @param fileType
	 *            0：全部文件，1：文件名，2：视频文件，3：图片文件
	 * @return 文件列表
	 */
	public static final synchronized ArrayList<String> getImagesPath(
			String path, int fileType) {
		// fileType 0 keeps every entry as a full path, 2 keeps only videos and 3 keeps only
		// images, while any other value gives an empty list.
		ArrayList<String> nameList = new ArrayList<String>();
		if (FileUtils.sdCardIsAvailable()) {

			// 拿到这个文件夹下的所有文件名
			File folder = new File(path);
			if (folder.exists()) {
				String fileList[] = folder.list();

				if (fileList != null && fileList.length > 0) {
					// 先按名字排序
					Arrays.sort(fileList);
					for (String fileName : fileList) {
						LogUtils.e("读取的文件列表：" + path + fileName);
						if (fileType == 0) {
							nameList.add(path + File.separator
									+ fileName);
						} else if (fileType == 1) {
							// The test checks the listed folder and not the entry, so type 1 adds
							// every bare entry name.
							if (folder.isDirectory()) {
								nameList.add(fileName);
							}
						} else if (fileType == 2) {
							if (FileUtils.isVideo(fileName)) {
								nameList.add(path + File.separator
										+ fileName);
							}
						} else if (fileType == 3) {
							if (FileUtils.isImage(fileName)) {
								nameList.add(path + File.separator
										+ fileName);
							}
						}

					}
					// 颠倒一下顺序，也就是最新的图片排在前面
					Collections.reverse(nameList);
				}
			}
		}
		return nameList;
	}

	/**
	 * 获取文件的扩展名
	 * 
	 * @param fileName
	 *            String 文件名
	 * @return 扩展名
	 */
	@SuppressLint("DefaultLocale")
	public static String getFileType(String fileName) {
		String typeName = null;
		if (fileName != null) {
			int typeIndex = fileName.lastIndexOf(".");
			if (typeIndex != -1) {
				// For example, "Snap.JPG" gives "jpg", "name." gives "", and a name without a dot
				// gives null.
				typeName = fileName.substring(typeIndex + 1).toLowerCase();
			}
		}
		return typeName;
	}

	/**
	 * The part after the last separator, lower-cased: with "/" the name of the file
	 * 
	 * @param path
	 *            String a path
	 * @param separator
	 *            the separator
	 * @return the part after it, or null without one
	 */
	@SuppressLint("DefaultLocale")
	public static String getFileName(String path, String separator) {
		String name = null;
		if (path != null) {
			int separatorIndex = path.lastIndexOf(separator);
			if (separatorIndex != -1) {
				// For example, ("/sd/Pic.JPG", "/") gives "pic.jpg".
				name = path.substring(separatorIndex + 1).toLowerCase();
			}
		}
		return name;
	}

	/**
	 * 从文件名中获取时间（最后一个“_”与扩展名之间的部分）
	 * 
	 * @param fileName
	 *            String 文件名
	 * @return 时间，格式为 时:分
	 */
	@SuppressLint("DefaultLocale")
	public static String getFileTime(String fileName) {
		String time = null;
		if (fileName != null) {
			int start = fileName.lastIndexOf("_");
			int end = fileName.lastIndexOf(".");
			if (start > -1 && end > -1) {
				// For example, "cam_1234.jpg" gives "1234", which becomes "12:34", and fewer than
				// four characters between '_' and '.' make the substring calls throw.
				time = fileName.substring(start + 1, end).toLowerCase();
			} else {
				return null;
			}
			String hour = time.substring(0, 2).toLowerCase();
			String minute = time.substring(2, 4).toLowerCase();
			time = hour + ":" + minute;
		}

		return time;
	}

	/**
	 * 判断是否是图片文件
	 * 
	 * @param path
	 *            路径
	 */
	public static boolean isImage(String path) {
		String type = getFileType(path);
		if (type != null && Utils.hasContent(type)) {
			// Matching ignores case because getFileType lower-cases the extension, and isVideo
			// relies on the same behavior.
			if (type.equals("jpg") || type.equals("gif")
					|| type.equals("png") || type.equals("jpeg")
					|| type.equals("bmp") || type.equals("wbmp")
					|| type.equals("ico") || type.equals("jpe")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断是否是视频文件
	 * 
	 * @param path
	 *            路径
	 */
	public static boolean isVideo(String path) {
		String type = getFileType(path);
		if (type != null && Utils.hasContent(type)) {
			if (type.equals("mp4") || type.equals("3gp") || type.equals("rmvb")
					|| type.equals("avi")) {
				return true;
			}
		}
		return false;
	}

}
