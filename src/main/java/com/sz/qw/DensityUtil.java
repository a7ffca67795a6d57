package com.sz.qw;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Converts pixel sizes with the display metrics of the context it was made with.
 */
public class DensityUtil {

	private final float scaledDensity;

	public DensityUtil(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		scaledDensity = dm.scaledDensity > 0 ? dm.scaledDensity : 1f;
	}

	/**
	 * Pixels to scaled pixels (sp), rounded: 48 px at a scaled density of 3 gives 16.
	 */
	public int px2sp(float pxValue) {
		return (int) (pxValue / scaledDensity + 0.5f);
	}
}
