/*
 * Stand-in for the Flurry analytics SDK: sessions and crash capture are accepted, nothing is recorded
 * or sent.
 */
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {
	public static void init(Context context, String apiKey) {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	/**
	 * Installs no uncaught-exception handler, unlike Flurry, which installs one to report crashes.
	 */
	public static void setCaptureUncaughtExceptions(boolean capture) {
	}
}
