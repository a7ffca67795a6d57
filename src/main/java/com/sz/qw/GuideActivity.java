package com.sz.qw;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.ralletix.ipcam.BaseActivity;
import com.ralletix.ipcam.globle.LogUtils;
import com.ralletix.ipcam.note.InjectView;
import com.ralletix.ipcam.utils.IntentUtils;
import com.ralletix.ipcam.utils.SharedPreUtils;
import com.sz.jalnonor.R;

/**
 * First-run screen, opened by SplashActivity while "guide_activity" in "kidswatcher_pref" is not
 * "false". Its button marks the guide as seen and opens the login screen.
 */
public class GuideActivity extends BaseActivity {

	/** The key SplashActivity.isFirstEnter reads; "false" means the guide has been seen. */
	public static final String KEY_GUIDE = "guide_activity";

	@InjectView(R.id.guide_btn_start)
	Button btn_start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.screen_guide);
	}

	@Override
	protected void initView() {
		btn_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// SharedPreUtils writes to ConstantGloble.SHARED_PREF_FILE_NAME, the file Splash reads.
				SharedPreUtils.getInstance(GuideActivity.this).addOrModify(KEY_GUIDE, "false");
				LogUtils.e("guide seen, open login");
				IntentUtils.startActivity(GuideActivity.this, UserLoginActivity.class);
				finish();
			}
		});
	}
}
