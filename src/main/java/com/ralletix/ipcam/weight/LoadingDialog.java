package com.ralletix.ipcam.weight;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * A modal spinner shown while a request runs. Back closes it; a touch outside does not.
 */
public class LoadingDialog extends ProgressDialog {
	private final Context mContext;

	public LoadingDialog(Context context) {
		super(context);
		mContext = context;
		setIndeterminate(true);
		setMessage("Loading...");
		setCanceledOnTouchOutside(false);
	}

	/** Not shown over a screen that is closing. */
	@Override
	public void show() {
		if (mContext instanceof Activity && ((Activity) mContext).isFinishing())
			return;
		super.show();
	}
}
