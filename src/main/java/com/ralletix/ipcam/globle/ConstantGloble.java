/*
 * Holds the app's shared constants: server endpoint URLs, camera IO control type codes, JSON
 * result keys, request timeout, error codes, playback paging values and local image folder paths.
 * Most endpoints are built by appending a path to BASE_REQUEST, so they all follow that one base
 * address. The single method, Updating_version, packs a user id, token and device id into a new
 * map under the keys "token", "uid" and "did". The two folder paths call FileUtils.getSDPath()
 * once, when the class is first loaded.
 */
package com.ralletix.ipcam.globle;

import com.ralletix.ipcam.utils.FileUtils;

import java.io.File;
import java.util.HashMap;

public class ConstantGloble {
	/** 是否打印LOG **/
	public static final boolean LOG_IS_DISPLAY = true;
	/** 是否打印DEBUG **/
	public static final boolean DEBUG_IS_DISPLAY = true;
	/**************************** 请求服务器 ***********************************/
	public static final String BASE_REQUEST = "https://cloud-service.example";
	/**
	 * Each endpoint from here to Invite_Member_ToFamily is BASE_REQUEST plus a path with no
	 * version prefix, so editing BASE_REQUEST moves all of them together.
	 */
	public static final String GET_MAIN_INFO_BY_LOGIN = BASE_REQUEST
			+ "/user/login";// 登录
	public static final String GET_MAIN_INFO_BY_RESET_EMAIL = BASE_REQUEST
			+ "/user/email_code_verify";// 重置密码 邮箱验证
	public static final String GET_MAIN_INFO_BY_RESET_PWD = BASE_REQUEST
			+ "/user/reset_pwd";// 重置密码

	public static final String GET_MAIN_INFO_BY_REGISTER = BASE_REQUEST
			+ "/user/register";// 注册
	public static final String GET_MAIN_INFO_BY_ISCHECK_REGISTER = BASE_REQUEST
			+ "/user/check_username";// 检查用户名

	public static final String GET_MAIN_INFO_BY_GETUSERINFO = BASE_REQUEST
			+ "/user/get";// 用户获取
	public static final String GET_MAIN_INFO_BY_GETUSERINFO_NAME = BASE_REQUEST
			+ "/user/get_by_name";// 用户获取

	public static final String GET_MAIN_INFO_BY_DEVICES_LIST = BASE_REQUEST
			+ "/family/get_list";// 获取家庭设备
	public static final String GET_MAIN_INFO_BY_DEVICES_DELETE = BASE_REQUEST
			+ "/family/unbind";// 删除设备
	public static final String GET_MAIN_INFO_BY_UPDATA_NAME = BASE_REQUEST
			+ "/family/change_name";// 修改名字
	
	public static final String GET_MAIN_INFO_BY_FEEDBACK = BASE_REQUEST
			+ "/feedback/add";// 提交反馈
	public static final String GET_MAIN_INFO_BY_UPDATAPWD = BASE_REQUEST
			+ "/user/update_pwd";// 修改密码
	public static final String GET_MAIN_INFO_BY_GET_DEVICES_STATUS = BASE_REQUEST
			+ "/family/exist";// 获取设备状态
	public static final String GET_MAIN_INFO_BY_GETSMSCODE = BASE_REQUEST
			+ "/user/request_email_code";// 获取邮箱验证码
	public static final String GET_MAIN_INFO_BY_UPLOADAPK = BASE_REQUEST
			+ "/public/check_version";// 检查更新
	
	public static final String Get_Members_FromFamily = BASE_REQUEST
			+ "/family/get_group_list";// 获取家庭成员
	public static final String Delete_Member_FromFamily = BASE_REQUEST
			+ "/family/member_delete";// 删除家庭成员
	public static final String Invite_Member_ToFamily = BASE_REQUEST
			+ "/family/invite_join";// 添加家庭成员

	/**
	 * A full literal rather than a BASE_REQUEST concatenation, so it does not follow changes to
	 * BASE_REQUEST; its path also carries "/v1", unlike the /user endpoints above.
	 */
	public static final String LOGOUT = "https://cloud-service.example/v1/user/logout";// 退出登录

