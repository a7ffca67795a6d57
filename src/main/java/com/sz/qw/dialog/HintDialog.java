/*
 * AlertDialog with cancel and OK buttons from dialog_one_confirm, whose views are looked up in
 * onCreate, so the buttons exist only once the dialog has been shown. Cancel and OK each dismiss
 * first and then notify the left or middle listener with the clicked button. Listeners are read at
 * click time, so they may be set before or after show.
 */
package com.sz.qw.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sz.jalnonor.R;

public class HintDialog extends AlertDialog {

	protected AnimationDialogClickListener leftListener, middleListener,
			leftleListener;
	Button mCancelBtn;
	Button mOkBtn;
	Context context;

	public HintDialog(Context context) {
		super(context);
		// Only this constructor keeps the context; the other two leave the field null.
		this.context = context;
	}

	protected HintDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public HintDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the AlertDialog's own content with the custom layout, which must contain both
		// button ids or the casts below return null.
		setContentView(R.layout.dialog_one_confirm);

		mCancelBtn = (Button) findViewById(R.id.btn_dialog_cancel);
		mOkBtn = (Button) findViewById(R.id.btn_dialog_ok);

		mCancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickCancel();
			}
		});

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

	/**
	 * The leftleListener field is never written here.
	 */
	public void setLeftListener(AnimationDialogClickListener leftListener) {
		this.leftListener = leftListener;
	}

	public void onClickOk() {
		// The dialog is dismissed before the listener runs, so a listener that shows another
		// dialog does not stack on this one.
		dismiss();
		if (middleListener != null) {
			middleListener.onAnimationDialogClick(mOkBtn);
		}
	}

	public void onClickCancel() {
		dismiss();

		if (leftListener != null) {
			leftListener.onAnimationDialogClick(mCancelBtn);
		}

	}

}
