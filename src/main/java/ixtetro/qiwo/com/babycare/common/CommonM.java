/*
 * Collects shared constants and one static wrapper per server endpoint. Each wrapper takes request
 * JSON as text, passes it with a fixed URL to HttpUtil.getObjectResult, and returns the resulting
 * String unchanged, so callers such as CheckPhoneThread and Get_scan_device_Thread parse the reply
 * themselves. Get_MingYun_Data is the one exception: it builds its URL from the argument and calls
 * HttpUtil.getStrResult. The class keeps no state of its own.
 */
package ixtetro.qiwo.com.babycare.common;

import android.util.Log;

import ixtetro.qiwo.com.babycare_family_circle.util.HttpUtil;

public class CommonM {
	/**
	 * Used only by the Log.d calls in some wrappers, which log the URL but never the request body.
	 */
	static final String TAG = "CommonM";
	/**
	 * Plain int codes 1 to 5. Nothing in this class reads them.
	 */
	public static final int MESSAGE_BINDING=1;
	public static final int MESSAGE_DATA=2;
	public static final int MESSAGE_ALARM=3;
	public static final int MESSAGE_REMIND=4;
	public static final int MESSAGE_VISIT=5;
	/**
	 * None of these action names equals an action that ConnectReceiver compares against.
	 */
	public static final String BROADCAST_ACTION_UNSPINNER="ixtetro.qiwo.com.babycare.action.unspinner";
	public static final String BROADCAST_ACTION_SPINNER="ixtetro.qiwo.com.babycare.action.spinner";
	public static final String BROADCAST_ACTION_BINDING="ixtetro.qiwo.com.babycare.action.binding";
	public static final String BROADCAST_ACTION_DATA_UPDATE="ixtetro.qiwo.com.babycare.action.data.update";
	public static final String BROADCAST_ACTION_EDIT_NAME="ixtetro.qiwo.com.babycare.action.editname";
	public static final String BROADCAST_ACTION_CHANGE_BB="ixtetro.qiwo.com.babycare.action.changebb";
	public static final String BROADCAST_ACTION_SET_TABINDEX="ixtetro.qiwo.com.babycare.action.settabindex";
	public static final String BROADCAST_ACTION_GET_CITY="ixtetro.qiwo.com.babycare.action.getcity";
	
	public static String Family_circle_Get_deal_apply_Thread(String StrJson) {
		String Url = "https://api.service.example/entity/v1/entityring/get_deal_apply";
		// Nothing is caught here. Whatever getObjectResult returns or throws reaches the caller
		// directly, and the same holds for every wrapper below.
		return HttpUtil.getObjectResult(Url, StrJson);
	}

	public static String Family_circle_Get_deal_apply_uid(String StrJson) {
		String Url = "https://api.service.example/entity/v1/entityring/get_event_by_uid";
		return HttpUtil.getObjectResult(Url, StrJson);
	}

	public static String Family_circle_Get_list_Thread(String StrJson) {
		// Family_circle_Get_Babtlist_Relation uses this same URL in its own literal, so changing
		// one does not change the other.
		String Url = "https://api.service.example/entity/v1/entityring/get_entity_info";
		return HttpUtil.getObjectResult(Url, StrJson);
	}

	public static String Family_Change_Relation_Thread(String StrJson) {
		String Url = "https://api.service.example/entity/v1/entityring/update_entity_ring_by_user";
		return HttpUtil.getObjectResult(Url, StrJson);
	}

	public static String Family_circle_Send_invited_apply_Thread(String StrJson){
		String Url = "https://api.service.example/entity/v1/entityring/invited_apply";
		return HttpUtil.getObjectResult(Url, StrJson);
	}

	public static String Registered_Check_identifier_Thread(String StrJson){
		String Url = "https://api.service.example/v1/user/check_identifier";
		return HttpUtil.getObjectResult(Url, StrJson);
	}

	public static String Registered_request_sms_validation_Thread(String StrJson){
		// Send_SMS_Data builds this identical URL in a separate literal.
		String Url = "https://api.service.example/v1/user/request_sms_validation";
		return HttpUtil.getObjectResult(Url, StrJson);
	}

	public static String Registered_add_user_Thread(String StrJson){
		String Url = "https://api.service.example/v1/user/add";
		return HttpUtil.getObjectResult(Url, StrJson);
	}

	public static String Validate_SMS(String StrJson){
		String Url = "https://api.service.example/v1/user/validate_sms_code";
		return HttpUtil.getObjectResult(Url, StrJson);
	}

	public static String Login_Thread(String StrJson){
		// Login, logout, password, SMS and user-profile calls all go to the v1/user path on the
		// api host, with no entity, device or storage prefix.
		String Url = "https://api.service.example/v1/user/login";
		return HttpUtil.getObjectResult(Url, StrJson);
	}

