/*
 * Demo screen that takes a ScaleWheelView from its layout, logs each reported time as a date
 * string and shows it in a toast, and two seconds later gives it two sample events built from the
 * current time.
 */
package com.ralletix.ipcam.weight;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.ralletix.ipcam.activity.Playback;
import com.sz.jalnonor.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TestActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
		final ScaleWheelView wheelView = (ScaleWheelView) findViewById(R.id.wheel);
		// The listener is set before the data, so the report made inside setScaleList already
		// shows a toast.
		wheelView.setValueChangeListener(new ScaleWheelView.OnValueChangeListener() {
			@Override
			public void onValueChange(long value) {
				String time = formatDate(value);
				Log.d("wheel", "onValueChagend: " + time);
				Toast.makeText(getApplicationContext(), "" + time,
						Toast.LENGTH_SHORT).show();
			}
		});

		final List<Playback.EventInfo> eventInfos = new ArrayList<>();

		Playback.EventInfo tmpData1 = new Playback.EventInfo();
		tmpData1.startTime = System.currentTimeMillis();
		tmpData1.endTime = System.currentTimeMillis() + 1 * 60 * 60 * 1000 * 2L;
		eventInfos.add(tmpData1);

		Playback.EventInfo tmpData2 = new Playback.EventInfo();
		// This event starts six hours four minutes in, at step 36; releasing in the gap after step
		// 12 snaps to step 36, and the 4-minute offset maps it back to this start time.
		tmpData2.startTime = System.currentTimeMillis() + 1 * 60 * 60 * 1000 * 6L + 4 * 60 * 1000L;
		tmpData2.endTime = System.currentTimeMillis() + 1 * 60 * 60 * 1000 * 10L;
		eventInfos.add(tmpData2);

		// The list is handed over two seconds after creation, through a Handler on the creating
		// thread's looper.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				wheelView.setScaleList(eventInfos);
			}
		}, 2 * 1000);
	}

	private static String formatDate(long time) {
		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return formater.format(new Date(time));
	}
}
