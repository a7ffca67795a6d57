/*
 * Builds a JSON body from uid, token and the device model once, when the object is made; run()
 * sends it to the binding-type endpoint and posts the reply string to the handler as the obj of
 * one Message.
 */
package ixtetro.qiwo.com.babycare.Thread;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import ixtetro.qiwo.com.babycare.common.CommonM;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckPhoneThread implements Runnable {
	private Handler handler;
	private String requestJson;
	public CheckPhoneThread(Context context,Handler handler,String uid,String token) {
		this.handler = handler;
		JSONObject json = new JSONObject();
		try {
			json.put("uid", uid);
			json.put("token", token);
			// Lower-cased with spaces removed, so a model of "Model X 2" is sent as "modelx2".
			json.put("model",Build.MODEL.toLowerCase().replace(" ", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestJson=json.toString();
	}
	@Override
	public void run() {
		Looper.prepare();
		Message msg=new Message();
		msg.obj= CommonM.Get_binding_type(requestJson);
		handler.sendMessage(msg);
		// The Looper is quit before loop() is called, so loop() returns at once and run() ends
		// after the single post.
		Looper.myLooper().quitSafely();
		Looper.loop();
	}
}
