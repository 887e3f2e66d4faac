/*
 * Stand-in for the Baidu banner ad: a plain view that shows nothing and earns nothing.
 */
package com.baidu.mobads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	/**
	 * Requests no ad, unlike the SDK's banner view.
	 */
	public AdView(Context context, String adPlaceId) {
		super(context);
	}
}
