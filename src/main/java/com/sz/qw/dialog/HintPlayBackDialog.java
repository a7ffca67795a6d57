/*
 * Single-button AlertDialog built from dialog_playback_confirm in onCreate; pressing OK dismisses
 * it and then notifies the middle listener with the button. The button exists only after the
 * dialog has first been shown.
 */
package com.sz.qw.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sz.jalnonor.R;

public class HintPlayBackDialog extends AlertDialog {

	protected AnimationDialogClickListener middleListener;

	Button mOkBtn;
	Context context;

	public HintPlayBackDialog(Context context) {
		super(context);
		// Only this constructor keeps the context; the other two leave it null.
		this.context = context;
	}

	protected HintPlayBackDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public HintPlayBackDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_playback_confirm);

		mOkBtn = (Button) findViewById(R.id.btn_dialog_ok);

		mOkBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickOk();
			}
		});
	}

	public void setMiddleListener(AnimationDialogClickListener middleListener) {
		this.middleListener = middleListener;
	}

	public void onClickOk() {
		// Closing comes first; with no listener set, OK just dismisses.
		dismiss();
		if (middleListener != null) {
			middleListener.onAnimationDialogClick(mOkBtn);
		}
	}
}
