/*
 * Shows the signed-in user's cameras as a pull-to-refresh list that is fetched from the server,
 * and keeps a live peer-to-peer connection to each one. A list response fills listData.
 * rebuildCameraLists then builds a MyCamera and a DeviceInfo for each row in the static
 * mCameraList and mDeviceList, so one position means the same device in all three lists. Camera
 * callbacks are posted to the handlers Handler, which matches the device UID to a position and
 * rewrites that row's status. The shared field index holds the row last tapped, and later dialogs,
 * server responses and activity results act on that row. Between onResume and onPause a runnable
 * reconnects dropped cameras every ten seconds.
 */
package com.ralletix.ipcam.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.jalnonor.Custom_Dialog_Edit;
import com.ralletix.ipcam.BaseActivity;
import com.ralletix.ipcam.BaseApplication;
import com.ralletix.ipcam.adapter.CommAdapter;
import com.ralletix.ipcam.adapter.CommViewHolder;
import com.ralletix.ipcam.bean.FileData;
import com.ralletix.ipcam.globle.ConstantGloble;
import com.ralletix.ipcam.globle.GToast;
import com.ralletix.ipcam.note.InjectView;
import com.ralletix.ipcam.playback.New_Playback;
import com.ralletix.ipcam.utils.FileUtils;
import com.ralletix.ipcam.utils.IntentUtils;
import com.ralletix.ipcam.utils.SharedPreUtils;
import com.ralletix.ipcam.utils.Utils;
import com.squareup.picasso.Picasso;
import com.sz.jalnonor.R;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Monitor;
import com.tutk.IOTC.MonitorClickListener;
import com.tutk.P2PCam264.DELUX.Custom_popupWindow;
import com.tutk.P2PCam264.DeviceInfo;
import com.tutk.P2PCam264.EditDeviceActivity;
import com.tutk.P2PCam264.LiveViewActivity;
import com.tutk.P2PCam264.MyCamera;
import com.zzh.custom.library.weight.XListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registers itself as the listener of every camera it starts, so all camera callbacks arrive at
 * this one instance.
 */
