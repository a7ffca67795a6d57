/*
 * Callback for dialog button clicks; the dialogs here pass the clicked Button as the argument.
 */
package com.sz.qw.dialog;

public interface AnimationDialogClickListener {
	void onAnimationDialogClick(Object obj);
}
