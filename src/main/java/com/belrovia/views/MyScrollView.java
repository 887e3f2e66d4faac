/*
 * ScrollView subclass built from layout attributes; it holds a canScroll flag and gesture fields
 * but adds no behaviour of its own.
 */
package com.belrovia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

	private boolean canScroll = true; // 是否可以滑动
	private GestureDetector mGestureDetector;
	View.OnTouchListener mGestureListener;
	
	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
