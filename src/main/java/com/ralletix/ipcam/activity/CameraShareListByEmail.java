/*
 * Screen listing the members of a camera-sharing family group whose ids come from the FamilyMember
 * built from the send_data extra. onCreate requests the member list, and its result refills
 * familyMember, rebuilds the list header with the group name and member count, and sets up the
 * title bar once, with an add button only when the server's isYou flag is 1. Rows let the group
 * creator delete members or resend pending invitations, and let other users exit their own
 * membership. The delete result either finishes the screen when the removed email is the user's
 * own or drops that member locally, and returning from the invite screen with RESULT_OK reloads
 * the list.
 */
package com.ralletix.ipcam.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralletix.ipcam.BaseActivity;
import com.ralletix.ipcam.BaseApplication;
import com.ralletix.ipcam.adapter.CommAdapter;
import com.ralletix.ipcam.adapter.CommViewHolder;
import com.ralletix.ipcam.bean.FamilyMember;
import com.ralletix.ipcam.bean.FamilyMember.Member;
import com.ralletix.ipcam.globle.GToast;
import com.ralletix.ipcam.utils.SharedPreUtils;
import com.sz.jalnonor.R;
import com.sz.qw.CommonTitleBar;

import java.util.HashMap;
import java.util.List;

public class CameraShareListByEmail extends BaseActivity{
	/**
	 * Tags for the invite, member-list and delete requests; getHttpResultForTag dispatches on them
	 * by index.
	 */
	private static String[] httpTags={"invite_member","get_members","delete_member"}; 
	private ListView mListView;
	private CommAdapter<Member> adapter=null;
	private View headerView;
	private FamilyMember familyMember;
	private String familyUid;
	private String familyCreatorUid;
	private String myUid;
	/**
	 * Email in the pending delete request, set in deleteMemberByAdmin and read when its result
	 * arrives; remove clears it afterwards.
	 */
	private String deleteEmail=null;

