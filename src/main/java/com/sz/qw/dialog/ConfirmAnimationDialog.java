/*
 * Two-button confirm dialog with a title and content text, built in the constructor from
 * dialog_twobtn_confirm so its views exist before it is shown and setters work right after
 * construction. The whole inflated layout is the view the base class animates. Cancel notifies the
 * left listener and OK the middle listener, each after dismiss, passing the clicked button.
 */
package com.sz.qw.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sz.jalnonor.R;

public class ConfirmAnimationDialog extends AnimationDialog {

	Button mCancelBtn;
	Button mOkBtn;
	TextView mTitleText;
	TextView mContentText;
	View animationView;

	public ConfirmAnimationDialog(Context context) {
		super(context);
		LayoutInflater in = getLayoutInflater();
		// Inflated with no parent and kept as the animation view, so the entry and exit effects
		// move the whole layout.
		View group = in.inflate(R.layout.dialog_twobtn_confirm, null);
		setContentView(group);
		animationView = group;
		mCancelBtn = (Button) findViewById(R.id.btn_dialog_cancel);
		mOkBtn = (Button) findViewById(R.id.btn_dialog_ok);
		mTitleText = (TextView) findViewById(R.id.tv_dialog_title);
		mContentText = (TextView) findViewById(R.id.tv_dialog_content);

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

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// The text view is made visible whenever a title is set, alongside the window title passed
		// to super.
		if (mTitleText != null) {
			mTitleText.setVisibility(View.VISIBLE);
			mTitleText.setText(title);
		}

	}

	@Override
	public void setContentText(String str) {
		super.setContentText(str);
		if (mContentText != null) {
			mContentText.setVisibility(View.VISIBLE);
			mContentText.setText(str);
		}

	}

	@Override
	protected View getAnimationView() {
		return animationView;
	}

	@Override
	public void setLeftBtnText(String textStr) {
		if (mCancelBtn != null) {
			mCancelBtn.setText(textStr);
		}
	}

	/**
	 * The "middle" text goes to the OK button; this dialog has no third button and does not
	 * override setRightBtnText.
	 */
	@Override
	public void setMidBtnText(String textStr) {
		if (mOkBtn != null) {
			mOkBtn.setText(textStr);
		}
	}

	public void setMidBtn_Gone() {
		if (mOkBtn != null) {
			mOkBtn.setVisibility(View.GONE);
		}
	}

	public void onClickCancel() {
		// dismiss runs first, so with the exit animation enabled the listener is called while the
		// dialog is still animating out.
		dismiss();
		if (leftListener != null) {
			leftListener.onAnimationDialogClick(mCancelBtn);
		}
	}

	public void onClickOk() {
		dismiss();
		if (middleListener != null) {
			middleListener.onAnimationDialogClick(mOkBtn);
		}
	}
}
