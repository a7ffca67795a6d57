// Stand-in for the LoadingDialog of the unpublished com.zzh.custom.library widget jar, written from the app's calls.
package com.zzh.custom.library.weight;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A modal progress dialog: a spinner and "Loading..." on a dark rounded panel. It cannot be
 * cancelled by the back key or an outside tap; the caller dismisses it when its work is done.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Context context = getContext();
		int pad = dp(20);

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setGravity(Gravity.CENTER);
		panel.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xcc000000);
		bg.setCornerRadius(dp(8));
		panel.setBackgroundDrawable(bg);

		ProgressBar progress = new ProgressBar(context);
		progress.setIndeterminate(true);
		panel.addView(progress);

		TextView text = new TextView(context);
		text.setText("Loading...");
		text.setTextColor(0xffffffff);
		text.setPadding(0, pad / 2, 0, 0);
		panel.addView(text);

		setContentView(panel);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getContext().getResources().getDisplayMetrics());
	}
}
