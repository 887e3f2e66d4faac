/*
 * Stand-in for the xUtils database helper: the app only makes one and keeps it, so it holds nothing.
 */
package com.lidroid.xutils;

import android.content.Context;

public class DbUtils {
	private DbUtils() {
	}

	public static DbUtils create(Context context) {
		// Opens no database, unlike xUtils, whose create opens or creates its default SQLite
		// database here.
		return new DbUtils();
	}
}
