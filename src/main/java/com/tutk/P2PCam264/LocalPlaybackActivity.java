package com.tutk.P2PCam264;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.ralletix.ipcam.BaseActivity;
import com.ralletix.ipcam.bean.FileData;
import com.ralletix.ipcam.globle.LogUtils;
import com.ralletix.ipcam.note.InjectView;
import com.ralletix.ipcam.utils.FileUtils;
import com.sz.jalnonor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays a saved recording from the album (CamFiles). Extras: videos, the files of that day (the
 * FileData list CamFiles passes), position, the one tapped, and size (the list's, not read here).
 * Previous and next move through the videos of that list and stop at its ends; photos in the list
 * are passed over.
 */
public class LocalPlaybackActivity extends BaseActivity implements View.OnClickListener {

	@InjectView(R.id.btn_title_left)
	Button btn_title_left;
	@InjectView(R.id.tv_title_center)
	TextView tv_title_center;
	@InjectView(R.id.lpb_video)
	VideoView videoView;
	@InjectView(R.id.lpb_btn_prev)
	Button btn_prev;
	@InjectView(R.id.lpb_btn_next)
	Button btn_next;

	/** Paths of the list given, in its order. */
	private final List<String> mPaths = new ArrayList<String>();
	private int mPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_playback);
		play();
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void initView() {
		Bundle extras = getIntent().getExtras();
		for (FileData item : (List<FileData>) extras.getSerializable("videos")) {
			mPaths.add(item.getPath());
		}
		mPosition = extras.getInt("position", 0);
		LogUtils.e("LocalPlayback", "position " + mPosition + " of " + mPaths.size());

		btn_title_left.setOnClickListener(this);
		btn_prev.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		videoView.setMediaController(new MediaController(this));
	}

	private boolean isVideo(int index) {
		return FileUtils.isVideo(mPaths.get(index));
	}

	/** The nearest video before (step -1) or after (step 1) the one shown, or -1. */
	private int neighbour(int step) {
		for (int i = mPosition + step; i >= 0 && i < mPaths.size(); i += step) {
			if (isVideo(i)) return i;
		}
		return -1;
	}

	/** Plays mPaths[mPosition] with its file name as the title. */
	private void play() {
		String path = mPaths.get(mPosition);
		tv_title_center.setText(new File(path).getName());
		videoView.stopPlayback();
		LogUtils.e("LocalPlayback", "play " + path);
		videoView.setVideoPath(path);
		videoView.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		case R.id.lpb_btn_prev: {
			int previous = neighbour(-1);
			if (previous >= 0) {
				mPosition = previous;
				play();
			}
			break;
		}
		case R.id.lpb_btn_next: {
			int next = neighbour(1);
			if (next >= 0) {
				mPosition = next;
				play();
			}
			break;
		}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (videoView.isPlaying())
			videoView.pause();
	}

	@Override
	protected void onDestroy() {
		videoView.stopPlayback();
		super.onDestroy();
	}
}
