package com.sz.qw;

import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.regex.Pattern;

/**
 * Small text helpers shared by the account and binding screens.
 */
public class ToolBox {

	/**
	 * A local part of letters, digits and . _ % + -, an "@", and a domain of dot-separated labels
	 * ending in a top-level part of at least two letters.
	 */
	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	private ToolBox() {
	}

	/**
	 * Underlines the whole text of the view, keeping the paint's other flags.
	 */
	public static void addTextUnderLine(TextView textView) {
		if (textView == null) {
			return;
		}
		Paint paint = textView.getPaint();
		paint.setFlags(paint.getFlags() | Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		textView.invalidate();
	}

	/**
	 * True when the trimmed text looks like an e-mail address; false for null or "".
	 */
	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	/**
	 * Colours characters start (inclusive) to end (exclusive) of the view's current text. The range
	 * is clipped to the text, so a short text is coloured only as far as it goes.
	 */
	public static void setSpanColor(TextView textView, int color, int start, int end) {
		if (textView == null) {
			return;
		}
		CharSequence text = textView.getText();
		if (text == null) {
			return;
		}
		int len = text.length();
		int from = Math.max(0, Math.min(start, len));
		int to = Math.max(from, Math.min(end, len));
		if (from == to) {
			return;
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		builder.setSpan(new ForegroundColorSpan(color), from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(builder);
	}
}