	public static String addRemindData(String StrJson){
		String Url = "https://api.service.example/entity/v1/event/add";
		return HttpUtil.getObjectResult(Url, StrJson);
	}

	public static String UpdateRemindData(String StrJson){
		String Url = "https://api.service.example/entity/v1/event/update";
		return HttpUtil.getObjectResult(Url, StrJson);
	}

	public static String GetRemind_List_Data(String StrJson){
		// GetRemind_List_all_Data builds the identical URL, so the two calls differ only in the
		// JSON that callers pass.
		String Url = "https://api.service.example/entity/v1/event/list";
		Log.d(TAG,"url="+Url);
		return HttpUtil.getObjectResult(Url, StrJson);
	}

	public static String GetRemind_List_all_Data(String StrJson){
		String Url = "https://api.service.example/entity/v1/event/list";
		Log.d(TAG,"url="+Url);
		return HttpUtil.getObjectResult(Url, StrJson);
	}

	public static String Get_MingYun_Data(String StrJson){
		// The argument is appended to the query as raw text rather than sent as a body. Passing
		// "&id=7" yields a URL ending in "api?c=helper&id=7". No encoding is applied here, and a
		// null argument appends the text "null".
		String Url = "http://helper.service.example/v1/helper/api?c=helper"+StrJson;
		// getStrResult takes only the URL, unlike every other wrapper here.
		return HttpUtil.getStrResult(Url);
	}

	public static String Get_Vaccine_Remind_Data(String StrJson){
		// Get_Vaccin_List_Data targets this same vaccinelist URL.
		String Url = "https://api.service.example/entity/v1/event/vaccinelist";
		return HttpUtil.getObjectResult(Url, StrJson);
	}

	public static String Get_Remind_Data(String StrJson){
		// GetEventList uses the identical URL, so the two method names reach one endpoint.
		String Url = "https://api.service.example/entity/v1/event/get";
		return HttpUtil.getObjectResult(Url, StrJson);
	}

	public static String DeleteRemindData(String StrJson){
		String Url = "https://api.service.example/entity/v1/event/delete";
		return HttpUtil.getObjectResult(Url, StrJson);
	}

	public static String GetEventList(String StrJson){
		String Url = "https://api.service.example/entity/v1/event/get";
		return HttpUtil.getObjectResult(Url, StrJson);
	}

	public static String Get_MessageData(String StrJson){
		String Url = "https://api.service.example/message/v1/get_account_message_list";
		return HttpUtil.getObjectResult(Url, StrJson);
	}

	public static String Get_Message_Detail_Data(String StrJson){
		String Url = "https://api.service.example/message/v1/get_message_detail";
		return HttpUtil.getObjectResult(Url, StrJson);
	}

	public static String Remove_MessageData(String StrJson){
		// Message list, detail and removal share the message/v1 path, as does
		// set_push_account_data.
		String Url = "https://api.service.example/message/v1/remove_message";
		return HttpUtil.getObjectResult(Url, StrJson);
	}

	public static String Update_Password(String StrJson){
		String Url = "https://api.service.example/v1/user/update_pwd";
		return HttpUtil.getObjectResult(Url, StrJson);
	}

	public static String Delete_Status_Data(String StrJson){
		String Url = "https://api.service.example/storage/v1/device/delete";
		return HttpUtil.getObjectResult(Url, StrJson);
	}

	public static String Update_Status_Data(String StrJson){
		// This calls the get_all_real_time_data path, the same URL that the get_all_real_time_data
		// wrapper further down uses.
		String Url = "https://api.service.example/storage/v1/device/get_all_real_time_data";
		return HttpUtil.getObjectResult(Url, StrJson);
	}

	public static String Get_Status_Data(String StrJson){
		String Url = "https://api.service.example/storage/v1/device/get";
		return HttpUtil.getObjectResult(Url, StrJson);
	}

	public static String Get_Status_Seek_Data(String StrJson){
		// Reads and adds go to config/v1/analytic, a different service path from the
		// storage/v1/device wrappers around them.
		String Url = "https://api.service.example/config/v1/analytic/get_entity_indicator";
		return HttpUtil.getObjectResult(Url, StrJson);
	}

	public static String Set_Status_Seek_Data(String StrJson){
		String Url = "https://api.service.example/config/v1/analytic/add";
		return HttpUtil.getObjectResult(Url, StrJson);
	}

	public static String Set_Status_Height_Data(String StrJson){
		String Url = "https://api.service.example/storage/v1/device/app_upload_data";
		return HttpUtil.getObjectResult(Url, StrJson);
	}

	public static String Add_Feedback_Data(String StrJson){
		// Among the wrappers that pass a JSON body, only this one uses the helper host.
		// Get_MingYun_Data also uses the helper host, but over http.
		String Url = "https://helper.service.example/v1/feedback/add_feedback";
		return HttpUtil.getObjectResult(Url, StrJson);
	}

