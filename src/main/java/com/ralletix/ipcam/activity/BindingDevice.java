/*
 * Encodes the ssid and pwd extras, the app's uid and the phone's time zone into one string and
 * plays it through GenTone, then asks the user whether it was received. Tapping the start hint
 * raises media volume, switches to the sending layout, builds the length-prefixed, Base64-encoded
 * payload in sendVolume, and five seconds later shows the sent state with Next enabled. Next opens
 * a yes/no dialog: yes moves on to Activity_Binding_F_s, no offers a resend that repeats the same
 * steps. The ringer mode saved in onCreate is restored in onDestroy, and an OK result from the
 * next screen is passed back before this one closes.
 */
package com.ralletix.ipcam.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.Tone.GenTone;
import com.ralletix.ipcam.BaseActivity;
import com.ralletix.ipcam.BaseApplication;
import com.ralletix.ipcam.globle.LogUtils;
import com.ralletix.ipcam.utils.Utils;
import com.sz.jalnonor.R;
import com.sz.qw.CommonTitleBar;
import com.sz.qw.ToolBox;
import com.sz.qw.dialog.AnimationDialogClickListener;
import com.sz.qw.dialog.ConfirmAnimationDialog;

import java.nio.charset.Charset;
import java.util.Locale;

public class BindingDevice extends BaseActivity implements View.OnClickListener {

	private Button nextStep;
	private String ssid;
	private String pwd;
	private TextView sendVolumeText, sendingVolumeText, sendResultVolumeText,
			sendVolumeTipText;
	private LinearLayout sendVolumeLayout, sendResultVolumeLayout;
	/**
	 * Player for the encoded payload; stopped in onDestroy.
	 */
	private GenTone gentone;
	private FrameLayout frameLayout;
	private ProgressBar mProgressBar;

