/*
 * Declares an empty class with no fields or methods.
 */
package com.ralletix.ipcam.bean;

public class DataBean {
	
}
