package com.sz.qw.dialog;

/**
 * The effects an AnimationDialog can play on its view.
 */
public enum Effectstype {

	Fall, FallOut, Alpha;

	/**
	 * A new effect object on every call, so an animator set is never shared between two runs.
	 */
	public BaseEffects getAnimator() {
		switch (this) {
		case FallOut:
			return new com.sz.qw.dialog.FallOut();
		case Alpha:
			return new com.sz.qw.dialog.Alpha();
		case Fall:
		default:
			return new com.sz.qw.dialog.Fall();
		}
	}
}
