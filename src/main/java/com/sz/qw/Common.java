package com.sz.qw;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Common {
	public static final String SHAREDPREFERENCES_NAME = "kidswatcher_pref";
	public static final String KEY_GUIDE_ACTIVITY = "guide_activity";
	public static final CharSequence[] grade_choice={"Pre-School","1 st Grade","2 nd Grade","3 th Grade","4 th Grade","5 th Grade","6 th Grade","7 th Grade","8 th Grade","9 th Grade","10 th Grade"};
	public static final int REQUEST_CODE_REGISTER = 10;
	public static final int REQUEST_CODE_REGISTER_LOGIN = 11;
	public static final int REQUEST_CODE_REGISTER_LOGIN_FORGETPW = 12;
	public static final int REQUEST_CODE_REGISTER_NEWACCOUNT = 13;

	private static final String api_secret="YOUR_API_SECRET";
	private static final String TAG="Common";
	private static RequestQueue requestQueue;
	
	/**
	 * Turns each entry into "&key=value" with the value URL-encoded, so the result is meant to follow
	 * an existing query. Pairs come out in the map's iteration order, and an empty map gives "".
	 * Example: {phone=123} gives "&phone=123".
	 */
	public static String GetUrlPara(Map<String, String> inputParams){
		String str_para="";
		if(!inputParams.isEmpty()){
			for (String key : inputParams.keySet()) {
				String value = inputParams.get(key);
				str_para=str_para+"&"+key+"="+Uri.encode(value);
			}
		    Log.d(TAG,"GetUrlPara="+str_para);
			return str_para;
		}
		return "";
	}
	
	/**
	 * Both parameters come from a single cur_time reading, so time and api_token always match. For
	 * time=1000 the token is the MD5 encoding of "1000" followed by api_secret.
	 */
	public static String GetTimeAndAPITokenPara(){
		String str_para="&";
		long cur_time=System.currentTimeMillis();
		str_para=str_para+"time="+cur_time;
		String apitoken=Encoder.encode("MD5", String.valueOf(cur_time)+api_secret);
		str_para=str_para+"&api_token="+apitoken;
		Log.d(TAG,"GetTimeAndAPITokenPara="+str_para);
		return str_para;
	}
	
	/**
	 * Sends a GET with no body to BASE_URL?action=requre_sms_code&time=..&api_token=..&phone=..
	 * on one RequestQueue, made on the first call from the application context.
	 */
	public static void requre_sms_code(Context context,Response.Listener<JSONObject> listener, Response.ErrorListener error_listener,String phone){
		 Map<String, String> inputParams = new HashMap<String, String>();
	     inputParams.put("phone", phone);
	     String request_url=Common_URL.BASE_URL+"?action=requre_sms_code"+Common.GetTimeAndAPITokenPara()+Common.GetUrlPara(inputParams);
		Log.d(TAG,request_url);
		if (requestQueue == null) requestQueue = Volley.newRequestQueue(context.getApplicationContext());
		JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.GET, request_url, (JSONObject) null, listener, error_listener);
		requestQueue.add(jsonObjectRequest);	    
	}
}
