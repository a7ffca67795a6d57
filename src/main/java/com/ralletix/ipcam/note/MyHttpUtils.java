/*
 * Sends JSON requests over xUtils. request sets a JSON content-type header and a UTF-8 string
 * body, then POSTs through a new HttpUtils on each call; the static ht instance is not used by
 * request. An inner callback logs failures and successes, then passes every event on to the
 * caller's callback.
 */
package com.ralletix.ipcam.note;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.ralletix.ipcam.globle.ConstantGloble;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class MyHttpUtils {
	public static HttpUtils ht = new HttpUtils();
	
	/**
	 * POSTs jsonData as a UTF-8 JSON body to url, logs the result and forwards every callback to
	 * callBack unchanged.
	 */
	public static void request(String url,String jsonData,final RequestCallBack<String> callBack){
		RequestParams params=new RequestParams();
		params.addHeader("Content-Type", " application/json; charset=utf-8");
		try {
			// On UnsupportedEncodingException the stack trace is printed and the request is still
			// sent, with no body set.
			params.setBodyEntity(new StringEntity(jsonData,ConstantGloble.DEFAULT_ENCODE));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		new HttpUtils().send(HttpRequest.HttpMethod.POST,
				url,
				params, 
				new RequestCallBack<String>() {
					@Override
					public void onStart() {								
						callBack.onStart();
					}
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						callBack.onLoading(total, current, isUploading);
					}		 
					@Override
					public void onFailure(HttpException exception, String message) {
						LogUtils.e("Reuqest Failure Result : "+exception.getMessage());
						callBack.onFailure(exception, message);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						LogUtils.e("Reuqest Success Result : "+response.result);
						callBack.onSuccess(response);
					}
				});
		// These logs run after send returns; xUtils sends asynchronously, so they may print before
		// the success or failure log.
		LogUtils.e("Reuqest Url : "+url);
		// 请求体可能含有密码或token，只记录长度
		LogUtils.e("Reuqest Params length : "+(jsonData == null ? 0 : jsonData.length()));
	}
	
	
	
}
