package com.sz.qw;

import android.content.Context;

/**
 * Converts pixel sizes with the display metrics of the context it was made with.
 */
public class DensityUtil {

	private final float scaledDensity;

	public DensityUtil(Context context) {
		scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
	}

	/**
	 * Pixels to scaled pixels (sp), rounded: 48 px at a scaled density of 3 gives 16.
	 */
	public int px2sp(float pxValue) {
		return (int) (pxValue / scaledDensity + 0.5f);
	}
}