	/****************************
	 * 获取用户时区 * 设置用户时区 * 写声音 * 读声音
	 **********************************/
	public static final int IOTYPE_USER_GET_TIMEZONE_REQ = 0x03A0;
	/**
	 * Each response code is its request code plus one, e.g. 0x03A0 gets 0x03A1 and 0x03B0 gets
	 * 0x03B1.
	 */
	public static final int IOTYPE_USER_GET_TIMEZONE_RESP = 0x03A1;
	public static final int IOTYPE_USER_SET_TIMEZONE_REQ = 0x03B0;
	public static final int IOTYPE_USER_SET_TIMEZONE_RESP = 0x03B1;
	public static final int IOTYPE_USER_WRITE_SOUND = 0x3006;
	public static final int IOTYPE_USER_READ_SOUND = 0x3007;

	/****************************
	 * 事件请求 * 事件响应 * 触发复位
	 **************************************/
	public static final int IOTYPE_IPCAM_EVENT_REQ = 0X3001;
	/**
	 * Same pairing as above: the event response 0x3002 is the event request 0x3001 plus one.
	 */
	public static final int IOTYPE_IPCAM_EVENT_RESP = 0X3002;
	public static final int IOTYPE_IPCAM_RESET_REQ = 0X3003;

	/********************
	 * 结果JOSN字段
	 * 
	 * */
	public static final String SHARED_PREF_FILE_NAME = "kidswatcher_pref";
	public static final String DEFAULT_ENCODE = "UTF-8";
	/**
	 * The underscore-prefixed names are distinct JSON keys, and RESULT_DATA_ ("data") is a
	 * separate key from RESULT_DATA ("_data").
	 */
	public static final String RESULT_STATUS = "_status";
	public static final String RESULT_CODE = "_code";
	public static final String RESULT_MESSAGE = "_message";
	public static final String RESULT_DATA = "_data";
	public static final String RESULT_DATA_ = "data";
	public static final String SENDDATA = "send_data";
	/* 请求超时 */
	public static final int TIMEOUT = 20 * 1000;// 20秒
	// json数据 异常处理
	public static final int ErrorCode1 = 0x1;
	public static final int ErrorCode2 = 0x2;
	public static final int ErrorCode3 = 0x3;
	public static final int ErrorCode4 = 0x4;
	public static final int ErrorCode5 = 0x5;
	public static final int ErrorCode6 = 0x6;
	public static final int ErrorCode7 = 0x7;
	public static final int NULL_CODE = 200;
	/**
	 * 3 * 1 * 1000 evaluates to 3000.
	 */
	public static final int EXITTIMESPAN = 3 * 1 * 1000;

	public static final int REQUEST_CONTACT = 2015;

	/**
	 * These endpoints add "/v1" after BASE_REQUEST, while the /device endpoints further down do
	 * not.
	 */
	public static final String URL_USER_PUSH_GET_SWITCH = BASE_REQUEST+"/v1/device/getuserconfig";

	public static final String URL_USER_PUSH_SWITCH = BASE_REQUEST+"/v1/device/setuserconfig";

	public static final String URL_USER_PUSH = BASE_REQUEST+"/v1/device/setdevicetoken";

	public static final String URL_USER_PLAYBACK = BASE_REQUEST+"/v1/device/getvediolist";

	public static final String URL_USER_UPLOAD_ERROE_DATA = BASE_REQUEST+"/v1/device/seterroranalysis";

	public static final String URL_UPDATING_VERSION = BASE_REQUEST + "/device/checkupdate";
	

	public static final String URL_SETUP_UPDATING_VERSION = BASE_REQUEST + "/device/setupdateclear";//清除更新标识
	
	/**
	 * Returns a new map on each call, so callers may change it freely; userId is autoboxed to
	 * Integer under "uid", deviceUid goes under "did", and null strings are stored as given
	 * because HashMap allows null values.
	 */
	public static HashMap<String,Object> Updating_version(int userId,String userToken,String deviceUid){
		HashMap<String,Object> data=new HashMap<String, Object>();
		data.put("token", userToken);
		data.put("uid", userId);
		data.put("did", deviceUid);
		return data;
	}
	/* 回放每次返回的最小页数 */
	public static int MIN_CURPAGE = 1;
	/* 回放每页显示的数据 */
	public static int MAX_DATA = 10;
	/* 回放时间跨度 */
	public static int MAX_VIDEO_TIME = 10 * 60 * 60 * 1000;
	/* SD卡下的IPCam目录 */
	public static String IMAGE_PATH = FileUtils.getSDPath() + File.separator
			+ "IPCam" + File.separator;

	/**
	 * Both folder paths end with File.separator, so a file name can be appended directly; because
	 * the fields are static and not final, any code can reassign them, and the SD path is read
	 * only once, when the class loads.
	 */
	public static String IMAGE_PATH2 = FileUtils.getSDPath() + File.separator
			+ "IPCam_view" + File.separator;
}
