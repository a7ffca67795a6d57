/*
 * Opened from a camera push notification. It decides which camera screen to open and makes sure a
 * session exists before fetching the camera list. The notification's time extra sets two flags:
 * live_playback chooses live view or playback, and token_invalid forces a fresh login. With the
 * app online and a fresh token, it requests the family camera list right away. Otherwise, after
 * 500 ms the handler logs in with the saved mobile and password, or opens UserLoginActivity when
 * none are saved. A successful login saves the uid and token and then requests the list.
 * getCamListData opens the camera matching the notification's ipcam_mac, or the first camera when
 * none matches. If no camera screen was started, Main is opened.
 */
package com.sz.qw;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralletix.ipcam.BaseActivity;
import com.ralletix.ipcam.BaseApplication;
import com.ralletix.ipcam.activity.Main;
import com.ralletix.ipcam.globle.GToast;
import com.ralletix.ipcam.globle.LogUtils;
import com.ralletix.ipcam.playback.New_Playback;
import com.ralletix.ipcam.utils.IntentUtils;
import com.ralletix.ipcam.utils.SharedPreUtils;
import com.ralletix.ipcam.utils.Utils;
import com.sz.jalnonor.R;
import com.tutk.P2PCam264.DeviceInfo;
import com.tutk.P2PCam264.MyCamera;
import com.tutk.P2PCam264.Notification_LiveViewActivity;

import java.util.ArrayList;
import java.util.HashMap;

/*通知*/
public class NotificationActivity extends BaseActivity{

