/*
 * Holds the database file name as one shared constant.
 */
package com.ralletix.ipcam.bean;

public class DataBase {
	public static final String DATABASE_NAME="micam.db";//数据库名称
}
