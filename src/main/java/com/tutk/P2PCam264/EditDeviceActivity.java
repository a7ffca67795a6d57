/*
 * A settings screen for one camera whose three buttons lead to closing it, to the time-zone
 * screen, or to an update check. The check's reply comes back through getHttpResultForTag, matched
 * by the tag it was sent with. That reply decides between a toast and opening the updating screen.
 * onActivityResult hands the updating screen's success code back to this screen's caller and
 * closes it.
 */
package com.tutk.P2PCam264;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.ralletix.ipcam.BaseActivity;
import com.ralletix.ipcam.BaseApplication;
import com.ralletix.ipcam.activity.Activity_Updating;
import com.ralletix.ipcam.activity.Acty_TimeZone;
import com.ralletix.ipcam.globle.ConstantGloble;
import com.ralletix.ipcam.globle.GToast;
import com.ralletix.ipcam.globle.LogUtils;
import com.ralletix.ipcam.note.InjectView;
import com.sz.jalnonor.R;

import java.util.HashMap;

/**
 * Settings of one camera, for its admin: the time zone (Acty_TimeZone) and the firmware update
 * (device/checkupdate, then Activity_Updating). Extras are those of CamList.btn_set_click plus
 * "familyId", the camera's did. A 2002 from Activity_Updating is passed on to the caller.
 */
public class EditDeviceActivity extends BaseActivity {

	public static final int REQUEST_CODE_TIME_ZONE = 100;
	public static final int REQUEST_CODE_UPDATING = 101;
	/** Activity_Updating's result once the camera runs the new firmware. */
	public static final int RESULT_CODE_UPDATED = 2002;

	@InjectView(R.id.edit_btn_back)
	Button btn_back;
	@InjectView(R.id.edit_btn_time_zone)
	Button btn_time_zone;
	@InjectView(R.id.edit_btn_firmware)
	Button btn_firmware;

	private String familyId;

	/**
	 * The tag checkUpdate sends its request with, and the tag getHttpResultForTag matches to
	 * recognise the reply.
	 */
	private String[] httpTag = { "check_update" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		familyId = getIntent().getExtras().getString("familyId");
		LogUtils.e("EditDevice--familyId:" + familyId);
		setContentView(R.layout.screen_edit_device);
	}

	@Override
	protected void initView() {
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.edit_btn_back:
					finish();
					break;
				case R.id.edit_btn_time_zone:
					openTimeZone();
					break;
				case R.id.edit_btn_firmware:
					checkUpdate();
					break;
				}
			}
		};
		btn_back.setOnClickListener(click);
		btn_time_zone.setOnClickListener(click);
		btn_firmware.setOnClickListener(click);
	}

	/** Acty_TimeZone reads the camera extras (camera_channel as an int) and familyId. */
	private void openTimeZone() {
		Intent intent = new Intent(this, Acty_TimeZone.class);
		// Forwards every extra this screen received and then adds familyId, so the time-zone
		// screen gets the same camera data.
		intent.putExtras(getIntent().getExtras());
		intent.putExtra("familyId", familyId);
		startActivityForResult(intent, REQUEST_CODE_TIME_ZONE);
	}

	private void checkUpdate() {
		HashMap<String, Object> data = ConstantGloble.Updating_version(BaseApplication.getInstance().getUid(),
				BaseApplication.getInstance().getToken(), familyId);
		httpResquest(httpTag[0], ConstantGloble.URL_UPDATING_VERSION, data);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void getHttpResultForTag(String tag, HashMap<String, Object> result) {
		if (httpTag[0].equals(tag)) {
			HashMap<String, Object> getStatus = result == null ? null
					: (HashMap<String, Object>) result.get(ConstantGloble.RESULT_STATUS);
			// A reply counts as successful only when it has a status map whose code is 200. A
			// missing result or missing status falls through to the generic failure toast.
			if (getStatus != null
					&& Integer.parseInt(getStatus.get(ConstantGloble.RESULT_CODE).toString()) == 200) {
				int new_version = Integer.parseInt(String.valueOf(result.get("new_version")));
				LogUtils.e("EditDevice--new_version:" + new_version);
				// A new_version of 0 is treated as already up to date. Any other value opens the
				// updating screen for this did.
				if (new_version == 0) {
					GToast.show(this, R.string.editdev_firmware_current);
				} else {
					Intent intent = new Intent(this, Activity_Updating.class);
					intent.putExtra("dev_did", familyId);
					startActivityForResult(intent, REQUEST_CODE_UPDATING);
				}
			} else if (getStatus != null && getStatus.get(ConstantGloble.RESULT_MESSAGE) != null) {
				// The server's own message is shown when there is one; otherwise the failure
				// string is shown.
				GToast.show(this, getStatus.get(ConstantGloble.RESULT_MESSAGE).toString());
			} else {
				GToast.show(this, R.string.editdev_firmware_failed);
			}
		}
		// The base class is told about every tag, this one included, after the local handling.
		super.getHttpResultForTag(tag, result);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful update is passed on; any other result leaves this screen open.
		if (requestCode == REQUEST_CODE_UPDATING && resultCode == RESULT_CODE_UPDATED) {
			setResult(RESULT_CODE_UPDATED);
			finish();
		}
	}
}
