/*
 * Callback that reports a click as two ints, ret and offset.
 */
package com.ralletix.ipcam.interfaces;

public interface ResultOnClicklistenter {
	public void onItemClick(int ret, int offset);
}
