/*
 * Stand-in for the Baidu splash ad: it puts nothing into the container, shows nothing and earns
 * nothing.
 */
package com.baidu.mobads;

import android.app.Activity;
import android.view.ViewGroup;

public class SplashAd {
	/**
	 * Ignores every argument and never calls back, unlike the SDK's splash ad.
	 */
	public SplashAd(Activity activity, ViewGroup container, SplashAdListener listener, String adPlaceId,
			boolean canClick) {
	}
}
