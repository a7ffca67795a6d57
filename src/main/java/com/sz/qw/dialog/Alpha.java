/*
 * Fades the given view in from fully transparent through half opacity to opaque, as one alpha
 * animator of the effect's duration.
 */
package com.sz.qw.dialog;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class Alpha extends BaseEffects {

	@Override
	protected void setupAnimation(View view) {
		getAnimatorSet().playTogether(ObjectAnimator.ofFloat(view, "alpha", 0, .5f, 1).setDuration(mDuration));
	}

}
