/*
 * Record for one captured file, mapped by xUtils annotations onto the FileData table. It holds the
 * owner id, file type, path, creator name, day string and exact time, and it implements
 * Serializable.
 */
package com.ralletix.ipcam.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name="FileData")
public class FileData implements Serializable{
	@Column(column="user_id")
	private int user_id;//用户ID
	@Column(column="FileType")
	private int FileType ;//文件类型，3 图片，2 视频
	private int id;//Id自增长,

	private String did;//设备ID
	
	@Column(column="path")
	private String path;//文件的path路径
	
	@Column(column="admin")
	private String admin;//创建这个事件的人名称
	
	@Column(column="time_day")
	private String time_day;//这个事件的年月日
	
	@Column(column="time")
	private long time ;//这个事件的准确时间
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * did comes in as an int and is kept as its decimal string, so 42 becomes "42"; id is left at
	 * 0.
	 */
	public FileData(int did,int fileType,int userId,String path, String admin,String timeDay, long time) {
		this.did = String.valueOf(did);
		this.user_id=userId;
		this.path = path;
		this.admin = admin;
		this.time_day=timeDay;
		this.time=time;
		this.FileType=fileType;
	}
	/**
	 * Leaves every field at 0 or null so that values can be filled in through the setters.
	 */
	public FileData() {
		
	}
	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	public int getFileType() {
		return FileType;
	}
	/**
	 * Accepts any int; nothing here limits the value to 2 or 3.
	 */
	public void setFileType(int fileType) {
		FileType = fileType;
	}
	
	
	public String getDid() {
		return did;
	}
	public void setDid(String did) {
		this.did = did;
	}

	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getAdmin() {
		return admin;
	}
	public void setAdmin(String admin) {
		this.admin = admin;
	}
	public String getTime_day() {
		return time_day;
	}
	public void setTime_day(String time_day) {
		this.time_day = time_day;
	}
	/**
	 * Returned exactly as stored; no unit is fixed here.
	 */
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	
}