	public static String Add_Bady_Data(String StrJson){
		String Url = "https://api.service.example/entity/v1/add_profile";
		return HttpUtil.getObjectResult(Url, StrJson);
	}

	public static String Send_SMS_Data(String StrJson){
		String Url = "https://api.service.example/v1/user/request_sms_validation";
		return HttpUtil.getObjectResult(Url, StrJson);
	}

	public static String Reset_Password_Data(String StrJson){
		String Url = "https://api.service.example/v1/user/reset_pwd";
		return HttpUtil.getObjectResult(Url, StrJson);
	}

	public static String set_push_account_data(String StrJson){
		String Url ="https://api.service.example/message/v1/set_push_account";
		Log.d(TAG,"url="+Url);
		return HttpUtil.getObjectResult(Url, StrJson);
	}

	public static String Family_circle_Get_Babtlist_Relation(String StrJson){
		String Url ="https://api.service.example/entity/v1/entityring/get_entity_info";
		return HttpUtil.getObjectResult(Url, StrJson);
	}

	public static String 	Get_User_Message(String StrJson){
		String Url ="https://api.service.example/v1/user/get";
		return HttpUtil.getObjectResult(Url, StrJson);
	}

	public static String 	Update_User_Message(String StrJson){
		String Url ="https://api.service.example/v1/user/update";
		return HttpUtil.getObjectResult(Url, StrJson);
	}

	public static String 	get_all_real_time_data(String StrJson){
		// Same URL as Update_Status_Data. This one also logs the URL.
		String Url ="https://api.service.example/storage/v1/device/get_all_real_time_data";
		Log.d(TAG,"url="+Url);
		return HttpUtil.getObjectResult(Url, StrJson);
	}

	public static String 	get_gid_by_entity_id_Thread(String StrJson){
		// Like status, devices, device_binding and Gateway_reset_Thread, this logs its URL before
		// the call. Get_binding_type shares the device/v1/gateway path but does not log.
		String Url ="https://api.service.example/device/v1/gateway/get_gid_by_entity_id";
		Log.d(TAG,"url="+Url);
		return HttpUtil.getObjectResult(Url, StrJson);
	}

	public static String 	gateway_status_Thread(String StrJson){
		String Url ="https://api.service.example/device/v1/gateway/status";
		Log.d(TAG,"url="+Url);
		return HttpUtil.getObjectResult(Url, StrJson);
	}

	public static String 	get_scan_device_Thread(String StrJson){
		// Get_scan_device_Thread calls this once per pass of its loop and posts each returned
		// String.
		String Url ="https://api.service.example/device/v1/gateway/devices";
		Log.d(TAG,"url="+Url);
		return HttpUtil.getObjectResult(Url, StrJson);
	}

	public static String 	device_binding_Thread(String StrJson){
		String Url ="https://api.service.example/device/v1/gateway/device_binding";
		Log.d(TAG,"url="+Url);
		return HttpUtil.getObjectResult(Url, StrJson);
	}

	public static String 	User_Logout_Thread(String StrJson){
		String Url ="https://api.service.example/v1/user/logout";
		Log.d(TAG,"url="+Url);
		return HttpUtil.getObjectResult(Url, StrJson);
	}

	public static String 	delete_entity_ring_Thread(String StrJson){
		String Url ="https://api.service.example/entity/v1/entityring/delete_entity_ring";
		Log.d(TAG,"url="+Url);
		return HttpUtil.getObjectResult(Url, StrJson);
	}

	public static String 	Gateway_reset_Thread(String StrJson){
		String Url ="https://api.service.example/device/v1/gateway/prepare_reset";
		Log.d(TAG,"url="+Url);
		return HttpUtil.getObjectResult(Url, StrJson);
	}

	public static String 	Status_Height_isAuto_Data(String StrJson){
		String Url ="https://api.service.example/storage/v1/device/is_receive_data/get";
		return HttpUtil.getObjectResult(Url, StrJson);
	}

	public static String 	Status_Set_Switch_Height_Data(String StrJson){
		String Url ="https://api.service.example/storage/v1/device/is_receive_data/set";
		return HttpUtil.getObjectResult(Url, StrJson);
	}

	public static String Get_Vaccin_List_Data(String StrJson){
		String Url ="https://api.service.example/entity/v1/event/vaccinelist";
		return HttpUtil.getObjectResult(Url, StrJson);
	}

	public static String Updata_Vaccin_Data(String StrJson){
		String Url ="https://api.service.example/entity/v1/event/updatevaccine";
		return HttpUtil.getObjectResult(Url, StrJson);
	}

	public static String Get_binding_type(String StrJson){
		// CheckPhoneThread calls this once per run, with a body of uid, token and the normalized
		// model.
		String Url ="https://api.service.example/device/v1/gateway/get_binding_type";
		return HttpUtil.getObjectResult(Url, StrJson);
	}
}
