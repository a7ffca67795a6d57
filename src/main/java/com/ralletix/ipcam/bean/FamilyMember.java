package com.ralletix.ipcam.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A shared camera and the e-mail members it is shared with, from family/get_group_list. The
 * members list is one object for the life of this bean; clear and setMembers refill it.
 */
public class FamilyMember {
	/** How many members a camera may be shared with, its admin not counted. */
	private static final int MAX_MEMBERS = 5;

	public String familyUid;
	public String creatorUid;
	public String familyName;
	public int maxMembers = MAX_MEMBERS;
	public final List<Member> familyMembers = new ArrayList<Member>();

	/** From the "send_data" map: family_id, uid (the creator) and family_name. */
	public FamilyMember(HashMap<String, String> sendData) {
		if (sendData != null) {
			familyUid = sendData.get("family_id");
			creatorUid = sendData.get("uid");
			familyName = sendData.get("family_name");
		}
	}

	public void clear() {
		familyMembers.clear();
	}

	/**
	 * Adds a Member for each row of _data ({isYou, rows:[{doc_id, value:{phone, extra:{status,
	 * is_admin, is_you}}}]}). When the caller is the admin ("isYou" 1), the admin's own row is
	 * left out, so the list holds only the people the camera is shared with.
	 */
	@SuppressWarnings("unchecked")
	public void setMembers(HashMap<String, Object> _data) {
		if (_data == null || !(_data.get("rows") instanceof List))
			return;
		boolean callerIsAdmin = toInt(_data.get("isYou")) == 1;
		for (Object row : (List<Object>) _data.get("rows")) {
			if (!(row instanceof HashMap))
				continue;
			Object value = ((HashMap<String, Object>) row).get("value");
			if (!(value instanceof HashMap))
				continue;
			HashMap<String, Object> getValue = (HashMap<String, Object>) value;
			Object phone = getValue.get("phone");
			if (phone == null)
				continue;
			Member member = new Member();
			member.memberEmail = phone.toString();
			// "extra" may come as an empty array instead of an object.
			if (getValue.get("extra") instanceof HashMap) {
				HashMap<String, Object> extra = (HashMap<String, Object>) getValue.get("extra");
				member.inviteStatus = toInt(extra.get("status"));
				member.is_admin = toInt(extra.get("is_admin"));
			}
			if (callerIsAdmin && member.is_admin == 1)
				continue;
			familyMembers.add(member);
		}
	}

	private static int toInt(Object value) {
		if (value == null)
			return 0;
		try {
			return Integer.parseInt(value.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** One member: the e-mail, the invitation state (1 accepted) and whether it is the admin. */
	public static class Member {
		public String memberEmail;
		public int inviteStatus;
		public int is_admin;
	}
}
