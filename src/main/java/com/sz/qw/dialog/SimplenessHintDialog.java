/*
 * Single-button hint AlertDialog from dialog_simpleness_hint whose text view is filled with a
 * string resource in onCreate and can then be replaced through setText. OK dismisses and then
 * notifies the middle listener with the button. All views are looked up only when the dialog is
 * first shown.
 */
package com.sz.qw.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sz.jalnonor.R;

public class SimplenessHintDialog extends AlertDialog {

	protected AnimationDialogClickListener middleListener;

	Button mOkBtn;
	Context context;
	TextView text_content;

	public SimplenessHintDialog(Context context) {
		super(context);
		this.context = context;
	}

	protected SimplenessHintDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public SimplenessHintDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 设置显示文字
	 * 
	 * @param str
	 */
	public void setText(String str) {
		// text_content is assigned only in onCreate, so this must be called after show; earlier
		// calls hit a null field.
		text_content.setText(str);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_simpleness_hint);

		mOkBtn = (Button) findViewById(R.id.btn_dialog_ok);
		text_content = (TextView) findViewById(R.id.text_content);
		// The default text is written during creation, so text set with setText after show
		// replaces it.
		text_content.setText(getContext().getString(R.string.ipdata_error2_min));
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
		// Dismiss runs before the optional listener, which receives the OK button.
		dismiss();
		if (middleListener != null) {
			middleListener.onAnimationDialogClick(mOkBtn);
		}
	}
}
