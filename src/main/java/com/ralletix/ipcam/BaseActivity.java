/*
 * A base for the app's activities that adds each instance to BaseApplication's activity list on
 * create and removes it on destroy, so exit() can finish them all. httpResquest POSTs the params
 * as a JSON body through one lazily created Volley queue and shows a loading dialog unless a
 * subclass turned it off. On success the reply is parsed and screened by filterNull, then handed
 * to getHttpResultForTag; on failure the error class becomes a numeric code that picks a toast
 * before httpError runs. Both setContentView overrides bind @InjectView fields and then call
 * initView. The back key on three screens needs a second press within a time span to exit.
 */
package com.ralletix.ipcam;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.ralletix.ipcam.activity.CamFiles;
import com.ralletix.ipcam.activity.CamList;
import com.ralletix.ipcam.activity.CamSetting;
import com.ralletix.ipcam.globle.ConstantGloble;
import com.ralletix.ipcam.globle.GToast;
import com.ralletix.ipcam.globle.LogUtils;
import com.ralletix.ipcam.json.JSONUtils;
import com.ralletix.ipcam.note.InjectView;
import com.ralletix.ipcam.weight.LoadingDialog;
import com.sz.jalnonor.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends Activity{
    public static final String TAG= BaseActivity.class.getSimpleName();
	protected RequestQueue mVolley;
	/**
	 * Starts at -1 and is overwritten only when an error matches one of the listed classes, so an
	 * unmatched error reuses the code from the last matched one, or -1 if none.
	 */
	private int currentErrorCode=-1;
	private LoadingDialog loadingDialog;
	/**
	 * getHttpResultForTag resets this to true, so turning it off skips the loading dialog only
	 * until the next successful result; httpError does not reset it.
	 */
	private boolean isNeedLoadPressdialog=true;
	protected abstract void initView();
	protected void setIsNeedLoadPressdialog(boolean isNeed){
		isNeedLoadPressdialog=isNeed;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().mActivities.add(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseApplication.getInstance().mActivities.remove(this);
	}

	/**
	 * 封装好的volley网络请求
	 *
	 * @param tag
	 *            请求ID 类似于标识符
	 * @param url
	 *            请求URL
	 * @param params
	 *            请求参数
	 */
	public void httpResquest(final String tag, String url,
							 HashMap<String, Object> params) {

		// The queue is created on the first request and reused afterwards, which cancelHttpByTag
		// and cancelAllHttpByTag rely on.
		if (mVolley == null)
			mVolley = Volley.newRequestQueue(getApplication());
		if(isNeedLoadPressdialog){
			if (loadingDialog == null)
				loadingDialog = new LoadingDialog(this);
			loadingDialog.show();
		}
		LogUtils.e("RequestURL：", url);
		LogUtils.e("params:"
				+ new JSONObject(params));
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url,
				new JSONObject(params), new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					LogUtils.e("onResponse：" + response.toString());
					// The parsed reply is cast to a HashMap, and the tag passed to the request is
					// handed back so subclasses can tell which call answered.
					HashMap<String, Object> content = (HashMap<String, Object>) JSONUtils
							.parseJsonResponse(response.toString());
					// filterNull can turn the map into null, so getHttpResultForTag overrides must
					// handle a null result.
					getHttpResultForTag(tag, filterNull(content));

				} catch (JSONException e) {
					LogUtils.e(TAG, "response is not a jsonobject  error:", e);
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtils.e("onErrorResponse：" + error.toString());

				// In Volley NoConnectionError is a subclass of NetworkError, so it is tested
				// before NetworkError or it would get code 2. The codes are: timeout 1, network 2,
				// no connection 3, parse 4, server 5, auth failure 6.
				if (error instanceof TimeoutError) {
					currentErrorCode=1;
				} else if (error instanceof NoConnectionError) {
					//没有网络连接
					currentErrorCode=3;
				} else if (error instanceof NetworkError) {
					currentErrorCode=2;
				} else if (error instanceof ParseError) {
					//解析错误
					currentErrorCode=4;
				} else if (error instanceof ServerError) {
					//服务器错误
					currentErrorCode=5;
				} else if (error instanceof AuthFailureError) {
					//权限认证错误
					currentErrorCode=6;
				}
				filterHttp(currentErrorCode);
				httpError(tag);
			}
		}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				return headers;
			}
		};
		// The policy allows one retry with no timeout growth, so each try waits
		// ConstantGloble.TIMEOUT.
		request.setRetryPolicy(new DefaultRetryPolicy(ConstantGloble.TIMEOUT,
				1,
				1.0f));
		// The tag is what cancelHttpByTag and cancelAllHttpByTag match on.
		request.setTag(tag);
		mVolley.add(request);


	}


	/**
	 * Joins the params as key=value pairs with "&" and drops the last "&", e.g. {a=1, b=2} gives
	 * "a=1&b=2" in the map's iteration order.
	 */
	private String getUriParams(HashMap<String,Object> params){
		StringBuilder builder=null;
		if(params!=null){
			builder=new StringBuilder();
			Iterator<Map.Entry<String, Object>> entries = params.entrySet().iterator();
			while (entries.hasNext()) {
				Map.Entry<String,Object> entry = entries.next();
				Object key = entry.getKey();
				Object value = entry.getValue();
				builder.append(key +"="+value+"&");
			}
		}
		int end=builder.length()-1;
		return builder.substring(0,end);
	}

	/**
	 * Only gates the error toasts; httpError still runs when this is false.
	 */
	boolean is_show_error=true;

	public boolean isIs_show_error() {
		return is_show_error;
	}

	public void setIs_show_error(boolean is_show_error) {
		this.is_show_error = is_show_error;
	}

	private void filterHttp(int errorCode){
		LogUtils.e(TAG,currentErrorCode+"");
		if(is_show_error){
			// Only codes 1 to 5 have a message, so code 6 and -1 show no toast.
			switch (errorCode) {
				case 1:
					//请求超时
					GToast.show(BaseActivity.this, R.string.http_error_code_1);
					break;
				case 2:
					GToast.show(BaseActivity.this, R.string.http_error_code_2);
					break;
				case 3:
					//没有网络连接
					GToast.show(BaseActivity.this, R.string.http_error_code_3);
					break;
				case 4:
					//解析错误
					GToast.show(BaseActivity.this, R.string.http_error_code_4);
					break;
				case 5:
					//服务器错误
					GToast.show(BaseActivity.this, R.string.http_error_code_5);
					break;
			}
		}

	}

	// 正确获取返回数据后回调method
	protected void getHttpResultForTag(String tag,
									   HashMap<String, Object> result) {
		// Subclasses that override this should call super, or the dialog stays on screen and the
		// flag is not reset.
		if(isNeedLoadPressdialog&&loadingDialog!=null)
			loadingDialog.dismiss();
		isNeedLoadPressdialog=true;

	}

	@SuppressWarnings("unchecked")
	private HashMap<String, Object> filterNull(HashMap<String, Object> result) {
		// A reply whose "_status" map lacks "_code" becomes null, e.g. {"_status":{"_msg":"x"}};
		// {"_status":{"_code":0}} and replies without "_status" pass unchanged.
		if (result != null && result.get("_status") != null) {
			HashMap<String, Object> status = (HashMap<String, Object>) result
					.get("_status");
			if (status == null || status.get("_code") == null) {
				result = null;
			}
		}
		return result;

	}

	// 请求错误后回调的method
	protected void httpError(String tag) {

		// The dialog is dismissed here whatever the flag says, since it may have been shown by
		// showDialog as well.
		if(loadingDialog!=null)
			loadingDialog.dismiss();
	}

	// 通过TAG取消一个请求
	protected synchronized void cancelHttpByTag(String tag) {
		if (mVolley != null) {
			mVolley.cancelAll(tag);

		}

	}

	// 可以同时通过多个TAG来取消请求
	protected synchronized void cancelAllHttpByTag(String[] tags) {
		if (mVolley == null)
			return;
		// tags must be non-null; each tag cancels every queued request carrying it.
		for (int i = 0, length = tags.length; i < length; i++) {
			mVolley.cancelAll(tags[i]);
		}
	}


	@Override
	public void setContentView(int layoutResID) {
		// Binding runs after the layout is set so findViewById can find the views, and initView
		// runs last so it sees the bound fields.
		super.setContentView(layoutResID);
		autoInjectAllField();// 自动将View和成员变量绑定
		initView();// 初始化View
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		autoInjectAllField();
		initView();
	}
	private int keyBackClickCount=0;

	/**
	 * 监听back键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// The first press shows a toast and starts a timer that sets the count back to 0 after
		// ConstantGloble.EXITTIMESPAN; a second press before then calls exit(). Further presses
		// are consumed without action until the reset.
		if (keyCode == KeyEvent.KEYCODE_BACK &&(this instanceof CamList || this instanceof CamFiles|| this instanceof CamSetting)) {
			//弹出提示，可以有多种方式
			switch (keyBackClickCount++) {
				case 0:
					GToast.show(this, getResources().getString(R.string.agin_exit));
					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							// This runs on the Timer's thread, not the UI thread, and ends that thread.
							keyBackClickCount=0;
							timer.cancel();
						}
					}, ConstantGloble.EXITTIMESPAN);
					break;
				case 1:
					BaseApplication.getInstance().exit();
					break;
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * getDeclaredFields covers only fields declared in the concrete subclass, not inherited ones.
	 * Ids of 0 or less are skipped, and an id missing from the layout stores null.
	 */
	public void autoInjectAllField() {
		try {
			Class<?> clazz = this.getClass();
			Field[] fields = clazz.getDeclaredFields();
			for (Field field : fields) {
				if (field.isAnnotationPresent(InjectView.class)) {
					InjectView inject = field.getAnnotation(InjectView.class);
					int id = inject.value();
					if (id > 0) {
						field.setAccessible(true);
						field.set(this, this.findViewById(id));
					}
				}
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	public void dismissDialog() {
		if(loadingDialog!=null)
			loadingDialog.dismiss();
	}
	/**
	 * Unlike httpResquest, this shows the dialog whatever isNeedLoadPressdialog says.
	 */
	public void showDialog() {

		if (loadingDialog == null)
			loadingDialog = new LoadingDialog(this);
		loadingDialog.show();
	}
}