	/**
	 * Both dialogs are built on first use and reused, so their listeners are attached once.
	 */
	ConfirmAnimationDialog confirmAnimationDialog = null;
	ConfirmAnimationDialog resendHintDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.common_title);
		CommonTitleBar.addLeftBackAndMidTitle(this,
				getString(R.string.binding_device_title));

		setContentView(R.layout.binding_device);
		findViews();
		gentone = new GenTone(this);
		// getStringLen treats an absent (null) extra as length 0.
		ssid = getIntent().getStringExtra("ssid");
		pwd = getIntent().getStringExtra("pwd");
		LogUtils.e("BindingDevice---ssid:--", ssid);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Leaves silent or vibrate mode before any tone is played, where the app may; onDestroy puts
		// the user's mode back.
		ringerMode = audioManager.getRingerMode();
		try {
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		} catch (SecurityException e) {
			// without do-not-disturb access the mode stays as the user set it
		}

	}

	@Override
	protected void initView() {

	}

	private void findViews() {
		sendVolumeLayout = (LinearLayout) findViewById(R.id.linear_sendvolume);
		sendResultVolumeLayout = (LinearLayout) findViewById(R.id.linear_sendresult);
		sendVolumeText = (TextView) findViewById(R.id.tv_volume3);
		sendingVolumeText = (TextView) findViewById(R.id.tv_volume_sending);
		sendResultVolumeText = (TextView) findViewById(R.id.tv_volume6);

		sendVolumeTipText = (TextView) findViewById(R.id.tv_volume7);
		sendVolumeTipText.setText(getString(R.string.binding_start));
		sendVolumeTipText.setOnClickListener(this);

		frameLayout = (FrameLayout) findViewById(R.id.frame_sendvolume);
		mProgressBar = (ProgressBar) findViewById(R.id.main_pro);
		nextStep = (Button) findViewById(R.id.btn_nextstep);
		nextStep.setOnClickListener(this);

		if (isZh()) {
			ToolBox.setSpanColor(sendVolumeText, Color.parseColor("#F65369"),
					7, 12);
		}
	}

	private boolean isZh() {
		Locale locale = getResources().getConfiguration().locale;
		// True when the language code is "zh". Only then are characters 7..12 of the hint
		// coloured.
		return locale.getLanguage().equals("zh");
	}

	/**
	 * Sending state: hides the start hint and result, shows the progress views and keeps Next
	 * disabled until onSentUIChanged runs.
	 */
	private void onSendingUIChanged() {
		sendVolumeLayout.setVisibility(View.GONE);
		sendResultVolumeLayout.setVisibility(View.GONE);
		sendingVolumeText.setVisibility(View.VISIBLE);
		sendVolumeTipText.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
		frameLayout.setVisibility(View.VISIBLE);

		nextStep.setEnabled(false);
	}

	private void onSentUIChanged() {
		frameLayout.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
		sendVolumeTipText.setVisibility(View.VISIBLE);
		sendVolumeTipText.setText(getString(R.string.binding_volume_tiptext8));
		sendVolumeLayout.setVisibility(View.GONE);
		sendingVolumeText.setVisibility(View.GONE);
		sendResultVolumeLayout.setVisibility(View.VISIBLE);
		// Colours the first four characters of the result text.
		ToolBox.setSpanColor(sendResultVolumeText,
				Color.parseColor("#F65369"), 0, 4);

		nextStep.setEnabled(true);
	}

	/**
	 * Each field is preceded by its UTF-8 byte count as two digits; a count of 100 or more prints
	 * three digits.
	 */
	private void sendVolume() {
		String ssid_len = String
				.format(Locale.CHINA, "%02d", getStringLen(ssid));

		String pwd_len = String
				.format(Locale.CHINA, "%02d", getStringLen(pwd));

		String uid = BaseApplication.getInstance().getUid() + "";
		String uid_len = String.format(Locale.CHINA, "%02d", getStringLen(uid));

		String zone = getGMT();
		String zone_len = String.format(Locale.CHINA, "%02d",
				getStringLen(zone));
		// Example: ssid "Home", pwd "abc12345", uid "17", zone "20" gives
		// 04Home08abc1234502170220, exactly 24 characters, so "f" is appended and 25 characters
		// are encoded.
		String sendString = ssid_len + ssid + pwd_len + pwd + uid_len
				+ uid + zone_len + zone;
		// 长度正好为24时末尾补一个字符
		if(sendString.length() == 24){
			sendString = sendString + "f";
		}

		// GenTone receives the Base64 text, not the raw string.
		gentone.onStartPlay(base64Encode(sendString), "", "", "");

	}

	public static String base64Encode(String sendStr) {
		// DEFAULT wraps lines at 76 characters and ends with a newline, and both are part of the
		// string handed on.
		return Base64.encodeToString(sendStr.getBytes(Charset.forName("Utf-8")),
				Base64.DEFAULT);
	}

	/**
	 * Counts UTF-8 bytes rather than characters, so a non-ASCII name counts more than its length;
	 * null or empty gives 0.
	 */
	public static int getStringLen(String s) {
		if (TextUtils.isEmpty(s)) {
			return 0;
		}
		return s.getBytes(Charset.forName("Utf-8")).length;
	}

	/**
	 * 获取格式化时区
	 */
	private static String getGMT() {
		// Same parsing as in the time zone activity: GMT+08:00 would give "20", GMT-05:00 "7".
		// Offsets -12..+12 give 0..24, one or two digits, so zone_len is 01 or 02.
		String gmt = Utils.getCurrentTimeZone();
		LogUtils.e("gmt:" + gmt);
		if (gmt.indexOf("+") > 0) {
			gmt = gmt.substring(4, 6);
		} else {
			gmt = gmt.substring(3, 6);
		}
		gmt = String.valueOf(Integer.parseInt(gmt) + 12);

		return gmt;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_volume7:
			// Index 9 on the music stream with no flags, so no volume panel appears.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);// 音量第9级
			onSendingUIChanged();
			sendVolume();

			// The sent state appears after a fixed 5000 ms, not when playback ends; the Handler is
			// created on the main thread, so the UI change runs there.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					onSentUIChanged();
				}
			}, 5000);
			break;

		case R.id.btn_nextstep:
			// Built on the first Next tap and reused afterwards.
			if (confirmAnimationDialog == null) {
				confirmAnimationDialog = new ConfirmAnimationDialog(this);
				confirmAnimationDialog.setContentText(getString(R.string.send_hint));
				confirmAnimationDialog.setLeftBtnText(getString(R.string.send_hint_no));
				confirmAnimationDialog.setLeftListener(new AnimationDialogClickListener() {

					@Override
					public void onAnimationDialogClick(Object args) {
						LogUtils.e("****NO***");
						nextStep.setEnabled(false);
						// "No" disables Next and offers a resend through showResendHint, which replays
						// the same tone.
						showResendHint();
					}
				});
				confirmAnimationDialog.setMidBtnText(getString(R.string.send_hint_yes));
				confirmAnimationDialog.setMiddleListener(new AnimationDialogClickListener() {

					@Override
					public void onAnimationDialogClick(Object args) {
						LogUtils.e("****YES***");
						// Request code 101; onActivityResult does not check it.
						startActivityForResult(new Intent(BindingDevice.this,
								Activity_Binding_F_s.class), 101);
					}
				});

			}
			confirmAnimationDialog.show();
			break;

		}
	}

	void showResendHint() {
		if (resendHintDialog == null) {
			resendHintDialog = new ConfirmAnimationDialog(this);
			resendHintDialog
					.setContentText(getString(R.string.send_hint2));
			resendHintDialog
					.setLeftBtnText(getString(R.string.send_hint_i_know));
			resendHintDialog
					.setLeftListener(new AnimationDialogClickListener() {

						@Override
						public void onAnimationDialogClick(Object args) {
							LogUtils.e("***22222*NO***");

							audioManager.setStreamVolume(
									AudioManager.STREAM_MUSIC, 9, 0);// 第9级
							onSendingUIChanged();
							sendVolume();

							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									onSentUIChanged();
								}
							}, 5000);
						}
					});

			// Only the left button remains, and it replays the payload with the same volume,
			// layout change and 5-second timer as the start hint.
			resendHintDialog.setMidBtn_Gone();
		}
		resendHintDialog.show();
	}

	AudioManager audioManager;
	private int ringerMode;

	@Override
	protected void onDestroy() {
		gentone.onStopPlay();
		// After playback stops, the ringer mode saved in onCreate is restored only if it has
		// changed.
		if (audioManager.getRingerMode() != ringerMode) {
			audioManager.setRingerMode(ringerMode);
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.e("BindingDevice=======BBBBBCCC======" + requestCode);
		LogUtils.e("resultCode:======" + resultCode);
		// Any result equal to Activity_Binding_B_2.RESULT_CODE_OK, whatever the request code, is
		// passed up and closes this screen.
		if (resultCode == Activity_Binding_B_2.RESULT_CODE_OK) {
			setResult(Activity_Binding_B_2.RESULT_CODE_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