	@Override
	protected void initView() {
	}
	/**
	 * Makes setActionBarRight build the title bar only from the first successful member-list
	 * result, even though the list reloads after invites.
	 */
	boolean first=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_list);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.common_title);
		mListView=(ListView)findViewById(R.id.elv_familycircle_list);
		
		// Expects a HashMap of strings under send_data; the group uid and creator uid taken from
		// it feed every request and the per-row creator check.
		HashMap<String, String> extrasData=(HashMap<String, String>)getIntent().getExtras().get("send_data");
		familyMember=new FamilyMember(extrasData);
		familyUid=familyMember.familyUid;
		familyCreatorUid=familyMember.creatorUid;
		// Held as a string to compare with familyCreatorUid; each request parses it back with
		// Integer.parseInt.
		myUid=""+BaseApplication.getInstance().getUid();
		
		getFamilyGroupMembers();
	}
	/**
	 * isYou from the latest member-list response; 1 enables the add button and changes how the
	 * header count is formed.
	 */
	int isCreate=0;
	private void setActionBarRight(int isAdmin){
		if(first){
			if(isAdmin==1){
				CommonTitleBar.addLeftBackAndMidTitleAndRightImg(this, getString(R.string.camera_share_tile), R.drawable.top_nav_icon_add, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// When the member count already equals maxMembers a limit toast is shown
						// instead of opening the invite screen; its result returns to
						// onActivityResult.
						if(familyMember.familyMembers.size()==familyMember.maxMembers){
							GToast.show(getApplicationContext(), getString(R.string.share_limit));
						}else{
							if(!TextUtils.isEmpty(familyUid)&&familyMember!=null){
								Intent invite=new Intent();
								invite.setClass(getApplicationContext(), InviteMembersByEmail.class);
								invite.putExtra("familyid", familyUid);
								startActivityForResult(invite, 0);
							}
						}
					}
				});
			}else
				CommonTitleBar.addLeftBackAndMidTitle(this, getString(R.string.camera_share_tile));
			first=false;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result, whatever the request code, triggers a reload.
		if(resultCode==Activity.RESULT_OK){
			getFamilyGroupMembers();
		}
	}
	
	@Override
	protected void getHttpResultForTag(String tag, HashMap<String, Object> result) {
		HashMap<String, Object> getStatus=(HashMap<String, Object>) result.get("_status");
		if(httpTags[0].equals(tag)){
			if(Integer.parseInt(getStatus.get("_code").toString())==200)
				GToast.show(getApplicationContext(), (String)getStatus.get("_message"));
		}else if(httpTags[1].equals(tag)){
			if(Integer.parseInt(getStatus.get("_code").toString())==200){
				HashMap<String, Object> getData=(HashMap<String, Object>) result.get("_data");
				// isYou is parsed before the refresh so that setActionBarRight and the header
				// count see the current value.
				isCreate=Integer.parseInt(getData.get("isYou").toString());
				setActionBarRight(isCreate);
				// familyMember is cleared and refilled in place; after the first load the existing
				// adapter is only notified, while the first load creates it.
				familyMember.clear();
				familyMember.setMembers(getData);
				if(familyMember!=null){
					onUpdateHeaderUI(this.familyMember);
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}else
						setMembersAdapter(familyMember.familyMembers);
				}
			}
		}else if(httpTags[2].equals(tag)){
			if(Integer.parseInt(getStatus.get("_code").toString())==200){
				String myEmail=SharedPreUtils.getInstance(this).getUserName();
				// If the deleted email is the signed-in user's own name, the user left the group,
				// so the screen finishes with CamList.REQUEST_CODE_CAMERA_EMAIL as its result
				// code; otherwise that member is removed locally.
				if(myEmail.equals(deleteEmail)){
					GToast.show(getApplicationContext(), "Exit share Camera list Success!");
					setResult(CamList.REQUEST_CODE_CAMERA_EMAIL);
					finish();
				}else
					remove(deleteEmail);
			}else{
				// On a failed delete the server message is shown only when one is present.
				if(getStatus.get("_message")!=null)
					GToast.show(this, getStatus.get("_message").toString());
			}
		}
		super.getHttpResultForTag(tag, result);
	}
	
	private void add(String inviteEmail){
		
	}
	/**
	 * Removes the first member whose email matches and stops at once, so the list is not iterated
	 * after being changed; then it refreshes the rows and header count and clears deleteEmail.
	 */
	private void remove(String removeEmail){
		List<Member> members=familyMember.familyMembers;
		for (Member member : members) {
			if(member.memberEmail.equals(removeEmail)){
				members.remove(member);
				break;
			}
		}
		adapter.notifyDataSetChanged();
		onUpdateHeaderUI(familyMember);
		deleteEmail=null;
	}
	
	/**
	 * 获取分享相机的用户
	 */
	private void getFamilyGroupMembers() {
		// Sends uid as an int, the token and familyUid under httpTags[1].
		setIsNeedLoadPressdialog(true);
		HashMap<String, Object> heads = new HashMap<String, Object>();
		heads.put("uid", Integer.parseInt(myUid));
		heads.put("token", BaseApplication.getInstance().getToken());
		heads.put("familyUid", familyUid);
		setIsNeedLoadPressdialog(true);
		httpResquest(httpTags[1], "https://api.camera-service.example/family/get_group_list",
				heads);
	}
	
	/**
	 * 重新发送分享邀请
	 */
	private void resendInvitationByEmail(String email) {
		// The email travels under the phone key; the invite result shows the server message only
		// on code 200.
		setIsNeedLoadPressdialog(true);
		HashMap<String, Object> heads = new HashMap<String, Object>();
		heads.put("uid", Integer.parseInt(myUid));
		heads.put("token", BaseApplication.getInstance().getToken());
		heads.put("phone", email);
		heads.put("familyUid", familyUid);
		setIsNeedLoadPressdialog(true);
		httpResquest(httpTags[0], "https://api.camera-service.example/family/invite_join", heads);	
	}
	
	/**
	 * 删除相机分享成员
	 */
	private void deleteMemberByAdmin(String deleteMemberEmail) {
		// Stored before the request so the result handler knows which member to drop, or whether
		// the user removed themselves.
		deleteEmail=deleteMemberEmail;
		setIsNeedLoadPressdialog(true);
		HashMap<String, Object> heads = new HashMap<String, Object>();
		heads.put("uid", Integer.parseInt(myUid));
		heads.put("token", BaseApplication.getInstance().getToken());
		heads.put("phone", deleteMemberEmail);
		heads.put("familyUid", familyUid);
		setIsNeedLoadPressdialog(true);
		httpResquest(httpTags[2], "https://api.camera-service.example/family/member_delete", heads);	
	}
	
	private void onUpdateHeaderUI(FamilyMember familyMember) {
		if(familyMember!=null){
			// The previous header is removed before a new one is inflated, so reloads never stack
			// headers.
			if (headerView != null)
			{
				mListView.removeHeaderView(headerView);
				headerView= null;
			}
			headerView=LayoutInflater.from(this).inflate(R.layout.deviceshare_list_header, null);
			TextView familyName=(TextView) headerView.findViewById(R.id.tv_share_header_familyname);
				familyName.setText(getString(R.string.camera_share_camera,
					familyMember.familyName));
			TextView familySharedCount=(TextView) headerView.findViewById(R.id.tv_share_header_familycount);
			String count;
			// With isCreate 1 the count reads size/max, e.g. 3/5; otherwise the max is shown plus
			// one, e.g. 3/6.
			if(isCreate==1)
				count=familyMember.familyMembers.size()+"/"+familyMember.maxMembers;
			else
				count=familyMember.familyMembers.size()+"/"+(familyMember.maxMembers+1);
			familySharedCount.setText(getString(R.string.camera_share_usertext,  count));
			mListView.addHeaderView(headerView);
		}
	}

	private void setMembersAdapter(List<Member> members) {
		adapter=new CommAdapter<Member>(this, members, R.layout.deviceshare_list_item) {
			@Override
			public void convert(CommViewHolder helper, final int position, final Member item) {
					helper.setText(R.id.tv_share_item_memberemail, item.memberEmail);
					TextView inviteStatus=(TextView) helper.getView(R.id.tv_share_item_memberstatus);
					Button  resend=(Button) helper.getView(R.id.btn_share_item_resend);
					 Button delete=(Button) helper.getView(R.id.btn_share_item_delete);
					 // Row controls depend on whether the creator uid equals mine, not on
					 // isCreate; inviteStatus 1 hides the status label and Resend, and any other
					 // value shows the inviting label and a Resend button.
					 boolean isCreator=familyCreatorUid.equals(myUid);
					 boolean isInvited=item.inviteStatus==1;
					if(isCreator){
						delete.setText("Delete");
						delete.setVisibility(View.VISIBLE);
						delete.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								deleteMemberByAdmin(item.memberEmail);
							}
						});
						if(isInvited){
							inviteStatus.setVisibility(View.GONE);
							resend.setVisibility(View.GONE);
						}
						else{
							inviteStatus.setText("("+getString(R.string.camera_share_invite_inviting)+")");
							inviteStatus.setVisibility(View.VISIBLE);
							resend.setVisibility(View.VISIBLE);
							resend.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									resendInvitationByEmail(item.memberEmail);
								}
							});
						}
					}else{
						// Non-creators see an admin label on admin rows and an Exit button only on
						// their own row, which sends the same delete request with their own email.
						boolean isMyOwn=item.memberEmail.equals(SharedPreUtils.getInstance(CameraShareListByEmail.this).getUserName());
						if(item.is_admin==1){
							inviteStatus.setVisibility(View.VISIBLE);
							inviteStatus.setText("("+getString(R.string.admin)+")");
						}else
							inviteStatus.setVisibility(View.GONE);
						if(isMyOwn){
							delete.setText("Exit");
							delete.setVisibility(View.VISIBLE);
							delete.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									deleteMemberByAdmin(item.memberEmail);
								}
							});
						}
						else
							delete.setVisibility(View.GONE);
					}
			}
		};
		mListView.setAdapter(adapter);
	}
}
