package com.sz.qw.dialog;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.view.ViewHelper;

/**
 * One run of a dialog effect: subclasses put their animators into the set in setupAnimation, and
 * start plays them on the view.
 */
public abstract class BaseEffects {

	/** Length of the main animators in milliseconds; AnimationDialog sets 350. */
	protected long mDuration = 350;

	private final AnimatorSet mAnimatorSet = new AnimatorSet();

	/**
	 * Adds this effect's animators for the view to getAnimatorSet().
	 */
	protected abstract void setupAnimation(View view);

	/**
	 * Puts the view back to full size and opacity, builds the animators and starts them. Scaling
	 * uses the view's default pivot, its centre.
	 */
	public void start(View view) {
		ViewHelper.setAlpha(view, 1f);
		ViewHelper.setScaleX(view, 1f);
		ViewHelper.setScaleY(view, 1f);
		setupAnimation(view);
		mAnimatorSet.start();
	}

	public AnimatorSet getAnimatorSet() {
		return mAnimatorSet;
	}

	public void setDuration(long duration) {
		this.mDuration = duration;
	}
}
