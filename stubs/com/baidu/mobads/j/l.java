/*
 * Stand-in for the Baidu ad SDK's utilities: a().f() is its logger, e(Exception) logs the exception.
 */
package com.baidu.mobads.j;

import android.util.Log;

public class l {
	private static final l instance = new l();

	public static l a() {
		return instance;
	}

	public l f() {
		return this;
	}

	public void e(Exception e) {
		Log.e("mobads", "", e);
	}
}
