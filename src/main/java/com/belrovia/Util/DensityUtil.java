/*
 * Reads the display metrics of a context's resources to give the screen size in pixels and to
 * convert dp to pixels.
 */
package com.belrovia.Util;

import android.content.Context;

public class DensityUtil {

	/**
	 * Screen width in pixels.
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Screen height in pixels.
	 */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * dp to pixels, rounded: 10 dp at density 3.0 gives 30 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive values to the nearest pixel: 2.5 dp at
		// density 1.5 gives 3.75, plus 0.5 is 4.25, cast to 4.
		return (int) (dpValue * scale + 0.5f);
	}
}
