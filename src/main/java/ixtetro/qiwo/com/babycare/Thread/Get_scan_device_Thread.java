/*
 * Polls the gateway devices endpoint on its own thread and posts each reply string to a handler,
 * with the caller's type in arg1, until the shared static state flag turns false. Both
 * constructors read uid and token from the "b_user" preferences and build the request JSON once.
 * They differ only in where gid comes from.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import ixtetro.qiwo.com.babycare.common.CommonM;

import org.json.JSONException;
import org.json.JSONObject;

public class Get_scan_device_Thread implements Runnable{
	private static final String Tag="Get_scan_device_Thread";
	/**
	 * This is static, so one write of false stops the loop of every running instance. A run that
	 * starts while it is already false sends nothing.
	 */
	public static volatile boolean state=true;
	private Handler handler;
	private int type;
	private String StrJson;
	public Get_scan_device_Thread(Handler handler,Context context,int type){
		Log.e("","Tag:"+Tag);
		this.handler=handler;
		this.type=type;
		SharedPreferences sp=context.getSharedPreferences("b_user", Context.MODE_PRIVATE);
		int uid=sp.getInt("b_uid", 0);
		// With no stored token this is null, and JSONObject.put with a null value leaves the token
		// key out of the body.
		String token=sp.getString("b_token", null);
		// Here gid is the stored int, or 0 if none is stored, so it goes out as a JSON number. The
		// second constructor puts the caller's String instead, so there gid goes out as JSON text.
		int gid=sp.getInt("geteway_id", 0);
		JSONObject json = new JSONObject();
		try {
			json.put("uid", uid);
			json.put("token", token);
			json.put("gid", gid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StrJson=json.toString();
		Log.e("","StrJson:"+StrJson);
	}
	public Get_scan_device_Thread(Handler handler,Context context,int type,String gid){
		Log.e("","Tag:"+Tag);
		this.handler=handler;
		this.type=type;
		SharedPreferences sp=context.getSharedPreferences("b_user", Context.MODE_PRIVATE);
		int uid=sp.getInt("b_uid", 0);
		String token=sp.getString("b_token", null);
		JSONObject json = new JSONObject();
		try {
			json.put("uid", uid);
			json.put("token", token);
			json.put("gid", gid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StrJson=json.toString();
		Log.e("","StrJson:"+StrJson);
	}
	@Override
	public void run() {
		Looper.prepare();
		while(state){
			Message mes=new Message();
			// arg1 carries the caller's type, so one handler can tell apart replies from threads
			// started with different types.
			mes.arg1=type;
			mes.obj= CommonM.get_scan_device_Thread(StrJson);
			Log.e("","Get_scan_device_Thread return:"+mes.obj);
			handler.sendMessage(mes);
		}
		// Reached only after state turns false. The Looper is quit first, so loop() hands out what is
		// already due and returns, and the thread ends.
		Looper.myLooper().quitSafely();
		Looper.loop();
	}

}
