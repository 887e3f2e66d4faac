/*
 * Stand-in for the xUtils image loader: the app only makes one and keeps it, so it holds nothing.
 */
package com.lidroid.xutils;

import android.content.Context;

public class BitmapUtils {
	public BitmapUtils(Context context) {
	}
}
