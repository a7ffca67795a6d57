/*
 * Launch screen that routes the user after a 500 ms delay: to the guide on first run, otherwise to
 * an automatic login with saved credentials or to the login screen. isLogin picks the route and
 * posts a delayed message to mHandler. The handler either starts the next screen or sends a login
 * request. The login response arrives in getHttpResultForTag and a network failure in httpError,
 * and both end on Main or on the login screen. The static isFirstLaunch flag limits the
 * saved-process step to the first pass in a process.
 */
package com.sz.qw;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralletix.ipcam.BaseActivity;
import com.ralletix.ipcam.BaseApplication;
import com.ralletix.ipcam.activity.Main;
import com.ralletix.ipcam.globle.GToast;
import com.ralletix.ipcam.globle.LogUtils;
import com.ralletix.ipcam.utils.IntentUtils;
import com.ralletix.ipcam.utils.SharedPreUtils;
import com.sz.jalnonor.R;

import java.util.HashMap;

public class SplashActivity extends BaseActivity {
	
	private static final int SWITCH_MAINACTIVITY = 1000;
	private static final int SWITCH_GUIDEACTIVITY = 1001;
	
	
	/**
	 * Static, so it keeps its value when this activity is created again in the same process and is
	 * true again only in a new process.
	 */
	private static boolean isFirstLaunch = true;
	private String[] httpTag = {"login","push"};
	
	@Override
	protected void initView() {
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		isLogin();
	}

	@SuppressWarnings("deprecation")
	private void isLogin() {
		String versionName;
		try {
			versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		//kill进程
		if (isFirstLaunch) {
			// On the first pass in a process, this kills the pid saved under "pid" in ProcessList
			// (0 when none was saved). It then writes the current pid there for the next launch to
			// read.
			SharedPreferences settings = getSharedPreferences("ProcessList", 0);
			if (settings != null) {
				int killpid = settings.getInt("pid", 0);
				android.os.Process.killProcess(killpid);
				int pid = android.os.Process.myPid();
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("pid", pid);
				editor.commit();
			}
		}
		isFirstLaunch = false;
		// The guide is shown unless guide_activity in kidswatcher_pref reads "false", ignoring
		// case. A missing key reads as "" and so counts as a first run.
		boolean firstRun = isFirstEnter(SplashActivity.this, SplashActivity.this.getClass().getName());
		if (firstRun) {
			mHandler.sendEmptyMessageDelayed(SWITCH_GUIDEACTIVITY, 500);
		} else {
			mHandler.sendEmptyMessageDelayed(SWITCH_MAINACTIVITY, 500);
		}
	}
	
	/**
	 * Returns false for a null context or a null or empty class name. Otherwise className is only
	 * checked and plays no part in the lookup.
	 */
	private boolean isFirstEnter(Context context, String className) {
		if (context == null || className == null || "".equalsIgnoreCase(className)) {
			return false;
		}
		String mResultStr = context.getSharedPreferences("kidswatcher_pref", Context.MODE_WORLD_READABLE).getString("guide_activity", "");
		if (mResultStr.equalsIgnoreCase("false")) {
			return false;
		} else {
			return true;
		}
	}
	
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both messages are posted 500 ms after isLogin runs. The main route logs in
			// automatically only when the saved mobile and password are both non-empty; otherwise
			// it opens the login screen and closes the splash.
			switch (msg.what) {
			case SWITCH_MAINACTIVITY:
				String mobile = SharedPreUtils.getInstance(SplashActivity.this).getString("mobile", "");
				String password = SharedPreUtils.getInstance(SplashActivity.this).getString("password", "");
				LogUtils.e("umobileno:"+mobile);
					if(mobile.length()>0 && password.length()>0) {
						userLogin(mobile,password);
					}else{
						Intent mIntent = new Intent();
						mIntent.setClass(SplashActivity.this, UserLoginActivity.class);
						SplashActivity.this.startActivity(mIntent);
						SplashActivity.this.finish();
					}
				break;
			case SWITCH_GUIDEACTIVITY:
				Intent guideIntent = new Intent();
				guideIntent.setClass(SplashActivity.this, GuideActivity.class);
				SplashActivity.this.startActivity(guideIntent);
				SplashActivity.this.finish();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Sent without the progress dialog; the response is handled under httpTag[0].
	 */
	private void userLogin(String username, String password) {
		setIsNeedLoadPressdialog(false);
		HashMap<String, Object> heads = new HashMap<String, Object>();
		heads.put("username", username);
		heads.put("password", password);
		String url = "https://account.camera-service.example/user/login";
		httpResquest(httpTag[0], url, heads);
	}

	@Override
	protected void getHttpResultForTag(String tag, HashMap<String, Object> result) {
		@SuppressWarnings("unchecked")
		HashMap<String, Object> getStatus = (HashMap<String, Object>) result.get("_status");
		LogUtils.e("========getStatus======"+getStatus.get("_message"));
		if (httpTag[0].equals(tag)) {
			// On code 200, uid and token are saved and set on the application, online is set to
			// true, and Main opens. Any other code falls back to the manual login screen. Either
			// way this activity finishes.
			if (Integer.parseInt(getStatus.get("_code").toString()) == 200) {
				HashMap<String, Object> getData = (HashMap<String, Object>) result.get("_data");
				GToast.show(SplashActivity.this, R.string.login_success_);
				SharedPreUtils.getInstance(this).addOrModify("uid",String.valueOf(getData.get("uid")));
				// The integer uid is stored and set only when the response carries one; the string
				// copy above is written in either case.
				if (getData.get("uid") != null) {
					SharedPreUtils.getInstance(this).setUserId((Integer.valueOf(getData.get("uid").toString())));
					BaseApplication.getInstance().setUid(Integer.parseInt(String.valueOf(getData.get("uid"))));
				}
				HashMap<String, Object> global_sesison = (HashMap<String, Object>) getData.get("global_sesison");
				if (global_sesison.get("token") != null) {
					SharedPreUtils.getInstance(this).addOrModify("token", String.valueOf(global_sesison.get("token")));
					BaseApplication.getInstance().setToken(String.valueOf(global_sesison.get("token")));
				}
				BaseApplication.getInstance().setOnline(true);
				IntentUtils.startActivity(SplashActivity.this, Main.class);
				finish();
			} else {
				IntentUtils.startActivity(SplashActivity.this, UserLoginActivity.class);
				finish();
			}
		}
		super.getHttpResultForTag(tag, result);
	}

	@Override
	protected void httpError(String tag) {
		// A network failure on the login request also leads to the manual login screen, so the
		// splash does not stay open.
		if (httpTag[0].equals(tag)) {
			IntentUtils.startActivity(SplashActivity.this, UserLoginActivity.class);
			finish();
		}
		super.httpError(tag);
	}

}
