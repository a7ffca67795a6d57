/*
 * Base for full-screen dialogs that animate one view, supplied by subclasses through
 * getAnimationView, when shown and optionally when closed. The constructor sets a transparent
 * window background and, through init, the default Fall and FallOut effects plus a show listener
 * that starts the entry animation. dismiss either closes at once or, when enableOutAnimation is
 * set, plays the exit effect and closes only from that animation's end callback through
 * dismissSelf. The back key goes through dismiss, so it makes the same choice. The text setters do
 * nothing here and are hooks for subclasses.
 */
package com.sz.qw.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.nineoldandroids.animation.Animator;
import com.sz.jalnonor.R;

public abstract class AnimationDialog extends Dialog implements DialogInterface.OnKeyListener {
	protected AnimationDialogClickListener leftListener, middleListener, rightListener;
	private Effectstype mStartEffectType;
	private Effectstype mOutEffectType;
	/**
	 * Starts false, so dismiss closes immediately unless a caller opts in.
	 */
	protected boolean enableOutAnimation = false;

	public AnimationDialog(Context context, int theme) {
		super(context, theme);
		Window dialogWindow = getWindow();
		// The color's alpha byte is zero, so the window background is fully transparent and only
		// the inflated layout is visible.
		dialogWindow.setBackgroundDrawable(new ColorDrawable(0x0000ff00));
		init();
	}

	public AnimationDialog(Context context) {
		this(context, R.style.dialog_tran);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Both dimensions are set after super.onCreate so the window fills the screen and the
		// animated view can move and scale within it.
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);
		this.setOnKeyListener(this);
	}

	@Override
	public void dismiss() {
		if (enableOutAnimation) {
			startOutAnimation();
		} else {
			super.dismiss();
		}

	}

	/**
	 * Calls Dialog.dismiss directly; calling the overridden dismiss from the animation end would
	 * start the exit animation again when it is enabled.
	 */
	private void dismissSelf() {
		super.dismiss();
	}

	@Override
	public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && this.isShowing()) {
			// Only the first event of a held key counts; auto-repeats are not consumed and fall
			// through to return false.
			if (event.getRepeatCount() == 0) {
				dismiss();
				return true;
			}

		}
		return false;
	}

	protected void startInAnimation() {
		BaseEffects effect = mStartEffectType.getAnimator();
		// Each effect is forced to 350 before starting, whatever was set earlier.
		effect.setDuration(350);
		effect.start(getAnimationView());
	}

	protected void startOutAnimation() {
		BaseEffects effect = mOutEffectType.getAnimator();
		effect.setDuration(350);
		// Only onAnimationEnd closes the dialog; the start, repeat and cancel callbacks are empty.
		effect.getAnimatorSet().addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				dismissSelf();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		effect.start(getAnimationView());
	}

	public void setTitleIcon(int resid) {
	}

	public void setContentText(String string) {
	}

	public void setStartEffecttype(Effectstype type) {
		// Null or the current type is ignored, so the previous effect stays in place.
		if (type != null && type != mStartEffectType) {
			this.mStartEffectType = type;
		}
	}

	public void setOutEffecttype(Effectstype type) {
		if (type != null && type != mOutEffectType) {
			this.mOutEffectType = type;
		}
	}

	public void setLeftListener(AnimationDialogClickListener leftListener) {
		this.leftListener = leftListener;
	}

	public void setMiddleListener(AnimationDialogClickListener middleListener) {
		this.middleListener = middleListener;
	}

	public void setRightListener(AnimationDialogClickListener rightListener) {
		this.rightListener = rightListener;
	}

	public void setLeftBtnText(String textStr) {
	}

	public void setMidBtnText(String textStr) {
	}

	public void setRightBtnText(String textStr) {
	}

	public void setEnableOutAnimation(boolean enableOutAnimation) {
		this.enableOutAnimation = enableOutAnimation;
	}

	/**
	 * Runs from the constructor, so both effects have defaults before any setter and the show
	 * listener is in place before the first show.
	 */
	private void init() {
		mStartEffectType = Effectstype.Fall;
		mOutEffectType = Effectstype.FallOut;
		setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				startInAnimation();

			}

		});
	}

	/**
	 * Must return the view to animate before the dialog is shown, since the show listener passes
	 * it to the effect.
	 */
	protected abstract View getAnimationView();
}
