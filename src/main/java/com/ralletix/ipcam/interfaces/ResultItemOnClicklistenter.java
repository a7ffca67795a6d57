/*
 * Callback that passes the clicked result's list of FileData to its listener.
 */
package com.ralletix.ipcam.interfaces;

import com.ralletix.ipcam.bean.FileData;

import java.util.ArrayList;

public interface ResultItemOnClicklistenter {
	public void onItemClick(ArrayList<FileData> list);
}
