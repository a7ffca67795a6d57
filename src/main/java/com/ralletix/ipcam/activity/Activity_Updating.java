/*
 * Shows a waiting screen while a camera's firmware updates. A ten-minute TimeCount countdown keeps
 * the next button grey and unclickable until it ends. Meanwhile the Runnable run polls the server
 * through check_updating_Version every six seconds. When getHttpResultForTag sees code 200 with
 * new_version 0, it clears check_updating, stops the polling and shows the SD_HINT dialog, whose
 * OK button returns EditDeviceActivity.RESULT_CODE_UPDATED. The next button and the back key
 * switch between layout_1 and layout_2 through the shared back_sw flag.
 */
package com.ralletix.ipcam.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.ralletix.ipcam.BaseActivity;
import com.ralletix.ipcam.BaseApplication;
import com.sz.jalnonor.R;
import com.tutk.P2PCam264.EditDeviceActivity;

import java.util.HashMap;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class Activity_Updating extends BaseActivity implements View.OnClickListener{
	
	public static final int RESULT_CODE_OK = 100;
	public static final int RESULT_CODE_ERROR = 101;
	private static final String Tag="Activity_Binding_B";
		
	Button btn_next;
	
	
	//两种页面布局
	private LinearLayout layout_1,layout_2;
	
	private TextView text_time;
	
	/**
	 * 1000*60*10 is 600000 ms, ten minutes; with INTERVAL at 1000 ms, onTick fires about once per
	 * second.
	 */
	private static final int ALLTIME=1000*60*10;
	private static final int INTERVAL=1000;
	private TimeCount time;
	
	
	private int way=0;
	
	private static final int SD_HINT = 1000;
	
	//由外部传入的参数
	String dev_did;
	
	/**
	 * Read by run after each poll to decide whether to post itself again; only getHttpResultForTag
	 * sets it to false.
	 */
	boolean check_updating=true;
	
	/**
	 * Forms a polling loop on handler: addWidget posts it after 1 s, then it reposts itself every
	 * 6000 ms until check_updating turns false.
	 */
	Runnable run = new Runnable() {
		
		@Override
		public void run() {
			
			check_updating_Version();
			
			if(check_updating)
			{
				// Reposting from inside run is what makes the polling repeat; onDestroy removes
				// any pending post so no poll fires after the activity is gone.
				handler.postDelayed(run, 6000);
			}
			else
			{
				handler.removeCallbacks(run);
			}
			
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		android.util.Log.v("Tag","Activity_Binding_B");
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.camera_updating);
		addWidget();

	}
	
	
	
	
	public void addWidget(){
		
		text_time=(TextView)findViewById(R.id.text_time);
		
		layout_1=(LinearLayout)findViewById(R.id.layout_1);
		layout_2=(LinearLayout)findViewById(R.id.layout_2);
		layout_1.setVisibility(View.VISIBLE);
		layout_2.setVisibility(View.GONE);
		
		
		btn_next=(Button)findViewById(R.id.btn_next);	
		btn_next.setOnClickListener(this);
		// The button stays disabled with the grey drawable until TimeCount.onFinish makes it
		// clickable and swaps the background.
		btn_next.setClickable(false);
		btn_next.setBackground(this.getResources().getDrawable(R.drawable.btn_99_hui));
		
		// Sent as "did" in every poll, so this screen depends on the caller supplying this extra.
		dev_did=getIntent().getStringExtra("dev_did");
		
		LogUtils.e("dev_did:"+dev_did);
		
		//倒计时
		startCountDown();
		
		handler.postDelayed(run, 1000);
	}
	 
	boolean back_sw=false;
	
	//按钮返回的操作
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			// back_sw is true only while layout_2 is showing after a next click; back then
			// restores layout_1, disables the button and starts a fresh full ten-minute countdown,
			// returning true to consume the key.
			if(back_sw==true)
			{
				layout_1.setVisibility(View.VISIBLE);
				layout_2.setVisibility(View.GONE);
				btn_next.setVisibility(View.VISIBLE);
				text_time.setVisibility(View.VISIBLE);
				
				btn_next.setClickable(false);
				btn_next.setBackground(this.getResources().getDrawable(R.drawable.btn_99_hui));
				
				//倒计时
				startCountDown();
				
				back_sw=false;
				return true;
			}
			
			break;
		}
		
		
		
		// Any other key, and back while layout_1 is shown, is reported as not handled here.
		return false;
	}




	
	
	@Override
	protected void onDestroy() {
		handler.removeCallbacks(run);
		// time is never null here, because addWidget always starts a countdown during onCreate.
		time.cancel();
		
		super.onDestroy();
	}




	//点击跳转按钮
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
			case R.id.btn_next:
				layout_1.setVisibility(View.GONE);
				layout_2.setVisibility(View.VISIBLE);
				btn_next.setVisibility(View.GONE);
				text_time.setVisibility(View.GONE);
				
				// Lets the next back press return to the first layout instead of being passed on.
				back_sw=true;
				
				break;

		}

	}



	@Override
	protected void initView() {
		
	}
	
	//设置计时器
	public void startCountDown(){
		time=new TimeCount(ALLTIME,INTERVAL);
		time.start();
	}
	
	
	
	public class TimeCount extends CountDownTimer{
		
		long all_second;
		long min;
		String second;

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Example: 545000 ms left gives all_second 545, second "05" (545 % 60 = 5, padded),
			// min 9, shown as "00:09:05".
			all_second=millisUntilFinished/1000;
			if(all_second%60>=10)
			{
				second=""+all_second%60;
			}
			else
			{
				second="0"+all_second%60;
			}
			
			if(all_second/60>0)
			{
				min=all_second/60;
			}
			else
			{
				min=0;
			}
			
			// The hours field is a fixed "00", and a "0" is prefixed to the minutes to give two
			// digits.
			text_time.setText("00:0"+min+":"+second);
			
		}

		@Override
		public void onFinish() {
			text_time.setText("00:00:00");
			
			//可以点击
			btn_next.setClickable(true);
			btn_next.setBackground(getResources().getDrawable(R.drawable.btn_99));
		}
		
	}

	
	/**
	 * Used only to schedule run; no messages are sent to it, so handleMessage does nothing.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		}
	};
	
	/**
	 * Entry 0 tags the update-check request so getHttpResultForTag can match the response to it.
	 */
	private String[] httpTag = new String[]{
			"check_updating_Version",
			"",
	};
	

    // 检查固件是否更新完成
    private void check_updating_Version(){
    	setIsNeedLoadPressdialog(false);
		HashMap<String,Object> data = new HashMap<String, Object>();
		// Each poll sends the session token and uid held by BaseApplication, plus the device id
		// from the intent.
		data.put("token", BaseApplication.getInstance().getToken());
		data.put("uid", BaseApplication.getInstance().getUid());
		data.put("did", dev_did);
		httpResquest(httpTag[0], "https://cloud-service.example/device/checkupdate", data);
	}
	
    // http result
    @SuppressWarnings("unchecked")
	@Override
	protected void getHttpResultForTag(String tag,HashMap<String, Object> result) {
		// Assumes every response has a "_status" map containing "_code"; the body is parsed only
		// for the update-check tag.
		HashMap<String,Object> getStatus = (HashMap<String, Object>) result.get("_status");
		if(httpTag[0].equals(tag)){
			if(Integer.parseInt(getStatus.get("_code").toString()) == 200){
				int new_version = Integer.valueOf(String.valueOf(result.get("new_version")));
				// A new_version of 0 is the completion signal; any other value leaves polling
				// running.
				if(new_version == 0){
					LogUtils.e("---------new_version:"+new_version);
					//显示对话框
					check_updating=false;
					handler.removeCallbacks(run);
					showDialog(SD_HINT);
				}
			}
		}
		// Passes every result on to the base class, whether or not this class matched the tag.
		super.getHttpResultForTag(tag, result);
	}
	
    
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		// Reached through showDialog(SD_HINT); any other id yields null.
		switch (id) {
		case SD_HINT:
			dlg = new Dialog(this,R.style.MyDialog_Fullscreen);
			dlg.setContentView(sdHintView());
			break;
		}
		return dlg;
	}

    @SuppressLint("InflateParams")
	private View sdHintView() {
		View productView = LayoutInflater.from(this).inflate(R.layout.dialog_sd_hint, null);
	
		Button btn_ok=(Button)productView.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sets the result before finish() so the caller receives RESULT_CODE_UPDATED.
				setResult(EditDeviceActivity.RESULT_CODE_UPDATED);
				finish();
				removeDialog(SD_HINT);
			}
		});
		
		return productView;
	}

}
