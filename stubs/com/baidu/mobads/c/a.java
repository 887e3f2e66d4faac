/*
 * Stand-in for the Baidu ad SDK's crash reporter: a report is only logged, nothing is sent.
 */
package com.baidu.mobads.c;

import android.util.Log;

public class a {
	private static final a instance = new a();

	public static a a() {
		return instance;
	}

	public void a(String source, String trace) {
		Log.w("mobads", source + ": " + trace);
	}
}
