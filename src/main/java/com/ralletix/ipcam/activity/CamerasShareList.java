/*
 * Shows the members of one share group, given by the "send_data" map, and lets the user invite a
 * phone contact, resend or cancel a pending invite, remove a member, or leave the group. Each
 * action sends a request through httpResquest with a tag. getHttpResultForTag matches the response
 * by that tag and updates listData, memberCount and the counter text. Each row is a nested map:
 * "doc_id" holds the name, and "value" holds "phone" and an "extra" map whose "status" picks which
 * row buttons show. addRow and deleteRow name the row that a pending add or delete applies to, so
 * each is set before its request goes out.
 */
package com.ralletix.ipcam.activity;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralletix.ipcam.BaseActivity;
import com.ralletix.ipcam.BaseApplication;
import com.ralletix.ipcam.adapter.CommAdapter;
import com.ralletix.ipcam.adapter.CommViewHolder;
import com.ralletix.ipcam.globle.ConstantGloble;
import com.ralletix.ipcam.globle.GToast;
import com.ralletix.ipcam.globle.LogUtils;
import com.ralletix.ipcam.interfaces.ResultOnClicklistenter;
import com.ralletix.ipcam.note.InjectView;
import com.ralletix.ipcam.utils.IntentUtils;
import com.ralletix.ipcam.utils.SharedPreUtils;
import com.ralletix.ipcam.utils.Utils;
import com.squareup.picasso.Picasso;
import com.sz.jalnonor.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 摄像头分享列表
 */
public class CamerasShareList extends BaseActivity{

