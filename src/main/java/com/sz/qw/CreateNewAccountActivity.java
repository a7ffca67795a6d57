/*
 * Lets a user finish creating an account for a mobile number passed in by the launching Intent, by
 * entering an SMS code and a password. On entry a 120-second countdown disables the resend button.
 * Pressing next sends a GET registration request through Volley. Pressing resend restarts the
 * countdown and asks Common to request a new code. The shared progressDialog field belongs to the
 * resend path and its two field listeners. The registration path keeps its own local dialog.
 */
package com.sz.qw;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.sz.jalnonor.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateNewAccountActivity extends Activity {
	
	private final String TAG = "CreateNewAccountActivity";
	private String mobile, password;
	private EditText smscode_text;
	private Button button_next, send_sms_again;

	private TimeCount time;
	private TextView textView_mobile;
	private ImageView back_imageview;
	private ClearEditText password_text;
	/**
	 * With COUNT_INTERVAL of 1000 ms this gives roughly 120 ticks, each relabelling the resend
	 * button.
	 */
	private static final int COUNT_TOTAL = 1000 * 120; // 120s
	private static final int COUNT_INTERVAL = 1000; 
	/**
	 * Created lazily by register_new_account on the application context and stopped in onDestroy,
	 * so one queue serves all registration attempts on this screen.
	 */
	private RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_new_account);
		Intent intent = getIntent();
		mobile = intent.getStringExtra("mobile");
		smscode_text = (EditText) findViewById(R.id.smscode);
		password_text = (ClearEditText) findViewById(R.id.password_tv);
		
		textView_mobile = (TextView) findViewById(R.id.textView_mobile);
		button_next = (Button) findViewById(R.id.button_next);
		send_sms_again = (Button) findViewById(R.id.send_sms_again);
		textView_mobile.setText(mobile == null ? "" : mobile);
		
		back_imageview = (ImageView) findViewById(R.id.back_imageview);
		back_imageview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		// A missing or empty number closes the screen at once, so no timer is started and next and
		// resend get no click handlers. Only the back arrow is wired.
		if (mobile == null || mobile.length() == 0) {
			Toast.makeText(this, "please input mobile no..", Toast.LENGTH_SHORT)
					.show();
			finish();
		} else {
			// The countdown begins on entry, with no request sent from this screen, so resend
			// stays disabled for the first 120 s.
			time = new TimeCount(COUNT_TOTAL, COUNT_INTERVAL);
			time.start();
			button_next.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String smsCode = smscode_text.getText().toString().trim();
					// The password is taken untrimmed, while the SMS code above is trimmed.
					password = password_text.getText().toString();
					Log.d(TAG, "smdcode="+smsCode);
					
					register_new_account(mobile, password, smsCode);
				}
			});
			send_sms_again.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					sendSmsAndCountDown();
				}

			});
		}
	}

	/**
	 * The TimeCount constructor disables the button as soon as the timer is built. The dialog is
	 * then stored in the shared field so that request_sms_listener or error_listener can dismiss
	 * it when Common's request answers.
	 */
	public void sendSmsAndCountDown() {
		time = new TimeCount(COUNT_TOTAL, COUNT_INTERVAL);
		time.start();
		progressDialog = ProgressDialog.show(CreateNewAccountActivity.this, null,"...request sms...");
		Common.requre_sms_code(this, request_sms_listener, error_listener,
				mobile);
	}

	/**
	 * Logs only the "error" code and ignores its value. A reply without that key is caught, and
	 * either way the dialog is dismissed.
	 */
	Listener<JSONObject> request_sms_listener = new Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			System.out.println("response="+response);
			 int code ;
			try {
				code = response.getInt("error");
				Log.d(TAG, "code="+code);
			} catch (JSONException e1) {
			
				e1.printStackTrace();
			}
			if (progressDialog.isShowing() && progressDialog != null) {
				progressDialog.dismiss();
			}

		}
	};
	ProgressDialog progressDialog = null;
	
	ErrorListener error_listener = new ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(CreateNewAccountActivity.this, error.getMessage(),
					Toast.LENGTH_SHORT).show();
			System.out.println("sorry,Request Error.");
			if (progressDialog.isShowing() && progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	};

	/**
	 * All three values travel in the query string, after the time/token parameters from Common. A
	 * reply with "error" 0 shows a toast and closes the screen. Any other code shows info.message,
	 * and a JSON parse failure shows the exception text.
	 */
	private void register_new_account(String mobileno, String password, String smscode){
		Map<String, String> m = new HashMap<String, String>();
		m.put("mobile", mobileno);
		m.put("password", password);
		m.put("sms_code", smscode);
		String request_url = "https://api.camera-service.example?action=register"
				+ Common.GetTimeAndAPITokenPara() + Common.GetUrlPara(m);
		if (requestQueue == null)
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		// This final local dialog is captured by both callbacks below, so it is separate from the
		// progressDialog field used by the resend path.
		final ProgressDialog progressDialog = ProgressDialog.show(CreateNewAccountActivity.this, null,"...user reg...");
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET,
				request_url, (JSONObject) null, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						System.out.println("response="+response);
						 int code ;
						try {
							code = response.getInt("error");
							if (0 == code) {
								Toast.makeText(CreateNewAccountActivity.this,
										"register ok,pls login",
										Toast.LENGTH_SHORT).show();
								finish();
							} else {
								String message = response.getJSONObject("info").getString(
										"message");
								Toast.makeText(getApplicationContext(), message,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e1) {
							Toast.makeText(getApplicationContext(), e1.getMessage(),
									Toast.LENGTH_SHORT).show();
						
							e1.printStackTrace();
						}
						
						if (progressDialog.isShowing() && progressDialog != null) {
							progressDialog.dismiss();
						}
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(), error.getMessage(),
								Toast.LENGTH_SHORT).show();
						System.out.println("sorry,Request Error.");
						if (progressDialog.isShowing() && progressDialog != null) {
							progressDialog.dismiss();
						}
					}
				});
		requestQueue.add(jsonObjectRequest);
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops later ticks from writing to the button of a destroyed screen.
		// Stopping the queue ends any registration still queued.
		super.onDestroy();
		if (time != null)
			time.cancel();
		if (requestQueue != null)
			requestQueue.stop();
	}

	/**
	 * The button is disabled in the constructor, not in start(), so building a timer alone already
	 * locks resend until onFinish re-enables it.
	 */
	public class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			send_sms_again.setEnabled(false);
			send_sms_again.setBackgroundResource(R.drawable.editview_press_bg);
		}

		@Override
		public void onFinish() {
			send_sms_again.setText(getResources().getString(R.string.sent_again));
			send_sms_again.setEnabled(true);
			send_sms_again.setBackgroundResource(R.drawable.editview_bg);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction: 45300 ms left shows "45 s".
			send_sms_again.setText(millisUntilFinished / 1000 + " s");
		}
	}
}
