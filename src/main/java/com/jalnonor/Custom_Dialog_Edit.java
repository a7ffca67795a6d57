/*
 * A dialog that shows an optional title, an optional message, an optional text field and two
 * buttons, all filled from text passed to the constructor. The constructor inflates the layout
 * once, and onCreate makes that view the content and shows each optional part only when its text
 * is non-null. Both buttons share one view listener that picks the action by view id and forwards
 * it to the On_button_click_listener set through setOn_button_click_Listener; the right button
 * also passes the trimmed field text. That listener must be set before either button is pressed,
 * and this code never dismisses the dialog itself.
 */
package com.jalnonor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sz.jalnonor.R;

public class Custom_Dialog_Edit extends AlertDialog implements
		DialogInterface.OnClickListener {

	Context mContext;

	public interface On_button_click_listener {
		public void left_click(DialogInterface dialog);

		public void right_click(DialogInterface dialog, String edt_txt);

	}

	On_button_click_listener onButtonClickListener;
	String title_txt;
	String content_txt;
	String hint;
	String left_txt;
	String right_txt;
	boolean isPassword;

	boolean isCancel;
	EditText edit_tv;
	View view;

	public Custom_Dialog_Edit(Context context, String title_txt,
			String content_txt, String hint, String left_button_txt,
			String right_button_txt, boolean isPassword, boolean isCancel) {
		super(context, R.style.ThemeDialogCustom);
		this.mContext = context;
		this.title_txt = title_txt;
		this.content_txt = content_txt;
		this.hint = hint;
		this.left_txt = left_button_txt;
		this.right_txt = right_button_txt;
		this.isPassword = isPassword;
		this.isCancel = isCancel;

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.dlg_edit, null);
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		int w = wm.getDefaultDisplay().getWidth();
		// Integer arithmetic gives a minimum width of one third of the display width, e.g. 1080 px
		// gives 360 px and 1000 px gives 333 px.
		view.setMinimumWidth(w * 1 / 3);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The view inflated in the constructor, with its minimum width, is the content, and every
		// view looked up below comes from it.
		setContentView(view);

		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		// A null title leaves the title view with whatever visibility the layout gives it; the
		// message and the text field follow the same rule below.
		if (this.title_txt != null) {
			title_tv.setVisibility(View.VISIBLE);
			title_tv.setText(this.title_txt);
		}

		final TextView content_tv = (TextView) this
				.findViewById(R.id.content_tv);
		if (this.content_txt != null) {
			content_tv.setVisibility(View.VISIBLE);
			content_tv.setText(this.content_txt);
		}

		edit_tv = (EditText) findViewById(R.id.edit_tv);
		if (this.hint != null) {
			edit_tv.setVisibility(View.VISIBLE);
			edit_tv.setHint(this.hint);
		}
		// Both variants are text input: the password variation masks the characters, and the
		// visible-password variation shows them as typed.
		if (isPassword) {
			edit_tv.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
					| InputType.TYPE_CLASS_TEXT);
		} else
			edit_tv.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
					| InputType.TYPE_CLASS_TEXT);

		final Button left_button = (Button) this
				.findViewById(R.id.left_button);
		left_button.setOnClickListener(button_click_listener);
		left_button.setText(this.left_txt);

		final Button right_button = (Button) this
				.findViewById(R.id.right_button);
		right_button.setOnClickListener(button_click_listener);
		right_button.setText(this.right_txt);

		// isCancel controls only whether touching outside the dialog cancels it.
		setCanceledOnTouchOutside(isCancel);

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

	/**
	 * Created with the dialog, so it is ready by the time onCreate attaches it to both buttons.
	 */
	private View.OnClickListener button_click_listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_button:
				left_button_click(Custom_Dialog_Edit.this);
				break;

			case R.id.right_button:

				// The text is trimmed before it is passed on, so "  abc " arrives as "abc" and
				// blank input arrives as an empty string.
				right_button_click(Custom_Dialog_Edit.this, edit_tv.getText()
						.toString().trim());
				break;
			}
		}
	};

	/**
	 * The listener is called with no null check, so a press before setOn_button_click_Listener has
	 * run throws.
	 */
	public void left_button_click(DialogInterface dialog) {
		onButtonClickListener.left_click(dialog);
	}

	public void right_button_click(DialogInterface dialog,
			String get_edit_string) {
		onButtonClickListener.right_click(dialog, get_edit_string);
	}

	public void setOn_button_click_Listener(On_button_click_listener click_listener) {
		onButtonClickListener = click_listener;

	}


}