public class CamList extends BaseActivity implements
IRegisterIOTCListener{
	/**
	 * Request tags. getHttpResultForTag picks its branch by position: 0 list, 1 unbind, 2 rename,
	 * 3 leave family, 4 push token.
	 */
	private String[] httpTag = new String[]{"CamList","deleteItem","updata_cam_name","exit_family","push"};
	
	@InjectView(R.id.mListView)
	XListView cam_list;
	@InjectView(R.id.btn_title_left)
	Button btn_title_left;
	@InjectView(R.id.btn_title_right)
	Button btn_title_right;
	@InjectView(R.id.iv_null_icon)
	TextView iv_null_icon;
	
	public static final boolean SupportWire = true;
	public static final boolean SupportOnDropbox = false;

	/**
	 * Delay in milliseconds between passes of CheckConnectRunnable, and before the first pass
	 * after onResume.
	 */
	private final int mTimeCheckConnect =10000;

	/**
	 * Dialog ids for onCreateDialog; the second is one above the first, 1001.
	 */
	private static final int DIALOG_EDIT_NAME = 1000; 
	private static final int DIALOG_EXIT_PLAYBACK = DIALOG_EDIT_NAME +1;

	/**
	 * what value that receiveFrameInfo posts. It shares the switch in handlers with the
	 * connection-state codes, so it must differ from every other case label there.
	 */
	private static final int STS_CHANGE_CHANNEL_STREAMINFO = 99;

	private CheckConnectRunnable mCheckConnectRunnable;
	
	/**
	 * Request codes for child screens, 1000 to 1004. onActivityResult compares ADD and EMAIL
	 * against the result code, not the request code, so those screens must return these values as
	 * their result.
	 */
	public static final int REQUEST_CODE_CAMERA_ADD = 1000;
	public static final int REQUEST_CODE_CAMERA_EDIT = REQUEST_CODE_CAMERA_ADD+1;
	public static final int REQUEST_CODE_CAMERA_START = REQUEST_CODE_CAMERA_ADD+2;
	public static final int REQUEST_CODE_CAMERA_PLAYBACK = REQUEST_CODE_CAMERA_ADD+3;
	public static final int REQUEST_CODE_CAMERA_EMAIL = REQUEST_CODE_CAMERA_ADD+4;
	
	public static final int REQUEST_CODE_CAMERA_EDIT_DELETE_OK = 1;
	public static final int REQUEST_CODE_CAMERA_EDIT_DATA_OK = 5;

	public static int nShowMessageCount = 0;

	/**
	 * Static, so the cameras outlive this activity. Positions stay aligned with listData because
	 * rebuildCameraLists adds to both in the same loop and deleteMonitor removes from both at the
	 * same position.
	 */
	public static ArrayList<MyCamera> mCameraList = new ArrayList<MyCamera>();
	/**
	 * Synchronized wrapper. Callers that iterate it, such as the loop in handlers, still run
	 * without holding its lock.
	 */
	public static List<DeviceInfo> mDeviceList = Collections.synchronizedList(new ArrayList<DeviceInfo>());
	
	/**
	 * Camera and device that the most recent handler message matched by UID; photoRunnable reads
	 * them too.
	 */
	MyCamera mMessageCamera;
	DeviceInfo mMessageDeviceInfo;
	private int mVideoWidth;
	private int mVideoHeight;

	/**
	 * When another screen sets this to 1, the next onResume refetches the list and resets it to 0.
	 */
	public static int isDeleteShareUser = 0;
	
	/**
	 * MyCamera.init() runs before any MyCamera is built in rebuildCameraLists. mConnect must exist
	 * before handlers processes a connecting message.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cam_listview_activity);
		
		MyCamera.init();
		getHttpData();
		LogUtils.e("----用户名:"+SharedPreUtils.getInstance(this).getUserName());
		
		LogUtils.e("----tutk\u9417\u581f\u6e70\u9359\u7a47_IOTCAPis:"+getIOTCVersion()+"__AVAPis:"+getAVVersion());
		
		mConnect = new ConcurrentHashMap<Integer, Integer>();
		initGCM();
	}
	
	/**
	 * A device that is already registered has a non-empty id and only sends it to the server. A
	 * new one starts registration. Any exception here is only logged, so the list still loads on
	 * devices without Google Play.
	 */
	private void initGCM(){
		try {
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
			String regId = GCMRegistrar.getRegistrationId(this);
			Log.e("gcm", "regId:"+regId);
			if(regId.equals("")){
				Log.e("gcm", "register...");
				GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
				
			}else{
				userPush(regId);
			}
		} catch (Exception e) {
			LogUtils.e("没有google play------------------------");
		}
		
	}
	
	/**
	 *获取IOTC库版本号
	 */
	private String getIOTCVersion(){
        byte[] bytVer = new byte[4];
        int lVer[] = new int[1];
        IOTCAPIs.IOTC_Get_Version(lVer);
        int ver = lVer[0];
        StringBuffer sb = new StringBuffer();
        bytVer[3] = (byte) ver;
        bytVer[2] = (byte) (ver >>> 8);
        bytVer[1] = (byte) (ver >>> 16);
        bytVer[0] = (byte) (ver >>> 24);
        // The &0xFF turns each signed byte into 0..255, e.g. the byte 0xC8 is -56 but prints as
        // 200.
        sb.append(bytVer[0]&0xFF).append('.')
                .append(bytVer[1]&0xFF).append('.')
                .append(bytVer[2]&0xFF).append('.')
                .append(bytVer[3]&0xFF);
      return sb.toString();
	}
	/**
	 *获取AV库版本号
	 */
	private String getAVVersion(){
		// Same unpacking as getIOTCVersion.
		byte[] bytVer = new byte[4];
		// avGetAVApiVer returns the packed value directly instead of filling an out-array.
		int ver = AVAPIs.avGetAVApiVer();
		StringBuffer sb = new StringBuffer();
		bytVer[3] = (byte) ver;
		bytVer[2] = (byte) (ver >>> 8);
		bytVer[1] = (byte) (ver >>> 16);
		bytVer[0] = (byte) (ver >>> 24);
		sb.append(bytVer[0]&0xFF).append('.')
		.append(bytVer[1]&0xFF).append('.')
		.append(bytVer[2]&0xFF).append('.')
		.append(bytVer[3]&0xFF);
		return sb.toString();
	}

	
	/**
	 * The left title button is hidden but still opens the menu popup if it is shown. The right one
	 * opens device binding, and onActivityResult refetches the list for that request.
	 */
	@Override
	protected void initView() {
		btn_title_left.setVisibility(View.GONE);
		btn_title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				titleLeft(view);
			}
		});
		btn_title_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				IntentUtils.startResultActivity(CamList.this, Activity_Binding_B_s.class, REQUEST_CODE_CAMERA_ADD);
			}
		});
	}

	
	/**获取列表数据**/
	private void getHttpData(){
		// The answer comes back to getHttpResultForTag under httpTag[0]. It also ends a
		// pull-to-refresh because every response calls stopRefresh.
		HashMap<String, Object> heads = new HashMap<String, Object>();
		heads.put("uid", BaseApplication.getInstance().getUid());
		heads.put("method", 1);
		heads.put("token", BaseApplication.getInstance().getToken());
		httpResquest(httpTag[0], "https://api.camera-service.example/family/get_list", heads);
	}
	/**谷歌推送**/
	private void userPush(String deviceToken){
		// Sends the push registration id with the user's uid and token. The tag-4 branch only logs
		// a response that is not 200.
		setIsNeedLoadPressdialog(false);
		HashMap<String, Object> heads = new HashMap<String, Object>();
		heads.put("uid", BaseApplication.getInstance().getUid());
		heads.put("token", BaseApplication.getInstance().getToken());
		heads.put("deviceToken", deviceToken);
		heads.put("clientType", "android");
		httpResquest(httpTag[4], "https://api.camera-service.example/v1/device/setdevicetoken", heads);
	}
	
	
	/**删除列表item**/
	private void deleteHttpData(String family_id){
		// Used for admin rows (is_admin 1). The row's "did" is sent as familyUid, and a 200
		// response removes row index locally.
		HashMap<String, Object> heads = new HashMap<String, Object>();
		heads.put("uid", BaseApplication.getInstance().getUid());
		heads.put("familyUid", family_id);
		heads.put("phone", SharedPreUtils.getInstance(this).getString("mobile", ""));
		heads.put("token", BaseApplication.getInstance().getToken());
		httpResquest(httpTag[1], "https://api.camera-service.example/family/unbind", heads);
	}
	
	/**退出列表item**/
	private void getHttpDeleteFamily(String family_id){
		// Used instead of deleteHttpData for rows the user does not administer. Only a 200
		// response removes row index.
		HashMap<String, Object> heads = new HashMap<String, Object>();
		heads.put("uid", BaseApplication.getInstance().getUid());
		heads.put("token", BaseApplication.getInstance().getToken());
		heads.put("phone", SharedPreUtils.getInstance(this).getString("mobile", ""));
		heads.put("familyUid", family_id);
		httpResquest(httpTag[3], "https://api.camera-service.example/family/member_delete", heads);
	}
	
	/**
	 *当前列表数据
	 */
	ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String,Object>>();
	/**
	 * Built once, the first time a list arrives. Later lists refill listData in place and call
	 * notifyDataSetChanged, so the adapter keeps the same list object.
	 */
	CommAdapter<HashMap<String, Object>> mAdapter = null;
	
	/**修改摄像头名字**/
	private void setUpdataCamListName(String familyUid){
		// Sends the pending updataDeviceName for the given family id. The tag-2 branch then
		// renames the local records and the row at index.
		HashMap<String, Object> heads = new HashMap<String, Object>();
		heads.put("uid", BaseApplication.getInstance().getUid()+"");
		heads.put("name", updataDeviceName);
		heads.put("familyUid", familyUid);
		heads.put("token", BaseApplication.getInstance().getToken());
		httpResquest(httpTag[2], "https://api.camera-service.example/family/change_name", heads);
	}

	/**修改名字**/
	String updataDeviceName;
	/**
	 * Position of the row last acted on. Click listeners set it, and the delete, rename and leave
	 * responses, the dialogs and onActivityResult all read it.
	 */
	int index = 0;
	
	boolean isRefresh = false;
	/**
	 * True once a list request has answered or failed, so onResume retries while the list is
	 * empty. A non-empty list with tutk_info sets it back to false.
	 */
	boolean isGetData = false;
	/**
	 * Every branch reads "_status" first, so a response without it throws before super is reached.
	 * "_code" must parse as an int.
	 */
	@Override
	protected void getHttpResultForTag(String tag, HashMap<String, Object> result) {
		// Runs for every tag, so any response ends the pull-to-refresh spinner.
		cam_list.stopRefresh();
		isGetData = true;
		HashMap<String, Object> getStatus = (HashMap<String, Object>)result.get("_status");
		if(httpTag[0].equals(tag)){
			if(Integer.parseInt(getStatus.get("_code").toString()) == 200){
				if(result.get("_data") != null && Utils.hasContent(result.get("_data").toString())){
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, Object>> getData = (ArrayList<HashMap<String, Object>>) result.get("_data");
					LogUtils.e("=================="+getData.toString());
					if(getData != null && getData.size() > 0){
						if(Utils.hasContent(getData)){//設備不為空
							// Only the first item is checked for "tutk_info". If it lacks one, the
							// current list and cameras stay as they were.
							HashMap<String, Object> map = getData.get(0);
                            LogUtils.e(map.get("tutk_info2")+"===========\u6769\u65bf\u6d16\u7f01\u64b4\u7049\u93c4\ue21a\u60c1\u6769\u6a3b\u6e41tutk_info\u7481\u60e7\ue62c\u6dc7\u2103\u4f05=========="+map.get("tutk_info"));
							if(map != null && map.get("tutk_info") != null){
								isGetData = false;
								// Order matters: refill listData, rebuild the camera lists from
								// it, then bind. convert calls mCameraList.get(position) for each
								// row, so the camera lists must reach the new length before the
								// adapter is notified.
								if(listData != null)listData.clear();
								showList(true);
								listData.addAll(getData);
								rebuildCameraLists();
								if(listData != null && listData.size() > 0){
									if(mAdapter != null){
										mAdapter.notifyDataSetChanged();
									}else{
										/**设置列表数据**/
										setCamListData();
									}
								}
							}
						}
					}
				}else{
					// An empty "_data" clears the rows. The empty view appears only when an
					// adapter already exists.
					if(listData != null){
						listData.clear();
						if(mAdapter != null){
							mAdapter.notifyDataSetChanged();
							showList(false);
						}
					}
				}
			}else if(getStatus.get("_message") != null){
				GToast.show(this, getStatus.get("_message").toString());
			}
		}else if(httpTag[1].equals(tag)){//删除
			if(Integer.parseInt(getStatus.get("_code").toString()) == 200){
				LogUtils.e("Camlis--------\u9352\u72bb\u6ace\u7481\u60e7\ue62c\u93b4\u612c\u59db...");
					if(mCameraList != null && mCameraList.get(index) != null){
						LogUtils.e("Camlist--"+mCameraList.get(index).isSessionConnected()+"--------\u95ab\u6c36\u4ebe\u6769\u6a3b\u6e6d\u934f\u62bd\u68f4..."+mCameraList.get(index).isChannelConnected(index));
						// Before the row is removed, a connected camera gets a reset IO control on
						// its channel.
						if(mCameraList.get(index).isSessionConnected() && mCameraList.get(index).isChannelConnected(mDeviceList.get(index).ChannelIndex)){
							LogUtils.e("Camlist-----------\u95b2\u5d87\u7586\u93b8\u56e6\u62a4\u5bb8\u63d2\u5f42\u95ab\ufffd...");
					      mCameraList.get(index).sendIOCtrl(mDeviceList.get(index).ChannelIndex, ConstantGloble.IOTYPE_IPCAM_RESET_REQ,AVIOCTRLDEFs.SMsgAVIoctrlGetStreamCtrlReq.parseContent(mDeviceList.get(index).ChannelIndex));
						}
			}
			// Runs whether or not the reset was sent. It drops row index from listData and from
			// both camera lists.
			deleteMonitor();
			if(mDeviceList.size() == 0)
			showList(false);
			}else if(getStatus.get("_message") != null){
				GToast.show(this, getStatus.get("_message").toString());
			}
		}else if(httpTag[2].equals(tag)){//修改摄像头名字
			if(Integer.parseInt(getStatus.get("_code").toString()) == 200){
				GToast.show(this, R.string.updata_ok);
				int uid = BaseApplication.getInstance().getUid();
				LogUtils.e("----修改摄像头名字*1111*********"+listData.get(index).get("name"));
				try {
					// Local FileData records tagged with the old name and this user's uid are
					// retagged with the new name. The query reads the old name from listData, so
					// it must run before updataDeviceName overwrites it.
					List<FileData> fileLists = BaseApplication.getDbUtils().findAll(Selector.from(FileData.class)
							.where("admin","=",String.valueOf(listData.get(index).get("name"))).and(WhereBuilder.b("user_id","=", uid)).orderBy("id",true));
					if(fileLists != null && fileLists.size() >0){
						LogUtils.e("----修改摄像头名字*2222********");
						for(int i = 0; i < fileLists.size();i++){
							LogUtils.e("----修改摄像头名字*********");
							FileData fileData = fileLists.get(i);
							fileData.setAdmin(updataDeviceName); 
							BaseApplication.getDbUtils().saveOrUpdate(fileData);
						}
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
				// Only the backing map changes here. The row text follows the next time the
				// adapter rebinds it.
				updataDeviceName(index, updataDeviceName);
			}else if(getStatus.get("_message") != null){
				GToast.show(this, getStatus.get("_message").toString());
			}
		}else if(httpTag[3].equals(tag)){//退出家庭
			// Any code other than 200 shows the generic error toast, whatever "_message" says.
			if(Integer.parseInt(getStatus.get("_code").toString()) == 200){
				deleteMonitor();
				GToast.show(this, R.string.exit_family_ok);
			}else{
				GToast.show(this, R.string.exit_family_error);
			}
		}else if(httpTag[4].equals(tag)){
			if(Integer.parseInt(getStatus.get("_code").toString()) != 200){
				LogUtils.e("---调用setdevicetoken接口失败**********");
			}
		}
		// The base class runs after the branch, for every tag.
		super.getHttpResultForTag(tag, result);
	}
	
	/**
	 * A failed request also ends the spinner and sets isGetData, so onResume can try again.
	 */
	@Override
	protected void httpError(String tag) {
		super.httpError(tag);
		cam_list.stopRefresh();
		isGetData = true;
	}

	/**设置当前列表**/
	private void setCamListData(){
		showList(true);
		// The server returns the whole list at once, so paging is turned off.
		cam_list.setPullLoadEnable(false);//关闭加载更多
		mAdapter = new CommAdapter<HashMap<String,Object>>(this,listData,R.layout.item_cam_list) {
			@Override
			public void convert(CommViewHolder helper, int position, HashMap<String, Object> item) {
				TextView tv_connect_status = helper.getView(R.id.tv_connect_status);
				TextView tv_from = helper.getView(R.id.tv_from);
				Monitor monitor = helper.getView(R.id.item_monitor);
				ImageButton more_up_btn = helper.getView(R.id.more_up_btn);
				ImageButton more_dm_btn = helper.getView(R.id.more_dm_btn);
				LinearLayout more_lyt = helper.getView(R.id.more_lyt);
				ImageButton btn_more_event = helper.getView(R.id.btn_more_event);
				ImageButton btn_more_photo = helper.getView(R.id.btn_more_photo);
				ImageButton btn_more_set = helper.getView(R.id.btn_more_set);
				ImageButton btn_more_delete = helper.getView(R.id.btn_more_delete);

				// Each listener captures this row's position. Tapping it sets the shared index
				// before acting.
				more_up_btn.setOnClickListener(new ItemClick(position,more_dm_btn,more_up_btn,more_lyt));
				more_dm_btn.setOnClickListener(new ItemClick(position,more_dm_btn,more_up_btn,more_lyt));
				// The share button opens the e-mail share screen through ShareByEmailClick, not
				// through ItemClick.
				btn_more_event.setOnClickListener(new ShareByEmailClick(position));
				btn_more_photo.setOnClickListener(new ItemClick(position));
				btn_more_set.setOnClickListener(new ItemClick(position));

				if(item != null){
					String dev_nickname = String.valueOf(item.get("did"));
					@SuppressWarnings("unchecked")
					HashMap<String, Object> mapTutkInfo = (HashMap<String, Object>) item.get("tutk_info");
					// Rows without "tutk_info" keep the listeners above but get no thumbnail,
					// labels or camera connection.
					if(mapTutkInfo != null){
						String mDevUID = String.valueOf(mapTutkInfo.get("p2p_uid"));

						ImageView iv_image_time = helper.getView(R.id.iv_image_time);
						String fileName = getFileName(mDevUID);//读取本地照片显示
						// The thumbnail is the snapshot saved as the device's p2p_uid with ".jpg".
						// Without that file the image view is hidden, and so is that tap target
						// for live view.
						if(FileUtils.isFileExist(fileName)){
							iv_image_time.setVisibility(View.VISIBLE);
							Picasso.with(mContext).load(new File(fileName)).into(iv_image_time); 
		                	iv_image_time.setImageBitmap(BitmapFactory.decodeFile(fileName));
						}else{
							iv_image_time.setVisibility(View.GONE);
						}
						iv_image_time.setOnClickListener(new ItemClick(position));
						tv_from.setText(mContext.getString(R.string.from_s, dev_nickname));

						//判断管理员
						if(item.get("is_admin") != null && Utils.hasContent(item.get("is_admin"))){
							// is_admin 1 hides the "from" label and shows album and settings. Any
							// other value does the reverse. The delete listener is set only when
							// is_admin is present.
							int is_admin = Integer.parseInt(String.valueOf(item.get("is_admin")));
							if(is_admin == 1){
								//管理员
								tv_from.setVisibility(View.GONE);
								btn_more_photo.setVisibility(View.VISIBLE);
								btn_more_set.setVisibility(View.VISIBLE);
							}else{
								//分享者
								tv_from.setVisibility(View.VISIBLE);
								btn_more_photo.setVisibility(View.GONE);
								btn_more_set.setVisibility(View.GONE);
							}
							btn_more_delete.setOnClickListener(new ItemClick(is_admin,position));
						}
						// Restores the stored state for a recycled row: 0 offline, 2 connecting,
						// anything else connected.
						if(item.get("is_connect") != null && Utils.hasContent(item.get("is_connect"))){
							int is_connect = Integer.parseInt(String.valueOf(item.get("is_connect")));
							setIsConnectStatus(is_connect,tv_connect_status, iv_image_time);
						}
						
						// Runs on every bind, not just the first. startConnectCam skips the
						// connect when the camera is already up, but it registers the listener
						// again each time.
						setCamListData(position, monitor);
					}
    			}
        	}
			// One click handler with three roles, picked by constructor: position only, admin flag
			// plus position for delete, or the views that open and close the row's menu.
			class ItemClick implements View.OnClickListener{
			
				/**
				 * 0 means not an admin and 1 means admin. Only the delete button sets it. Admins
				 * unbind the device; others leave the family.
				 */
				int is_admin = 0;//0不是管理员   1是管理员
				private ImageButton more_dm_btn;
				private ImageButton more_up_btn;
				private LinearLayout more_lyt;
				int item_index = 0;

				public ItemClick(int position){
					item_index = position;
				}

				public ItemClick(int is_admin,int position){
					item_index = position;
					this.is_admin = is_admin;
				}

				public ItemClick(int position,ImageButton more_dm_btn,ImageButton more_up_btn,LinearLayout more_lyt){
					item_index = position;
					this.more_dm_btn=more_dm_btn;
					this.more_up_btn=more_up_btn;
					this.more_lyt=more_lyt;
				}

				@Override
				public void onClick(View v) {
					LogUtils.e(index+"===index===\u935d\u581d\u6431\u935d\u581d\u6431\u935d\u581c\u7b01\u9365\u6d98\u5d04\u6d93\ufffd===item_index===" + item_index);
					// Sets the shared index first, so the rename dialog, delete dialog and later
					// responses act on this row.
					index = item_index;
					HashMap<String, String> map = new HashMap<String, String>();
					HashMap<String, Object> getItem = listData.get(index);
					map.put("uid", getItem.get("uid")+"");
					switch (v.getId()) {
						// Opens live view only when the row's stored status is connected (1).
						case R.id.iv_image_time:
							openLiveView(index);
							break;
						case R.id.more_up_btn:// 打开管理菜单
							if (more_lyt != null && more_dm_btn != null && more_up_btn != null) {
								more_lyt.setVisibility(View.VISIBLE);
								more_dm_btn.setVisibility(View.VISIBLE);
								more_up_btn.setVisibility(View.GONE);
							}
							break;
						case R.id.more_dm_btn:// 关闭管理菜单
							if (more_lyt != null && more_dm_btn != null && more_up_btn != null) {
								more_lyt.setVisibility(View.GONE);
								more_dm_btn.setVisibility(View.GONE);
								more_up_btn.setVisibility(View.VISIBLE);
							}
							break;
						case R.id.btn_more_event:// 分享
							LogUtils.e("postion="+index+"---did---" + getItem.get("did"));
							map.put("family_id", getItem.get("did")+"");
							map.put("family_name", getItem.get("name")+"");
							LogUtils.e("************************************************************************************************");
							IntentUtils.startActivity(CamList.this, CamerasShareList.class,map);
							break;
						case R.id.btn_more_photo:// 相册
							btn_event_click(index);
							break;
						case R.id.btn_more_set:// 设置
							// The dialog's OK button reads the current index, so the rename goes
							// to this row.
							showDialog(DIALOG_EDIT_NAME);
							break;
						case R.id.btn_more_delete:// 删除
							Custom_Dialog_Edit dlg = new Custom_Dialog_Edit(CamList.this,
									null,
									getText(R.string.tips_remove_camera_confirm).toString(),
									null,
									getText(R.string.cancel).toString(),
									getText(R.string.ok).toString(),
									false, false);
							dlg.setOn_button_click_Listener(new Custom_Dialog_Edit.On_button_click_listener() {
								@Override
								public void right_click(DialogInterface dialog, String edt_txt) {
									dialog.dismiss();
									// The confirm dialog reads index again when pressed, so it
									// uses the row stored at that moment.
									if(is_admin == 1){
										deleteHttpData(listData.get(index).get("did")+"");
									}else{
										getHttpDeleteFamily(listData.get(index).get("did")+"");
									}
								}

								@Override
								public void left_click(DialogInterface dialog) {
									dialog.dismiss();
								}
							});
							dlg.show();
							break;
					}
				}
			};
			// 通过邮箱分享
			class ShareByEmailClick implements View.OnClickListener {

				int item_index = 0;

				/**
				 * Keeps the position. onClick copies it into the shared index.
				 */
				public ShareByEmailClick(int position) {
					LogUtils.e(item_index + "====\u6d93\ue043\u6c49\u95c8\u70b5\u6b91\u93c1\u546c\u7c28111=====" + position);
					item_index = position;
				}

				@Override
				public void onClick(View v) {
					index = item_index;
					HashMap<String, String> map = new HashMap<String, String>();
					HashMap<String, Object> getItem = listData.get(index);
					map.put("uid", getItem.get("uid") + "");
					LogUtils.e("====\u6d93\ue043\u6c49\u95c8\u70b5\u6b91\u93c1\u546c\u7c28=====" + index + "---didssss222---" + getItem.get("did"));
					map.put("family_id", getItem.get("did") + "");
					map.put("family_name", getItem.get("name") + "");
					Intent intent = new Intent();
					intent.setClass(CamList.this, CameraShareListByEmail.class);
					
					if(null != map){
						Bundle bundle = new Bundle();
						bundle.putSerializable("send_data", map);
						intent.putExtras(bundle);
					}
					// onActivityResult refetches the list when this screen returns
					// REQUEST_CODE_CAMERA_EMAIL as its result code.
					startActivityForResult(intent, REQUEST_CODE_CAMERA_EMAIL);

				}
			};
		};
		cam_list.setAdapter(mAdapter);
		// Pull-to-refresh issues a new list request. Its response rebuilds all cameras.
		cam_list.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				isRefresh = true;
				getHttpData();//刷新列表
			}
			
			@Override
			public void onLoadMore() {
			}
		});
	}

	/**
	 * Looks up the camera and device at the row's position, so both lists must hold at least
	 * index+1 entries when the adapter binds.
	 */
	public void setCamListData(final int index,Monitor monitor){
		final MyCamera camera = mCameraList.get(index);
		final DeviceInfo mDevice = mDeviceList.get(index);
		
		// connectCam passes the monitor along but does not use it. Only the connection is started.
		connectCam(monitor,camera,mDevice);
		
		//监听视频画面点击事件
		monitor.SetOnMonitorClickListener(new MonitorClickListener() {
			// Tapping the video area opens live view with the same connected-only check as the
			// thumbnail.
			@Override
			public void OnClick() {
				openLiveView(index);
			}
		});
		LogUtils.e(mCameraList.size()+"==mCameraList======列表数量===="+"mDeviceList==="+mDeviceList.size());
	}

	/**
	 * Old cameras are stopped, disconnected and unregistered before the lists are cleared.
	 * Clearing alone would leave those sessions open and still reporting to this activity.
	 */
	private void rebuildCameraLists(){
		if(mCameraList != null && mDeviceList != null){
			stopCam();//停止摄像头
			mCameraList.clear();
			mDeviceList.clear();
		}
		int length = listData.size();
		for(int i =0; i < length; i++){
			HashMap<String, Object> item = listData.get(i);
			@SuppressWarnings("unchecked")
			HashMap<String, Object> mapTutkInfo = (HashMap<String, Object>) item.get("tutk_info");
			// Each row must carry "tutk_info" with "p2p_uid", plus "password" and "version". A
			// missing password or version throws a NullPointerException.
			String mDevUID = String.valueOf(mapTutkInfo.get("p2p_uid"));
			String dev_nickname = String.valueOf(item.get("did"));
			// The view account is always "admin"; only the password comes from the server.
			String view_acc = "admin";
			String view_pwd = item.get("password").toString();
			item.get("version").toString();
			// The third '|' field is the firmware version as a float, e.g. "a|b|0.38" gives 0.38f.
			// Fewer than three fields throws ArrayIndexOutOfBoundsException, and a non-number
			// throws NumberFormatException.
			String[] now_version = String.valueOf(item.get("version")).split("\\|");
			int event_notification = 3;
			MyCamera mCamera = new MyCamera(dev_nickname, mDevUID, view_acc, view_pwd);
			// The DeviceInfo stores i, its position at build time. Later deletes do not update
			// that stored value.
			DeviceInfo mDevice = new DeviceInfo(i, mCamera.getUUID(), dev_nickname,mDevUID, view_acc, view_pwd, "",event_notification, 0, null,Float.valueOf(now_version[2]));
			
			// The connection starts before the pair is added to the lists.
			startConnectCam(mCamera,mDevice);//开始准备连接摄像头
			mCameraList.add(mCamera);
			mDeviceList.add(mDevice);
		}
	}
	
	private void connectCam(Monitor monitor,MyCamera mCamera,DeviceInfo mDevice){
		startConnectCam(mCamera,mDevice);//开始准备连接摄像头
	}
	
	/**
	 * Detaches whatever the monitor showed before, then attaches this camera on channel 0 and
	 * starts showing channel 0.
	 */
	private void startConnectCamView(Monitor monitor,MyCamera mCamera,DeviceInfo mDevice){
		monitor.deattachCamera();
		monitor.setPTZ(false);
		monitor.setFixXY(true);
		monitor.setMaxZoom(3.0f);
		monitor.mEnableDither = mCamera.mEnableDither;
		monitor.attachCamera(mCamera, 0);
		mCamera.startShow(0, true, true);
	}
	
	/**
	 * Only visible rows can be found. Rows past the list end are skipped, and lookup failures are
	 * only printed.
	 */
	private void updateView(int itemIndex,int isConnect){
		if(cam_list == null || itemIndex >= listData.size()) return;
		View view = null;
		try {
			view = Utils.getItemView(cam_list, itemIndex);
			TextView tv_connect_status = (TextView) view.findViewById(R.id.tv_connect_status);
			ImageView iv_image_time = (ImageView) view.findViewById(R.id.iv_image_time);
			if(tv_connect_status != null){
				setIsConnectStatus(isConnect, tv_connect_status, iv_image_time);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setIsConnectStatus(int isConnect,TextView tv_connect_status,ImageView iv_image_time){
		if(tv_connect_status != null){
			tv_connect_status.setVisibility(View.VISIBLE);
			// Maps 0 to offline and 2 to connecting. Any other value, normally 1, shows connected.
			if(isConnect == 0){
				tv_connect_status.setText(getString(R.string.offine));
			}else if(isConnect == 2){
				tv_connect_status.setText(getString(R.string.connstus_connecting));
			}else{
				tv_connect_status.setText(getString(R.string.connstus_connected));
			}
		}
	}

	/**
	 * Out-of-range positions are ignored. The visible row always refreshes, but listData is
	 * written only when the status changed, so the next rebind shows the latest state.
	 */
	private void setConnectStatus(int index, int status){
		LogUtils.e(index+"=index===================连接状态: "+status);
		if(listData == null || listData.size() ==0 || listData.size() <= index) return;
		HashMap<String, Object> item = listData.get(index);
		int type = 0;
		if(item.get("is_connect") != null && Utils.hasContent(item.get("is_connect"))){
			type = Integer.parseInt(String.valueOf(item.get("is_connect")));
		}
		LogUtils.e(type+":type====1\u6769\u70b4\u5e340\u93c8\ue047\u7e5b\u93ba\ufffd====="+"status:" + status);
		updateView(index,status);
		if(type != status){
			item.put("is_connect", status);
			listData.set(index, item);
		}
	}
	
	/**
	 * An empty name leaves the row unchanged.
	 */
	private void updataDeviceName(int index,String name){
		HashMap<String, Object> item = listData.get(index);
		if(!TextUtils.isEmpty(name)){
			item.put("name", name);
			listData.set(index, item);
		}
	}
	
	/**
	 * A missing or empty "is_connect" counts as 0, so live view and playback refuse that row.
	 */
	private int getConnectStatus(int index){
		HashMap<String, Object> item = listData.get(index);
		int type = 0;
		if(item.get("is_connect") != null && Utils.hasContent(item.get("is_connect"))){
			type = Integer.parseInt(String.valueOf(item.get("is_connect")));
		}
		return type;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LogUtils.e(listData.size()+"===onResume==="+isGetData);
		// Some other screen can set the flag to force a refresh. It is cleared once the request
		// has been sent.
		if(isDeleteShareUser == 1){
			getHttpData();
			isDeleteShareUser = 0;
		}
		// Refetches only after an earlier request has finished or failed, so a request still in
		// flight from onCreate is not repeated.
		if(isGetData  && (listData == null || listData.size() == 0)){
			getHttpData();
		}
		// One runnable is reused, so removeCallbacks in onPause removes the pending pass.
		if(mCheckConnectRunnable == null)
			mCheckConnectRunnable = new CheckConnectRunnable();
	    // Starts the reconnect loop. Each pass posts the next one, until onPause or the connecting
	    // counter in handlers removes it.
	    handlers.postDelayed(mCheckConnectRunnable, mTimeCheckConnect);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops future reconnect passes while the screen is hidden. The cameras stay connected.
		handlers.removeCallbacks(mCheckConnectRunnable);
	}
	
	/**
	 * Returns null when the row is out of range or cannot be found.
	 */
	private Monitor getMonitorView(int itemIndex){
		Monitor monitor = null;
		try {
			if(cam_list != null && itemIndex < listData.size()){
				View view = Utils.getItemView(cam_list, itemIndex);
				monitor = (Monitor) view.findViewById(R.id.item_monitor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return monitor;
	}
	private void startConnectCam(MyCamera mCamera,DeviceInfo mDevice){
		
		LogUtils.e("camera:"+mCamera.getUID()+"---开始准备连接摄像头---"+mCamera.isSessionConnected()+"<----->"+mCamera.isChannelConnected(mDevice.ChannelIndex));
		// Connects only when the session or the channel is down. Registering runs every time, so
		// this activity gets callbacks even for a camera that was already connected.
		if(!mCamera.isSessionConnected() || !mCamera.isChannelConnected(mDevice.ChannelIndex)){
			mCamera.connect(mDevice.UID);
			mCamera.start(mDevice.ChannelIndex, mDevice.View_Account, mDevice.View_Password);
			LogUtils.i("AAAsetCamListData");
		}
		mCamera.registerIOTCListener(this);
	}
	
	/**当前摄像头跳转**/
	private void openLiveView(int index){
		// Throws if index is past the end of mDeviceList.
		LogUtils.e("详细"+"--LiveViewActivity--"+mDeviceList.size());
		// "is_admin" must be present and numeric, or Integer.valueOf throws NumberFormatException.
		if(mDeviceList.get(index) != null){
		Intent intent = new Intent(CamList.this,LiveViewActivity.class);
			LogUtils.e("---is_admin:---"+Integer.valueOf(String.valueOf(listData.get(index).get("is_admin"))));
			intent.putExtra("is_admin", Integer.valueOf(String.valueOf(listData.get(index).get("is_admin"))));
			intent.putExtra("name", String.valueOf(listData.get(index).get("name")));
			intent.putExtra("dev_uid", mDeviceList.get(index).UID);
			intent.putExtra("dev_uuid", mDeviceList.get(index).UUID);
			intent.putExtra("dev_nickname", mDeviceList.get(index).NickName);
			intent.putExtra("conn_status", mDeviceList.get(index).Status);
			intent.putExtra("view_acc", mDeviceList.get(index).View_Account);
			intent.putExtra("view_pwd", mDeviceList.get(index).View_Password);
			intent.putExtra("camera_channel", mDeviceList.get(index).ChannelIndex+"");
			intent.putExtra("OriginallyUID",mDeviceList.get(index).UID);
			intent.putExtra("OriginallyChannelIndex", mDeviceList.get(index).ChannelIndex+"");
			LogUtils.e("详细"+"--LiveViewActivity---当前摄像头状态:"+getConnectStatus(index));
			// Only a row whose stored status is 1 opens live view. Any other row shows a
			// not-connected toast.
			if(getConnectStatus(index) ==1){
				startActivityForResult(intent, REQUEST_CODE_CAMERA_START);
			}else{
				GToast.show(this, R.string.equipment_is_not_connected_);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static camera list survives the activity, but every camera in it is stopped and
		// disconnected here.
		stopCam();//断开摄像头
	}
	
	private void pauseCam(){
		int length = mCameraList.size();
		for(int i = 0; i < length; i++){
			pauseCamListItem(i);
		}
	}
	
	
	private void startCam(){
		int length = mCameraList.size();
		for(int i = 0; i < length; i++){
			startCamListItem(i);
		}
	}
	
	private void deleteMonitor(){
		// Stops the camera while it is still at index, because stopCamListItem reads it from the
		// lists. Then removes the same position from all three lists so they stay aligned, and
		// later rows move down by one.
		stopCamListItem(index);
		listData.remove(index);
		mCameraList.remove(index);
		mDeviceList.remove(index);
		if(listData != null && listData.size() > 0){
			showList(true);
			if(mAdapter != null){
				mAdapter.notifyDataSetChanged();
			}
		}else{
			showList(false);
		}
	}
	
	private void stopCam(){
		// The size is taken once. Stopping does not remove entries, so the count stays valid.
		int length = mCameraList.size();
		LogUtils.e("====="+"mCameraList.size="+length);
		for(int i = 0; i < length; i++){
			stopCamListItem(i);
		}
	}
	
	private void stopCamListItem(int index){
		// get throws for an index past the end of either list. Null entries are skipped.
		if(mCameraList.get(index) == null || mDeviceList.get(index) == null) return;
		MyCamera mCamera = mCameraList.get(index);
		DeviceInfo mDeviceInfo = mDeviceList.get(index);
		if(mCamera == null) return;
			// Stop the channel, end the session, then unregister, so no further callbacks reach
			// this activity for this camera.
			mCamera.stop(mDeviceInfo.ChannelIndex);
			mCamera.disconnect();
	        mCamera.unregisterIOTCListener(this);
			LogUtils.e(index+"------------\u934f\u62bd\u68f4\u95ab\u6c36\u4ebe-----------"+mDeviceInfo.ChannelIndex);
	}
	
	private void startCamListItem(int index){
		if(mCameraList.get(index) == null || mDeviceList.get(index) == null) return;
		MyCamera mCamera = mCameraList.get(index);
		DeviceInfo mDeviceInfo = mDeviceList.get(index);
		// Skips the camera when either the session or the channel is up. Only a fully dropped
		// camera is reconnected.
		if(mCamera == null || mCamera.isSessionConnected() || mCamera.isChannelConnected(mDeviceInfo.ChannelIndex)) return;
		startConnectCam(mCamera, mDeviceInfo);
	}
	
	public void snapshot(Camera mCamera,DeviceInfo mDeviceInfo,int mSelectedChannel) {
		// Takes a snapshot only with the channel connected and external storage available.
		if (mCamera != null && mCamera.isChannelConnected(mSelectedChannel) && FileUtils.sdCardIsAvailable()) {
			// mkdir creates only the last folder. The parent of IMAGE_PATH must already exist.
			File rootFolder = new File(ConstantGloble.IMAGE_PATH);
			if (!rootFolder.exists()) {
				rootFolder.mkdir();
			}
			// One file per device UID, so each snapshot replaces the previous one.
			String filename = rootFolder.getAbsoluteFile()+File.separator+ mDeviceInfo.UID + ".jpg";
			if (mCamera != null) {
				mCamera.setSnapshot(this,filename);
			}
		}
	}

	/**
	 * Builds the thumbnail path that the list rows read, e.g. uid "ABC" gives IMAGE_PATH2 +
	 * "/ABC.jpg".
	 */
	public static String getFileName(String uid){
		return ConstantGloble.IMAGE_PATH2+File.separator+uid+".jpg";
	}
	
	private void pauseCamListItem(int index){
		if(mCameraList.get(index) == null || mDeviceList.get(index) == null) return;
		MyCamera mCamera = mCameraList.get(index);
		DeviceInfo info = mDeviceList.get(index);
		if(mCamera == null || !mCamera.isSessionConnected()) return;
		Monitor monitor = getMonitorView(index);
	}
	
	/**
	 * Shows either the list or the empty-list label, never both.
	 */
	private void showList(boolean shown){
		if(shown){
			iv_null_icon.setVisibility(View.GONE);
			cam_list.setVisibility(View.VISIBLE);
		}else{
			iv_null_icon.setVisibility(View.VISIBLE);
			cam_list.setVisibility(View.GONE);
		}
	}

	/**
	 * Passes the row's connection details to the device edit screen, with the channel as an int
	 * extra.
	 */
	public void btn_set_click(int index){
		if(mDeviceList.get(index) != null){
			Bundle extras = new Bundle();
			extras.putString("dev_uid", mDeviceList.get(index).UID);
			extras.putString("dev_uuid", mDeviceList.get(index).UUID);
			extras.putString("dev_nickname", mDeviceList.get(index).NickName);
			extras.putString("conn_status", mDeviceList.get(index).Status);
			extras.putString("view_acc", mDeviceList.get(index).View_Account);
			extras.putString("view_pwd", mDeviceList.get(index).View_Password);
			extras.putInt("camera_channel", mDeviceList.get(index).ChannelIndex);

			Intent intent = new Intent();
			intent.putExtras(extras);
			intent.setClass(this, EditDeviceActivity.class);
			startActivityForResult(intent, REQUEST_CODE_CAMERA_EDIT);
		}
	}
	
	public void btn_event_click(int index){
		if(mDeviceList.get(index) != null){
			Bundle extras = new Bundle();
			extras.putString("dev_uid", mDeviceList.get(index).UID);
			extras.putString("dev_uuid", mDeviceList.get(index).UUID);
			extras.putString("dev_nickname", mDeviceList.get(index).NickName);
			extras.putString("conn_status", mDeviceList.get(index).Status);
			extras.putString("view_acc", mDeviceList.get(index).View_Account);
			extras.putString("view_pwd", mDeviceList.get(index).View_Password);
			extras.putInt("camera_channel", mDeviceList.get(index).ChannelIndex);
			extras.putSerializable("DeviceInfo", mDeviceList.get(index));

			// Firmware 0.38 or newer opens New_Playback, so 0.38 goes there and 0.37 opens
			// Playback.
			Intent intent = new Intent();
			intent.putExtras(extras);
			
			// 固件版本0.38及以上使用新版回放
			if(mDeviceList.get(index).version >= 0.38f)
				intent.setClass(this, New_Playback.class);
			else
				intent.setClass(this, Playback.class);
			
			// The listener is removed before leaving, so this list ignores the camera while
			// playback uses it. The playback branch of onActivityResult registers it again.
			if(getConnectStatus(index) ==1){
				mCameraList.get(index).unregisterIOTCListener(this);
				startActivityForResult(intent, REQUEST_CODE_CAMERA_PLAYBACK);
			}else{
				GToast.show(this, R.string.equipment_is_not_connected_);
			}
		}
	}
	private void titleLeft(View v){
		// The popup is built from the menu layout and anchored under the tapped view.
		ViewGroup vg=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.menu_popupwindow, null);
		PopupWindow popupWindow = Custom_popupWindow.Menu_PopupWindow_newInstance(this, vg);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		popupWindow.showAsDropDown(v);
	}
	
	/**
	 * Result codes are checked first, so an EMAIL or ADD result refetches whatever the request
	 * was. Playback and live view are handled by request code only after that.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.e("**requestCode:"+requestCode);
		LogUtils.e("**resultCode:"+resultCode);
		if (resultCode == REQUEST_CODE_CAMERA_EMAIL ) {
			LogUtils.e("退出分享.重新获取数据");
			getHttpData();
			
		}else if (resultCode == REQUEST_CODE_CAMERA_ADD ) {
			LogUtils.e("重新获取数据");
			getHttpData();
			
		}else if (requestCode == REQUEST_CODE_CAMERA_PLAYBACK){
			//断开连接视频
			mCameraList.get(index).stop(0);
			// Playback returns with the camera fully reset. After disconnect the session check
			// below is normally false, so the camera reconnects on channel 0 with the "admin"
			// account.
			mCameraList.get(index).disconnect();
			//开始连接摄像头
			if(mCameraList.get(index).isSessionConnected() || mCameraList.get(index).isChannelConnected(0)) return;
			// The listener is registered again here, after btn_event_click removed it before
			// playback.
			mCameraList.get(index).registerIOTCListener(this);
			mCameraList.get(index).connect(mDeviceList.get(index).UID);
			mCameraList.get(index).start(0, "admin", mDeviceList.get(index).View_Password);
		}else if(requestCode == REQUEST_CODE_CAMERA_START){
			// An update or a cancel from live view refetches the whole list.
			if(resultCode == EditDeviceActivity.RESULT_CODE_UPDATED || resultCode == RESULT_CANCELED){
				getHttpData();
			}else{
				LogUtils.e("回来了，刷新"+index);
				// Otherwise only the thumbnail of row index is reloaded, because live view may
				// have saved a new snapshot under the same file name.
				View view = Utils.getItemView(cam_list, index);
				if(view != null){
					ImageView iv_image_time = (ImageView) view.findViewById(R.id.iv_image_time);
					String fileName = getFileName(mDeviceList.get(index).UID);//读取本地照片显示
					if(FileUtils.isFileExist(fileName)){
						iv_image_time.setVisibility(View.VISIBLE);
						iv_image_time.setImageBitmap(BitmapFactory.decodeFile(fileName));
					}else{
						iv_image_time.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
	Handler photoHandler = new Handler();
	/**
	 * Snapshots the camera last matched by handlers, then removes any further pending posts of
	 * itself.
	 */
	Runnable photoRunnable = new Runnable() {
		@Override
		public void run() {
			if(mMessageCamera != null && mMessageDeviceInfo != null){
				snapshot(mMessageCamera, mMessageDeviceInfo, requestDevice);
			}
			isSnapshot = true;
			photoHandler.removeCallbacks(photoRunnable);
		}
	};
	boolean isSnapshot = true;
	
	/**
	 * Created on the activity's thread, so camera callbacks posted from elsewhere change listData
	 * and row views on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handlers = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// No cameras means no positions to update, so the message is dropped.
			if(mCameraList == null || mCameraList.size() <=0)return;
			String dev_uid = msg.getData().getString("dev_uid");
			// Matches the UID case-insensitively. If none matches, the camera from an earlier
			// message stays in mMessageCamera.
			for(MyCamera camera:mCameraList){
				if (camera.getUID().equalsIgnoreCase(dev_uid)) {
					mMessageCamera = camera;
				}
			}
			for(DeviceInfo dev:mDeviceList){
				if (dev.UID.equalsIgnoreCase(dev_uid)) {
					mMessageDeviceInfo = dev;
				}
			}
			
			// requestDevice is then used as a position into listData, mCameraList and mDeviceList,
			// so it is that device's current list position. A device no longer listed is ignored.
			if(mMessageDeviceInfo != null)requestDevice = mDeviceList.indexOf(mMessageDeviceInfo);
			// requestDevice is -1 when the matched device has been deleted, and the message is
			// dropped.
			if(requestDevice < 0)return;
			
			switch (msg.what) {
			case STS_CHANGE_CHANNEL_STREAMINFO://摄像头向 UI 发送码流信息
				LogUtils.e("STS_CHANGE_CHANNEL_STREAMINFO----requestDevice:"+requestDevice);
				// Any frame info proves video is flowing, so the row is marked connected.
				setConnectStatus(requestDevice, 1);
				break;
			// The stream-format reply is only logged.
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_RESP://摄像头向 UI 返回当前的码流格式
	            LogUtils.e("IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_RESP----requestDevice:"+requestDevice);
				break;
	        case Camera.CONNECTION_STATE_CONNECTING: //连接设备中...
				// Counts repeated "connecting" reports for each list position since it last
				// connected. The first report stores 0 and the next three store 1, 2 and 3, so the
				// fifth report exceeds 3.
				// That one stops the camera, marks it offline (0) and drops its counter. Every
				// earlier report shows 2, which the row renders as connecting.
				if(mConnect.containsKey(requestDevice)){
					int count = mConnect.get(requestDevice);
					if(++count > 3){
						stopCamListItem(requestDevice);
						setConnectStatus(requestDevice, 0);
						mConnect.remove(requestDevice);
						// Giving up on one device also cancels the pending reconnect pass for
						// every camera until the next onResume.
						handlers.removeCallbacks(mCheckConnectRunnable);
					}else{
						mConnect.put(requestDevice, count);
						setConnectStatus(requestDevice, 2);
					}
				}else{
					mConnect.put(requestDevice, 0);
					setConnectStatus(requestDevice, 2);
				}
				LogUtils.e("CONNECTION_STATE_CONNECTING...----requestDevice:"+requestDevice);
				break;
	        case Camera.CONNECTION_STATE_CONNECTED://已连接设备
	        	// A successful connect clears the retry count, so a later drop gets four reports
	        	// again.
	        	mConnect.remove(requestDevice);
	        	setConnectStatus(requestDevice, 1);
	        	LogUtils.e("CONNECTION_STATE_CONNECTED----requestDevice:"+requestDevice);
				break;
	        case Camera.CONNECTION_STATE_DISCONNECTED:
	        	// Disconnect, unknown device, wrong password, timeout and failed connect all mark
	        	// the row offline (0).
	        	setConnectStatus(requestDevice, 0);
	        	LogUtils.e("CONNECTION_STATE_DISCONNECTED----requestDevice:"+requestDevice);
				break;
	        case Camera.CONNECTION_STATE_UNKNOWN_DEVICE:
	        	setConnectStatus(requestDevice, 0);
	        	LogUtils.e("CONNECTION_STATE_TIMEOUT----requestDevice:"+requestDevice);
				break;
	        case Camera.CONNECTION_STATE_WRONG_PASSWORD:
	        	setConnectStatus(requestDevice, 0);
	        	LogUtils.e("CONNECTION_STATE_WRONG_PASSWORD----requestDevice:"+requestDevice);
				break;
	        case Camera.CONNECTION_STATE_TIMEOUT:
	        	LogUtils.e("CONNECTION_STATE_TIMEOUT----requestDevice:"+requestDevice);
	        	setConnectStatus(requestDevice, 0);
	        	break;
	        case Camera.CONNECTION_STATE_CONNECT_FAILED:
	        	setConnectStatus(requestDevice, 0);
	        	LogUtils.e("CONNECTION_STATE_CONNECT_FAILED----requestDevice:"+requestDevice);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Connecting-report count for each list position. Keys are positions, so they are not moved
	 * when rows shift.
	 */
	public ConcurrentHashMap<Integer, Integer> mConnect = null;
	/**
	 * Position of the device for the message being handled. photoRunnable passes it to snapshot as
	 * the channel.
	 */
	int requestDevice = 0;
	
	/**
	 * Passes the result code as the message what, so the switch in handlers treats it like a
	 * connection state.
	 */
	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		LogUtils.e("receiveChannelInfo----"+avChannel);
		Bundle bundle = new Bundle();
		bundle.putInt("avChannel",avChannel);
		bundle.putString("dev_uid", ((MyCamera)camera).getUID());
		if(handlers != null){
			Message msg = handlers.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			handlers.sendMessage(msg);
		}
	}
	
	/**
	 * Frames are ignored; this list only tracks connection state.
	 */
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		LogUtils.e("receiveFrameData");
	}
	
	/**
	 * Only the UID is forwarded; the rates and counts are logged nowhere.
	 */
	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,int frameRate, int onlineNm, int frameCount,int incompleteFrameCount) {
		LogUtils.e("receiveFrameInfo");
		Bundle bundle = new Bundle();
		bundle.putString("dev_uid", ((MyCamera)camera).getUID());
		if(handlers != null){
			Message msg = handlers.obtainMessage();
			msg.what = STS_CHANGE_CHANNEL_STREAMINFO;
			msg.setData(bundle);
			handlers.sendMessage(msg);
		}
	}
	/**
	 * The IO control type becomes the message what, and the payload travels in the bundle under
	 * "data".
	 */
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel,int avIOCtrlMsgType, byte[] data) {
		LogUtils.e("receiveIOCtrlData----avChannel:"+avChannel);
		Bundle bundle = new Bundle();
		bundle.putString("dev_uid", ((MyCamera)camera).getUID());
		bundle.putByteArray("data",data);
		if(handlers != null){
			Message msg = handlers.obtainMessage();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handlers.sendMessage(msg);
		}
	}
	
	/**
	 * Session results are routed through the same switch as channel results, keyed by the camera's
	 * UID.
	 */
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		LogUtils.e("receiveSessionInfo----resultCode:" + resultCode);
		if(handlers != null){
			Bundle bundle = new Bundle();
			bundle.putString("dev_uid", ((MyCamera)camera).getUID());
			Message msg = handlers.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			handlers.sendMessage(msg);
		}
	}
		
	/**
	 * Reconnects any camera whose session or channel is down, then posts itself again after
	 * mTimeCheckConnect while mCheckConnectRunnable is set.
	 */
	class CheckConnectRunnable implements Runnable {
		@Override
		public void run() {
			int length = mCameraList.size();
			if(mCameraList == null || length <= 0) return;
			for(int i = 0; i < length; i++){
				MyCamera mCamera = mCameraList.get(i);
				DeviceInfo mDevice = mDeviceList.get(i);
				// Relies on mDeviceList having at least as many entries as mCameraList.
				LogUtils.e(mDevice.ChannelIndex+"--------i:"+i+"--CheckConnectRunnable开始重连-------"+mCamera.isSessionConnected()+"==="+mCamera.isChannelConnected(mDevice.ChannelIndex));				if(!mCamera.isSessionConnected() || !mCamera.isChannelConnected(mDevice.ChannelIndex)){
					LogUtils.e("**i:"+i+"***"+mDevice.ChannelIndex+"---连接----uid:"+mDevice.UID+"__name:"+mDevice.View_Account);
					mCamera.connect(mDevice.UID);
					mCamera.start(mDevice.ChannelIndex, mDevice.View_Account, mDevice.View_Password);
				}
			}
			if(mCheckConnectRunnable != null)
				handlers.postDelayed(mCheckConnectRunnable, mTimeCheckConnect);
		}
	}
	
	/**
	 * Maps an event type code to a label. Codes not listed, e.g. 7, give an empty string.
	 */
	public static final String getEventType(Context context,int type,boolean isSearch){
		String result = "";
		switch (type) {
		// Type 0 means "all" in a search filter and full-time recording elsewhere.
		case 0:
			if(isSearch){
				result = context.getText(R.string.evttype_all).toString();
			}else{
				result = context.getText(R.string.evttype_fulltime_recording).toString();
			}
			break;
		case 1:
			result = context.getText(R.string.evttype_motion_detection).toString();
			break;
		case 2:
			result = context.getText(R.string.evttype_video_lost).toString();
			break;
		case 3:
			result = context.getText(R.string.evttype_io_alarm).toString();
			break;
		case 4:
			result = context.getText(R.string.evttype_motion_pass).toString();
			break;
		case 5:
			result = context.getText(R.string.evttype_video_resume).toString();
			break;
		case 6:
			result = context.getText(R.string.evttype_io_alarm_pass).toString();
			break;
		case 16:
			result = context.getText(R.string.evttype_expt_reboot).toString();
			break;
		case 17:
			result = context.getText(R.string.evttype_sd_fault).toString();
			break;
		}
		return result;
	}
	/**
	 * Called through showDialog. Both dialogs are dropped with removeDialog when closed, so the
	 * next showDialog builds them again with fresh views.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_EDIT_NAME:
			dialog = new Dialog(this,R.style.MyDialog_Fullscreen);
			dialog.setContentView(editName());
			break;
		case DIALOG_EXIT_PLAYBACK:
			dialog = new Dialog(this,R.style.MyDialog_Fullscreen);
			dialog.setContentView(playback());
			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * Decoded buffers are ignored here as well.
	 */
	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel,
			byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf,
			boolean isIframe, int codecId) {
		
	}

	private View editName(){
		View productView=LayoutInflater.from(this).inflate(R.layout.dialog_edit_name, null);
		final EditText et_edit_name =(EditText)productView.findViewById(R.id.et_edit_name);
		Button btn_cancel = (Button) productView.findViewById(R.id.wifi_cancel);
		Button btn_ok = (Button) productView.findViewById(R.id.wifi_create);
		btn_ok.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The trimmed name is kept in the field so the rename response can apply it to the
				// local records and the row.
				updataDeviceName = et_edit_name.getText().toString().trim();
				String familyUid = listData.get(index).get("did").toString();
				LogUtils.e(familyUid+"-----ssss------"+Utils.hasSpecialCharacter(updataDeviceName));
				// Empty names or names with special characters send nothing, but the dialog still
				// closes with no message.
				if(!TextUtils.isEmpty(updataDeviceName) && !Utils.hasSpecialCharacter(updataDeviceName)){
					setUpdataCamListName(familyUid);
				}
				// removeDialog drops the cached view, so the next rename starts with an empty
				// field.
				removeDialog(DIALOG_EDIT_NAME);
			}
		});
		btn_cancel.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				removeDialog(DIALOG_EDIT_NAME);
			}
		});
		return productView;
	}
	private View playback() {
		View productView = LayoutInflater.from(this).inflate(
				R.layout.again_dialog, null);
		
		TextView tv_dialog_title  = (TextView) productView.findViewById(R.id.tv_dialog_title);
		TextView tv_dialog_body  = (TextView) productView.findViewById(R.id.tv_dialog_body);
		tv_dialog_title.setText(getString(R.string.dialog_palyback_titel));
		tv_dialog_body.setText(getString(R.string.dialog_palyback_body));
		
		Button again_btn = (Button) productView
				.findViewById(R.id.again_btn);
		again_btn.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button only closes the dialog; it starts nothing else.
				removeDialog(DIALOG_EXIT_PLAYBACK);
			}
		});
		
		return productView;
	}

}
