/*
 * Builds a new ConfirmAnimationDialog for the given context on each call.
 */
package com.sz.qw.dialog;

import android.content.Context;

public class DialogFactory {
	public static ConfirmAnimationDialog createConfirmDialog(Context mContext) {
		return new ConfirmAnimationDialog(mContext);
	}
}
