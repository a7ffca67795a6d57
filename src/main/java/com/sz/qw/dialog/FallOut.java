/*
 * Exit effect: shrinks the view to half size on both axes while fading out over 1.5 times the
 * duration, so the fade outlasts the shrink and the set ends only when the fade finishes.
 */
package com.sz.qw.dialog;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class FallOut extends BaseEffects {

	@Override
	protected void setupAnimation(View view) {
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(view, "scaleX", 1f, .5f).setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "scaleY", 1f, .5f).setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "alpha", 1, 0).setDuration(mDuration * 3 / 2));
	}

}
