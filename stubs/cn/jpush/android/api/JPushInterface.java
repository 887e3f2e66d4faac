/*
 * Stand-in for the JPush push SDK: no pushes arrive; isPushStopped reports what stopPush/resumePush set.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	private static boolean stopped = false;

	public static void setDebugMode(boolean debug) {
	}

	/**
	 * Empty here, unlike the SDK's init, which registers for pushes.
	 */
	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}
}
