package com.ralletix.ipcam.playback;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralletix.ipcam.BaseActivity;
import com.ralletix.ipcam.BaseApplication;
import com.ralletix.ipcam.bean.Camera_Message;
import com.ralletix.ipcam.globle.ConstantGloble;
import com.ralletix.ipcam.globle.GToast;
import com.ralletix.ipcam.globle.LogUtils;
import com.ralletix.ipcam.note.InjectView;
import com.ralletix.ipcam.utils.Utils;
import com.sz.jalnonor.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/**
 * SD-card playback for firmware 0.38 and newer (CamList.btn_event_click, and NotificationActivity
 * for an older event). The camera's recordings come from the server
 * (ConstantGloble.URL_USER_PLAYBACK: uid, token, did), are grouped by day into PlaybackData, newest
 * day first, and the chosen day is shown by hour in BackMenuAdapter. A tap on a recording there
 * opens NewPlayback_Acty with this camera's extras plus startTime (seconds).
 *
 * Extras: dev_uid, dev_uuid, dev_nickname (the did), conn_status, view_acc, view_pwd,
 * camera_channel (an int from CamList, the text "0" from NotificationActivity), name
 * (NotificationActivity only) and DeviceInfo, which this screen does not need.
 */
public class New_Playback extends BaseActivity implements View.OnClickListener {

	@InjectView(R.id.btn_title_left)
	Button btn_title_left;
	@InjectView(R.id.tv_title_center)
	TextView tv_title_center;
	@InjectView(R.id.npb_ll_days)
	LinearLayout ll_days;
	@InjectView(R.id.npb_tv_day)
	TextView tv_day;
	@InjectView(R.id.npb_lv_records)
	ListView lv_records;
	@InjectView(R.id.npb_tv_empty)
	TextView tv_empty;

	/** The camera's id on the server; CamList and NotificationActivity pass it as dev_nickname. */
	private String mDid;
	private Camera_Message camera_Message;

	/** One entry per day with recordings, newest first; ll_days holds a button for each. */
	private final List<PlaybackData> mDays = new ArrayList<PlaybackData>();

