/*
 * Entry effect: scales the view from 0.8 up to 1.6 and back to 1 on both axes while fading in over
 * 1.5 times the duration, so a duration of 350 gives a 525 fade.
 */
package com.sz.qw.dialog;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class Fall extends BaseEffects {

	@Override
	protected void setupAnimation(View view) {
		getAnimatorSet().playTogether(ObjectAnimator.ofFloat(view, "scaleX", .8f, 1.6f, 1f).setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "scaleY", .8f, 1.6f, 1f).setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(mDuration * 3 / 2));
	}

}