	@InjectView(R.id.btn_title_left)
	Button btn_title_left;
	@InjectView(R.id.btn_title_right)
	Button btn_title_right;
	@InjectView(R.id.tv_title_center)
	TextView title_center;
	@InjectView(R.id.tv_name)
	TextView tv_name;
	@InjectView(R.id.tv_count)
	TextView tv_count;
	@InjectView(R.id.mListView)
	ListView listView;
	/**
	 * Request tags in order: member list, invite, delete. getHttpResultForTag compares each
	 * response tag with these to pick a branch.
	 */
	private String[] httpTag = {"family_list","add_family","delete_family"};
	ArrayList<HashMap<String, Object>> listData = new ArrayList<>();
	CommAdapter<HashMap<String, Object>> mAdapter = null;
	/**
	 * isCreate is 1 when the current user may invite and manage members. maxNum caps the list at 5
	 * rows, and memberCount counts only rows the server has confirmed.
	 */
	int uid,memberCount = 0,maxNum = 5,isCreate = 0;
	String family_id,family_name;
	HashMap<String, String> intentMap = null;
	int index = 0;
	/**
	 * True for leaving the group, which closes the screen after a successful delete. False when
	 * another member is deleted.
	 */
	boolean finishAfterDelete = false;
	String add_username = null;
	String add_mobileNumber = null;
	/**
	 * Only one pending add and one pending delete are tracked, so a second request replaces the
	 * row that the earlier response will update.
	 */
	HashMap<String, Object> addRow = null, deleteRow = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.cam_share);
		intentMap = (HashMap<String, String>) getIntent().getSerializableExtra("send_data");
		// Without the "send_data" extra nothing is loaded and family_id stays null.
		if(intentMap != null){
			uid = BaseApplication.getInstance().getUid();
			family_id = intentMap.get("family_id");
			family_name = intentMap.get("family_name");
			LogUtils.e(family_id+"==id=====family_name="+family_name);
			tv_name.setText(family_name);
			// Shows 0 of 5 until the list response sets memberCount.
			tv_count.setText(getString(R.string.cam_count_man, memberCount,maxNum));
			this.getHttpData();
		}
	}
	
	@Override
	protected void initView() {
		title_center.setText(getString(R.string.cameras_shares_list));
		btn_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CamerasShareList.this.finish();
			}
		});
		btn_title_right.setVisibility(View.VISIBLE);
		btn_title_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isCreate == 1) {
					// This counts listData rows, so pending invites not yet in memberCount also
					// take a slot: 4 confirmed rows plus 1 pending row already reach the limit
					// toast.
					if (listData.size() < maxNum) {
						 IntentUtils.startContacts(CamerasShareList.this);
					} else {
						GToast.show(CamerasShareList.this, R.string.CamListshare_contacts_num);
					}
				} else {
					GToast.show(CamerasShareList.this,R.string.you_don_t_have_permission_to_invite_friends_);
				}
			}
		});
	}
	private void getHttpData(){
		HashMap<String, Object> heads = new HashMap<String, Object>();
		heads.put("uid", uid);
	    heads.put("familyUid", family_id);
		heads.put("token", BaseApplication.getInstance().getToken());
		httpResquest(httpTag[0],"https://api.camcloud.example/family/get_group_list",heads);
	}
	/**
	 * 增加
	 */
	private void getHttpAddFamily(){
		HashMap<String, Object> heads = new HashMap<String, Object>();
		heads.put("uid", uid);
		heads.put("token", BaseApplication.getInstance().getToken());
		String countryCode = SharedPreUtils.getInstance(this).getString("countryCode", "");
		// add_mobileNumber must be set first, and both callers set it. The stored country code is
		// added only when the number does not already contain it anywhere. Spaces are removed
		// either way, so with code "+1" the number "555 0100" is sent as "+15550100".
		if(add_mobileNumber.contains(countryCode)){
			heads.put("phone", add_mobileNumber.replaceAll(" ", ""));
		}else{
			heads.put("phone", countryCode+add_mobileNumber.replaceAll(" ", ""));
		}
		heads.put("nickname", add_username);
	    heads.put("familyUid", family_id);
		httpResquest(httpTag[1],"https://api.camcloud.example/family/invite_join",heads);
	}
	/**
	 * 删除
	 */
	private void getHttpDeleteFamily(String mobile){
		HashMap<String, Object> heads = new HashMap<String, Object>();
		heads.put("uid", BaseApplication.getInstance().getUid());
		heads.put("token", BaseApplication.getInstance().getToken());
		String countryCode = SharedPreUtils.getInstance(this).getString("countryCode", "");
		// Uses the same normalization as getHttpAddFamily.
		if(mobile.contains(countryCode)){
			heads.put("phone", mobile.replaceAll(" ", ""));
		}else{
			heads.put("phone", countryCode+mobile.replaceAll(" ", ""));
		}
	    heads.put("familyUid", family_id);
		httpResquest(httpTag[2],"https://api.camcloud.example/family/member_delete",heads);
	}
	/**
	 * 判断是否为创建者(是否拥有管理权限)
	 * @return
	 */
	private int getIsAdmin(){
		// Takes "is_admin" from the row whose phone equals the stored mobile number. If several
		// rows match, the last one wins; if none matches, isCreate is returned unchanged.
		for(int i=0;i<listData.size();i++){
			HashMap<String,Object> getValue =(HashMap<String, Object>) listData.get(i).get("value");
			// extra","{"status":1,"is_admin":1,"is_you":1}
			if (getValue.get("phone").toString().equals(SharedPreUtils.getInstance(this).getMobile())) {
				 isCreate = Integer.parseInt(((HashMap<String, Object>) getValue.get("extra")).get("is_admin").toString());
			}
		}
		return isCreate;
		
	}

	@Override
	protected void getHttpResultForTag(String tag, HashMap<String, Object> result) {
		HashMap<String,Object> getStatus =(HashMap<String, Object>) result.get("_status");
		// Any server message is toasted first, whatever the tag or code.
		if(getStatus.get("_message")!=null){
			GToast.show(this, getStatus.get("_message").toString());
		}
		if (httpTag[0].equals(tag)) {
			if(Integer.parseInt(getStatus.get("_code").toString()) == 200){
				 HashMap<String,Object> getJson = (HashMap<String, Object>) result.get("_data");
				 // Permission comes from "isYou" in the response data, not from any row's
				 // "is_admin".
				 isCreate = Integer.parseInt(getJson.get("isYou").toString());
				 ArrayList<HashMap<String, Object>> getData = (ArrayList<HashMap<String, Object>>) getJson.get("rows");
				 // An empty or missing row list leaves the old rows and the counter as they were.
				 if (getData != null && getData.size() > 0) {
					 memberCount = getData.size();
					 tv_count.setText(getString(R.string.cam_count_man,memberCount,maxNum));
					 if(listData !=null){
						 listData.clear();
					 }
					 listData.addAll(getData);
					 setData();
				 }
			}
		} else if (httpTag[1].equals(tag)) {// 添加成功返回
			if(Integer.parseInt(getStatus.get("_code").toString()) == 200){
				// The invited row is already in the list, so only the counter changes here; a row
				// the server already listed (a resend) is counted already.
				if (addRow.remove("uncounted") != null) {
					// remove returns the stored true only for a row added by setListDataItem that
					// is not yet confirmed. The flag is dropped only here, so a new row whose
					// first send failed is counted once when its resend succeeds.
					memberCount = memberCount + 1;
				}
				tv_count.setText(getString(R.string.cam_count_man,memberCount,maxNum));
				// This updates the row that was sent (appended or resent); status 1 hides Resend
				// and Cancel.
				setAddRowStatus(1);// 添加成功 更改状态为1
			}else{
				// Status 0 keeps Resend and Cancel visible on the row.
				setAddRowStatus(0);//添加失败 更改状态为0
			}
			
		} else if (httpTag[2].equals(tag)) {// 删除成功
			if(Integer.parseInt(getStatus.get("_code").toString())  == 200){
				// remove(Object) uses HashMap content equality, so it drops the first row equal to
				// deleteRow.
				listData.remove(deleteRow);
				mAdapter.notifyDataSetChanged();
				memberCount = memberCount - 1;
				tv_count.setText(getString(R.string.cam_count_man,memberCount,maxNum));
				// Only the Exit path (type 3) sets the flag and closes the screen. Deleting
				// another member stays here.
				if(finishAfterDelete){
					CamList.isDeleteShareUser = 1; // 0不需要   1 需要
					finish();
				}
			}
		}
		super.getHttpResultForTag(tag, result);
	}
	private void setData(){
		// The adapter is built once over listData itself, so later calls only notify it. The click
		// listener is set again on every call.
		if (mAdapter == null) {
			mAdapter = new CommAdapter<HashMap<String, Object>>(this, listData, R.layout.list_item_camshare) {  

				@Override
				public void convert(final CommViewHolder helper, final int position, HashMap<String, Object> item) {
					HashMap<String,Object> getValue =(HashMap<String, Object>) item.get("value");
					helper.setText(R.id.tv_name, String.valueOf(item.get("doc_id")));
					if (getValue.get("phone") != null && Utils.hasContent(getValue.get("phone")) ) {
						helper.setText(R.id.tv_phone, String.valueOf(getValue.get("phone")));
					}
					LogUtils.e("phone:"+getValue.get("phone"));
					ImageView iv_user_image = helper.getView(R.id.iv_user_image);
					// The avatar comes from the row's "user_image" URL through Picasso. Otherwise
					// it is the photo of a device contact with this phone number, and otherwise
					// the default face. The contact lookup runs for every bound row that has no
					// image.
					if (item.get("user_image") != null && Utils.hasContent(item.get("user_image"))) {
						Picasso.with(mContext).load(String.valueOf(item.get("user_image"))).into(iv_user_image);
					}else {
						Bitmap bitmap = getPeopleImage(String.valueOf(getValue.get("phone")));
						if (bitmap != null ) {
						helper.setImageBitmap(R.id.iv_user_image, bitmap);
						}else {
						helper.setImageResource(R.id.iv_user_image, R.drawable.user_default_face);
						}
					}
			        // extra","{"status":1,"is_admin":1,"is_you":1}
					TextView view = helper.getView(R.id.tv_admin);
					Button btn_Resend = helper.getView(R.id.btn_Resend);//重新发送
					Button btn_Cancel = helper.getView(R.id.btn_Cancel);//取消发送
					Button btn_Delete = helper.getView(R.id.btn_Delete);//删除
					Button btn_Exit = helper.getView(R.id.btn_Exit);//退出
					LogUtils.e("extra="+!getValue.get("extra").toString().contains("[]")+"======"+Utils.hasContent(getValue.get("extra")));
					// Button visibility is changed only when "extra" has content, its text has no
					// "[]", and it has a "status". Otherwise the visibilities are left as they
					// are.
					if (Utils.hasContent(getValue.get("extra")) && !getValue.get("extra").toString().contains("[]") ) {
						HashMap<String,Object> getExtra = (HashMap<String, Object>) getValue.get("extra");
						if (getExtra.get("status") != null && Utils.hasContent(getExtra.get("status"))) {
						   // Status 1 is a confirmed member. The buttons then depend on isCreate
						   // (the viewer's permission) and on whether the row's phone is the
						   // stored mobile number: an admin sees Delete on others and nothing on
						   // their own row, and a non-admin sees Exit on their own row and nothing
						   // on others. Any other status, such as 0 for a pending invite, shows
						   // Resend and Cancel.
						   if(Integer.parseInt(String.valueOf(getExtra.get("status"))) == 1){
							  if (isCreate == 1) {
								  if (getValue.get("phone").toString().equals(SharedPreUtils.getInstance(mContext).getMobile())) {
									   // 自己是管理员不显示任何按钮
										btn_Resend.setVisibility(View.GONE);
									    btn_Cancel.setVisibility(View.GONE);
									    btn_Delete.setVisibility(View.GONE);
									    btn_Exit.setVisibility(View.GONE);
									}else {
										   //  自己是管理员,但不是列表中的自己,显示删除操作按钮
											btn_Resend.setVisibility(View.GONE);
											btn_Cancel.setVisibility(View.GONE);
											btn_Delete.setVisibility(View.VISIBLE);
											btn_Exit.setVisibility(View.GONE);
									}
								} else {
									 LogUtils.e(getValue.get("phone").toString()+"----------sssss------"+SharedPreUtils.getInstance(mContext).getMobile());
									if (getValue.get("phone").toString().equals(SharedPreUtils.getInstance(mContext).getMobile())) {
										// 列表中为自己,非管理员状态,显示退出
										btn_Resend.setVisibility(View.GONE);
										btn_Cancel.setVisibility(View.GONE);
										btn_Delete.setVisibility(View.GONE);
										btn_Exit.setVisibility(View.VISIBLE);
									}else {
										// 非管理员状态,只有管理员才设置什么都不显示
										btn_Resend.setVisibility(View.GONE);
										btn_Cancel.setVisibility(View.GONE);
										btn_Delete.setVisibility(View.GONE);
										btn_Exit.setVisibility(View.GONE);
									}
								}
								  // "status":1,"is_admin":1,"is_you":1
							}else {
								btn_Resend.setVisibility(View.VISIBLE);
								btn_Cancel.setVisibility(View.VISIBLE);
								btn_Delete.setVisibility(View.GONE);
								btn_Exit.setVisibility(View.GONE);
							}
						}
					}
					// Each button reports a type code with this row's position: 0 Resend, 1
					// Cancel, 2 Delete, 3 Exit. onItemClick in setData switches on that code.
					btn_Resend.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onViewClick.onItemClick(0,position);
						}
					});
					btn_Cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onViewClick.onItemClick(1,position);
						}
					});
					btn_Delete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onViewClick.onItemClick(2,position);
						}
					});
					btn_Exit.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onViewClick.onItemClick(3,position); //退出操作
						}
					});
				}
				
			};
			listView.setAdapter(mAdapter);
		}else {
			mAdapter.notifyDataSetChanged();
		}
		mAdapter.setOnViewClick(new ResultOnClicklistenter() {
			
			@Override
			public void onItemClick(int type, int position) {
				index = position;
				LogUtils.e(index+"=============position======"+position);
				// The row is read from listData by the position captured when the row was bound.
				HashMap<String,Object> getValue =(HashMap<String, Object>) listData.get(index).get("value");
				String nickname = listData.get(index).get("doc_id").toString();
				switch (type) {
				case 0:// 重新发送
					// A resend reuses the existing row as addRow, so the response updates that row
					// instead of adding one. Server rows carry no "uncounted" flag and are not
					// counted again.
					addRow = listData.get(index);
					add_username = nickname;
					add_mobileNumber = getValue.get("phone").toString();
					getHttpAddFamily();//添加操作
					break;
				
				case 1:// 取消
					// Cancel removes the row locally only. No request is sent and memberCount is
					// unchanged.
					listData.remove(index);
					mAdapter.notifyDataSetChanged();
					break;

				case 2:// 删除
					LogUtils.e(index+"====要删除的="+getValue.get("phone"));
					// Delete and Exit send the same request. Only finishAfterDelete differs, and
					// getHttpResultForTag uses it to decide whether the screen closes.
					if(getValue.get("phone") != null && Utils.hasContent(getValue.get("phone"))){
						finishAfterDelete = false;
						deleteRow = listData.get(index);
						getHttpDeleteFamily(getValue.get("phone").toString());//删除操作
					}else{
						GToast.show(CamerasShareList.this, R.string.cell_phone_number_not_null_);
					}
					break;

				case 3:// 退出
					if(getValue.get("phone") != null && Utils.hasContent(getValue.get("phone"))){
						finishAfterDelete = true;
						deleteRow = listData.get(index);
						getHttpDeleteFamily(getValue.get("phone").toString());//删除操作
					}else{
						GToast.show(CamerasShareList.this, R.string.exit_failure_);
					}
					break;
				default:
					break;
				}
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A contact picked through IntentUtils.startContacts.
		if(resultCode == RESULT_OK && requestCode == ConstantGloble.REQUEST_CONTACT){
			ContentResolver contentResolver = getContentResolver();
  	        // 拿到联系人Uri
			Uri contactData = data.getData();
 	        // 查询联系人数据
			Cursor cursor = managedQuery(contactData, null, null, null, null);
			// managedQuery leaves this cursor to the activity, so only the phone cursor is closed
			// here. moveToFirst assumes the pick returned a row.
			cursor.moveToFirst();
			// 获取联系人姓名  
			add_username = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			// 获取联系人电话号码
			Cursor phone = contentResolver.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
					new String[]{contactId}, null);
			
			ArrayList<String> mobileNumber = new ArrayList<String>();
			// 获取联系人的电话号码  
			while (phone.moveToNext()) {
				String phoneNumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				mobileNumber.add(phoneNumber);
			}
			phone.close();
			// Only the contact's first number is used. A contact with no numbers gives null and
			// shows the error toast.
			add_mobileNumber = mobileNumber.isEmpty() ? null : mobileNumber.get(0);
			LogUtils.e(add_mobileNumber+"============="+(add_mobileNumber != null && listData.toString().contains(add_mobileNumber)));
			if (add_mobileNumber != null ) {
				// 如果不包含
				if (listData.toString().contains(add_mobileNumber) == false) {
					setListDataItem();
				} else {
					GToast.show(this, R.string.add_user_error);
				}
			} else {
				GToast.show(this, R.string.add_user_error);
			}
		}
	}
	/**
	 * Builds a pending row whose status 0 shows Resend and Cancel. addRow is set before the
	 * request so the response updates this row. setData runs first, so the row shows while the
	 * invite is in flight.
	 */
	private void setListDataItem(){
		HashMap<String,Object> map = new HashMap<>();
		HashMap<String,Object> mapValue = new HashMap<>();
		HashMap<String,Object> mapExtra = new HashMap<>();
		mapExtra.put("status", 0);
		mapExtra.put("is_admin", 1);
		mapExtra.put("is_you", 0);
		mapValue.put("phone", add_mobileNumber);
		mapValue.put("extra", mapExtra);
		map.put("doc_id", add_username);
		map.put("value", mapValue);
		// Not yet counted in memberCount; the add response counts it.
		map.put("uncounted", true);
		listData.add(map);
		addRow = map;
		LogUtils.e("map:"+map);
		setData();
		getHttpAddFamily();//添加操作
	}
	private void setAddRowStatus(int status){
		// The row may have been cancelled before the response came.
		if (!listData.contains(addRow)) {
			return;
		}
		HashMap<String,Object> map = addRow;
		// The nested maps are changed in place, and set() and setData() then refresh the list.
		// contains and indexOf compare by content, so the first equal row is the one replaced.
		HashMap<String,Object> mapValue = (HashMap) map.get("value");
		HashMap<String,Object> mapExtra = (HashMap) mapValue.get("extra");
		mapExtra.put("status", status);
		mapValue.put("extra", mapExtra);
		map.put("value", mapValue);
		listData.set(listData.indexOf(map), map);
		setData();
	}
	/**
	 * Returns the photo of the first device contact that matches phoneNumber, or null when no
	 * contact matches. The number is appended to the phone filter URI as given.
	 */
	public Bitmap getPeopleImage(String phoneNumber){

        Bitmap bitmap = null;

        Uri uriNumber2Contacts = Uri.parse("content://com.android.contacts/data/phones/filter/"+phoneNumber);

        Cursor contactCursor = getContentResolver().query(uriNumber2Contacts, null, null, null,null);

        if (contactCursor.getCount() > 0)
        {
        	contactCursor.moveToFirst();
            Long contactID = contactCursor.getLong(contactCursor.getColumnIndex("contact_id"));

            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactID);

            InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), uri);

            bitmap = BitmapFactory.decodeStream(input);
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    // the photo is read already
                }
            }

        }

        contactCursor.close();

        return bitmap;
    }

}