	private final String[] httpTag = { "getvediolist" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_playback);
		getPlaybackList();
	}

	@Override
	protected void initView() {
		Bundle bundle = getIntent().getExtras();
		mDid = bundle.getString("dev_nickname");
		// camera_channel comes as an int from CamList and as text from NotificationActivity.
		int channel = Integer.parseInt(String.valueOf(bundle.get("camera_channel")));
		LogUtils.e("New_Playback", "dev_uid=" + bundle.getString("dev_uid") + " did=" + mDid + " channel=" + channel);

		// What BackMenuAdapter hands on to NewPlayback_Acty.
		camera_Message = new Camera_Message();
		camera_Message.setmDevUID(bundle.getString("dev_uid"));
		camera_Message.setmDevUUID(bundle.getString("dev_uuid"));
		camera_Message.setmDevNickName(mDid);
		camera_Message.setConn_status(bundle.getString("conn_status"));
		camera_Message.setmViewAcc(bundle.getString("view_acc"));
		camera_Message.setmViewPwd(bundle.getString("view_pwd"));
		camera_Message.setmCameraChannel(channel);
		camera_Message.setFamilyId(mDid);

		// The layout's title stays when there is no name (CamList passes none).
		String name = bundle.getString("name");
		if (Utils.hasContent(name))
			tv_title_center.setText(name);

		btn_title_left.setOnClickListener(this);
		showEmpty(getString(R.string.npb_loading));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		}
	}

	/** Asks the server for this camera's recordings. */
	private void getPlaybackList() {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("uid", BaseApplication.getInstance().getUid());
		data.put("token", BaseApplication.getInstance().getToken());
		data.put("did", mDid);
		httpResquest(httpTag[0], ConstantGloble.URL_USER_PLAYBACK, data);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void getHttpResultForTag(String tag, HashMap<String, Object> result) {
		if (httpTag[0].equals(tag)) {
			HashMap<String, Object> status = result == null ? null
					: (HashMap<String, Object>) result.get("_status");
			if (status != null && "200".equals(String.valueOf(status.get("_code")))) {
				setRecordings((List<HashMap<String, Object>>) result.get("_data"));
			} else {
				if (status != null && status.get("_message") != null)
					GToast.show(this, status.get("_message").toString());
				showEmpty(getString(R.string.npb_load_failed));
			}
		}
		super.getHttpResultForTag(tag, result);
	}

	@Override
	protected void httpError(String tag) {
		if (httpTag[0].equals(tag))
			showEmpty(getString(R.string.npb_load_failed));
		super.httpError(tag);
	}

	/**
	 * _data is a list of {start_time: epoch seconds, event_type: 0 record, 1 alarm}. Each recording
	 * goes to the day it started on in the phone's time zone, the one PlayItem gives its hour in.
	 */
	private void setRecordings(List<HashMap<String, Object>> data) {
		List<PlayItem> items = new ArrayList<PlayItem>();
		for (HashMap<String, Object> row : data) {
			items.add(new PlayItem(((Number) row.get("start_time")).longValue(),
					((Number) row.get("event_type")).intValue()));
		}
		Collections.sort(items, new Comparator<PlayItem>() {
			@Override
			public int compare(PlayItem p1, PlayItem p2) {
				return p1.getStart_time() < p2.getStart_time() ? -1
						: (p1.getStart_time() == p2.getStart_time() ? 0 : 1);
			}
		});

		SimpleDateFormat keyFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		// Newest day first.
		TreeMap<String, PlaybackData> byDay = new TreeMap<String, PlaybackData>(Collections.<String>reverseOrder());
		Calendar cal = Calendar.getInstance();
		for (PlayItem item : items) {
			cal.setTimeInMillis(item.getStart_time() * 1000L);
			String key = keyFormat.format(cal.getTime());
			PlaybackData day = byDay.get(key);
			if (day == null) {
				day = new PlaybackData();
				day.setDate(key);
				day.setYear(cal.get(Calendar.YEAR));
				day.setMonth(cal.get(Calendar.MONTH) + 1);
				day.setDay(cal.get(Calendar.DAY_OF_MONTH));
				day.setPlayItems(new ArrayList<PlayItem>());
				byDay.put(key, day);
			}
			day.getPlayItems().add(item);
		}

		mDays.clear();
		mDays.addAll(byDay.values());
		LogUtils.e("New_Playback", items.size() + " recordings on " + mDays.size() + " days");
		if (items.isEmpty()) {
			showEmpty(getString(R.string.npb_no_recordings));
			return;
		}
		buildDayButtons();
		selectDay(0);
	}

	private Calendar calendarOf(PlaybackData day) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(day.getYear(), day.getMonth() - 1, day.getDay());
		return cal;
	}

	private void buildDayButtons() {
		ll_days.removeAllViews();
		SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.npb_day_button_date),
				Locale.getDefault());
		for (int i = 0; i < mDays.size(); i++) {
			Button button = new Button(this);
			button.setText(dateFormat.format(calendarOf(mDays.get(i)).getTime()));
			final int index = i;
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectDay(index);
				}
			});
			ll_days.addView(button);
		}
	}

	/** Shows the recordings of mDays[index] by hour. */
	private void selectDay(int index) {
		PlaybackData day = mDays.get(index);
		SimpleDateFormat dayFormat = new SimpleDateFormat(getString(R.string.npb_day_format), Locale.getDefault());
		tv_day.setText(dayFormat.format(calendarOf(day).getTime()));
		// BackMenuAdapter sorts the list it is given by hour.
		lv_records.setAdapter(new BackMenuAdapter(this, day.getPlayItems(), camera_Message));
		tv_empty.setVisibility(View.GONE);
		lv_records.setVisibility(View.VISIBLE);
	}

	private void showEmpty(String text) {
		tv_empty.setText(text);
		tv_empty.setVisibility(View.VISIBLE);
		lv_records.setVisibility(View.GONE);
	}
}