	String device_did;
	String device_Time;
	/**
	 * Defaults to live view when the intent has no time extra.
	 */
	boolean live_playback = true;
	boolean token_invalid = false;
	/**
	 * An sd_in of 0 always opens live view, whatever the notification's age.
	 */
	int sd_in = 0;
	private static boolean isFirstLaunch = true;
	private static final int SWITCH_MAINACTIVITY = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		isLogin();
	}

	@Override
	protected void initView() {
		
	}
	
	private void isLogin()
	{
		Intent intent = getIntent();
		if( intent != null)
		{
			device_did = intent.getStringExtra("ipcam_mac");
			device_Time = intent.getStringExtra("time");
			sd_in = intent.getIntExtra("sd_in", 0);
			LogUtils.e("---device_did:"+device_did);
			LogUtils.e("---device_Time:" + device_Time);
			LogUtils.e("---sd_in:"+sd_in);
		}
	
		/*
		 * 根据通知时间与当前时间的差值,决定跳转直播还是回看
		 */
		if(device_Time != null)
		{
			// The extra is in seconds, and appending "000" turns it into milliseconds. For
			// example, "1700000000" becomes 1700000000000. A non-numeric value throws
			// NumberFormatException.
			Long push_time = Long.valueOf(device_Time + "000");
			
			long system_time = System.currentTimeMillis();
			
			Log.e("", "--- system_time---:"+system_time);
			Log.e("", "--- opp_time---:"+push_time);
			
			// 10*60*1000 = 600000 ms. A notification 15 minutes old gives a difference of 900000,
			// which is more than 600000, so playback is chosen.
			if(system_time-push_time > 10*60*1000)
			{
				live_playback = false;
				Log.e("", "--- 大于十分钟---:");
			}
			else
			{
				Log.e("", "---小于十分钟 ---:");
				live_playback = true;
			}
			
			// 28800000 ms is 8 hours. Anything older than that is treated as having an expired
			// token and forces a login.
			long tokenLifetimeMs = Long.valueOf("28800000");
			if(system_time-push_time > tokenLifetimeMs)
			{
				token_invalid = true;  //token过期
				Log.e("", "--- 大于8小时---:");
			}
			else
			{
				Log.e("", "---小于8小时 ---:");
				token_invalid = false;
			}
		}
		
		Log.e("", "--- BaseApplication.getInstance().isOnline()---:"+BaseApplication.getInstance().isOnline());
		Log.e("", "--- token_invalid---:"+token_invalid);
		
		// Only an online app with a token young enough fetches the list directly with the stored
		// uid and token.
		if(BaseApplication.getInstance().isOnline() & !token_invalid)  //继续判断是否在线
		{
			getHttpData();
		}
		else
		{
			// Delays the login path by 500 ms while the splash layout is showing.
			mHandler.sendEmptyMessageDelayed(SWITCH_MAINACTIVITY, 500);
		}
	}
	/**
	 * Created in a field initialiser on the thread that builds the activity, so it handles
	 * SWITCH_MAINACTIVITY on that thread's looper.
	 */
	public Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case SWITCH_MAINACTIVITY:   //取出保存在sp(SharedPreference)中的用户名和密码进行登录，没有则跳转登录界面
				{
					String mobile = SharedPreUtils.getInstance(NotificationActivity.this).getString("mobile", "");
					String password = SharedPreUtils.getInstance(NotificationActivity.this).getString("password", "");
					LogUtils.e("umobileno:" + mobile);
					// Both saved values must be non-empty to try a login; otherwise the user is
					// sent to the login screen and this activity finishes.
					if (mobile.length() > 0 && password.length() > 0)
					{
						userLogin(mobile, password);
					}
					else
					{
						Intent mIntent = new Intent();
						mIntent.setClass(NotificationActivity.this, UserLoginActivity.class);
						startActivity(mIntent);
						finish();
					}
				}
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Index 0 tags the login reply and index 1 the camera list reply; getHttpResultForTag and
	 * httpError depend on this order.
	 */
	private String[] httpTag = { "login", "getData" };
	private void userLogin(String username, String password)
	{
		// The login here runs with the flag set to false, unlike the list request, which leaves it
		// as it is.
		setIsNeedLoadPressdialog(false);
		HashMap<String, Object> heads = new HashMap<String, Object>();
		heads.put("username", username);
		heads.put("password", password);
       
		httpResquest(httpTag[0], "https://cloud.camservice.example/user/login", heads);
	}
	
	private void getHttpData()
	{
		HashMap<String, Object> heads = new HashMap<String, Object>();
		// Uses the uid and token held by BaseApplication, so after a login they must be set before
		// this call, which they are in the login branch.
		heads.put("uid", BaseApplication.getInstance().getUid());
		heads.put("method", 1);
		heads.put("token", BaseApplication.getInstance().getToken());
		
		httpResquest(httpTag[1], "https://cloud.camservice.example/family/get_list", heads);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void getHttpResultForTag(String tag, HashMap<String, Object> result)
	{
		// A missing _status map throws on the next line, and a non-numeric _code makes parseInt
		// throw below.
		HashMap<String, Object> getStatus = (HashMap<String, Object>) result.get("_status");  //解析该条命令是否执行成功

		LogUtils.e("========getStatus======" + getStatus.get("_message"));

		if (httpTag[0].equals(tag))  //判断tag="login"
		{
			if (Integer.parseInt(getStatus.get("_code").toString()) == 200)   //判断如果返回的执行命令的代码是200的话，就说明API返回该条命令执行成功状态
			{
				HashMap<String, Object> getData = (HashMap<String, Object>) result.get("_data");  //解析执行成功的信息

				GToast.show(this, R.string.login_success_);   //显示登录成功

				SharedPreUtils.getInstance(this).addOrModify("uid", String.valueOf(getData.get("uid")));  //保存该用户返回的uid值
				if(getData.get("uid") != null)   //获取该uid值，保存在BaseApplication里
				{
					// The uid is kept three ways: as a preference string, as the preferences user
					// id, and on BaseApplication.
					SharedPreUtils.getInstance(this).setUserId(Integer.valueOf(getData.get("uid")
							.toString()));
					BaseApplication.getInstance().setUid(Integer.parseInt(String.valueOf(getData.get("uid"))));

				}
				HashMap<String, Object> global_sesison = (HashMap<String, Object>) getData.get("global_sesison");

				if(global_sesison.get("token") != null)
				{
                    SharedPreUtils.getInstance(this).addOrModify("token", String.valueOf(global_sesison.get("token")));
                    BaseApplication.getInstance().setToken(String.valueOf(global_sesison.get("token")));
                }
				
				// The list request is chained from here, so a login path ends in the same list
				// handling as the direct path.
				getHttpData(); //用户登录成功，获取用户的摄像机列表
			}
			else
			{
				// Any non-200 login reply sends the user to the login screen.
				IntentUtils.startActivity(this, UserLoginActivity.class);
				finish();
			}
		}
		else if (httpTag[1].equals(tag)) //判断摄像机列表是否获取
		{
			// Needs a 200 code and a non-null, non-empty _data before it is cast to a list.
			if (Integer.parseInt(getStatus.get("_code").toString()) == 200
					&& result.get("_data") != null && Utils.hasContent(result.get("_data").toString()))
			{
				ArrayList<HashMap<String, Object>>  getData = (ArrayList<HashMap<String, Object>> ) result.get("_data");  //获取摄像机列表数据
				
				if(getData != null && getData.size() > 0)    //判断返回的摄像机列表是否存在
				{
                     if(Utils.hasContent(getData))
                     {
                    	 getCamListData(getData);
                     }
				}
			}
			// When getCamListData has opened a camera screen it has already called finish(), so
			// isFinishing() is true and Main is not started a second time.
			if (!isFinishing())   //no camera, or the list was refused: open the main screen
			{
				IntentUtils.startActivity(this, Main.class);
				finish();
			}
		}
		
		super.getHttpResultForTag(tag, result);
	}
	
	@SuppressWarnings("unchecked")
	private void getCamListData(ArrayList<HashMap<String, Object>>  getData)
	{
		// Scans for the camera whose did equals the ipcam_mac extra from the notification.
		for(int i=0 ; i<getData.size() ; i++)  //查找与通知设备对应的摄像机
		{
			HashMap<String, Object> item = getData.get(i);
			HashMap<String, Object> mapTutkInfo = (HashMap<String, Object>) item.get("tutk_info");
			
			// String.valueOf turns a missing key into "null". Calling toString on a missing
			// password throws.
			String mDevUID = String.valueOf(mapTutkInfo.get("p2p_uid"));
			String dev_nickname = String.valueOf(item.get("did"));
			String view_acc = "admin";
			String name = String.valueOf(item.get("name"));
			String view_pwd = item.get("password").toString();
		    
			// The version is split on '|', and its third piece is parsed as a float. For example,
			// "a|b|1.2" gives 1.2f. Fewer than three pieces throws ArrayIndexOutOfBoundsException.
			String[] now_version = String.valueOf(item.get("version")).split("\\|");

			int event_notification = 3;
			MyCamera mCamera = new MyCamera(dev_nickname, mDevUID, view_acc, view_pwd);
			DeviceInfo mDevice = new DeviceInfo(i, mCamera.getUUID(), dev_nickname, mDevUID, view_acc,
					view_pwd, "", event_notification, 0, null,Float.valueOf(now_version[2]));
		
			// If the notification had no ipcam_mac extra, device_did is null and this call throws.
			if(device_did.equals(dev_nickname))
			{
				Intent intent = null ;
				if(sd_in == 0)
				{
					intent = new Intent(this, Notification_LiveViewActivity.class);
				}
				else
				{
					if(live_playback)
					{
						LogUtils.e("----------跳转直播");
						intent = new Intent(this, Notification_LiveViewActivity.class);
					}
					else
					{
						intent = new Intent(this, New_Playback.class);   //调转回看
						LogUtils.e("----------跳转回放");
					}
				}

				// Both dev_uid and dev_uuid carry the P2P uid from tutk_info.
				intent.putExtra("dev_uid", mDevUID);
				intent.putExtra("dev_uuid", mDevUID);
				intent.putExtra("dev_nickname", dev_nickname);
				intent.putExtra("conn_status", "");
				intent.putExtra("view_acc", view_acc);
				intent.putExtra("view_pwd", view_pwd);
				intent.putExtra("camera_channel", "0");
				intent.putExtra("name", name);
				intent.putExtra("OriginallyUID", dev_nickname);
				intent.putExtra("OriginallyChannelIndex", "0");
				Bundle mBundle = new Bundle();
				// The DeviceInfo goes in the Bundle as a Serializable under "DeviceInfo".
				mBundle.putSerializable("DeviceInfo", mDevice);
				intent.putExtras(mBundle);

				startActivity(intent);
				finish();
				// Returning here skips the fallback after the loop.
				return;
			}
		}
		// Reached only when no camera matched. The caller passes a list with at least one entry,
		// so index 0 exists.
		HashMap<String, Object> item = getData.get(0);
		HashMap<String, Object> mapTutkInfo = (HashMap<String, Object>) item.get("tutk_info");
		
		String mDevUID = String.valueOf(mapTutkInfo.get("p2p_uid"));
		String dev_nickname = String.valueOf(item.get("did"));
		String view_acc = "admin";
		String view_pwd = item.get("password").toString();
	    
		String[] now_version = String.valueOf(item.get("version")).split("\\|");

		int event_notification = 3;
		MyCamera mCamera = new MyCamera(dev_nickname, mDevUID, view_acc, view_pwd);
		DeviceInfo mDevice = new DeviceInfo(0, mCamera.getUUID(), dev_nickname, mDevUID, view_acc,
				view_pwd, "", event_notification, 0, null,Float.valueOf(now_version[2]));
		
		Intent intent;
		if(sd_in==0)
		{
			intent = new Intent(this, Notification_LiveViewActivity.class);
		}
		else
		{
			if(live_playback)
			{
				LogUtils.e("----------跳转直播");
				intent = new Intent(this, Notification_LiveViewActivity.class);
			}
			else
			{
				LogUtils.e("----------跳转回放");
				intent = new Intent(this, New_Playback.class);
			}
		}

		// Fills the same extras as the matched case, except "name".
		intent.putExtra("dev_uid", mDevUID);
		intent.putExtra("dev_uuid", mDevUID);
		intent.putExtra("dev_nickname", dev_nickname);
		intent.putExtra("conn_status", "");
		intent.putExtra("view_acc", view_acc);
		intent.putExtra("view_pwd", view_pwd);
		intent.putExtra("camera_channel", "0");
		intent.putExtra("OriginallyUID", dev_nickname);
		intent.putExtra("OriginallyChannelIndex", "0");
		
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("DeviceInfo", mDevice);
		intent.putExtras(mBundle);
		
		startActivity(intent);
		finish();
	}
	
	/**
	 * A failed login request sends the user to the login screen. A failed list request only
	 * reaches the base class handler.
	 */
	@Override
	protected void httpError(String tag)
	{
		if (httpTag[0].equals(tag))
		{

			IntentUtils.startActivity(this, UserLoginActivity.class);
			finish();
		}

		super.httpError(tag);
	}

}
