/*
 * Passes the vertical scroll position, and the start and end of each touch, to one ScrollCallbacks
 * listener, while ScrollView keeps its usual scrolling. With no listener set it acts as a plain
 * ScrollView.
 */
package com.belrovia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that reports every scroll change and the touch going down and up.
 */
public class StickyScroll extends ScrollView {

	public interface ScrollCallbacks {
		public void onScrollchanged(int t);

		public void onTouchDown();

		public void onTouchUp();
	}

	private ScrollCallbacks mCallbacks;

	public StickyScroll(Context context) {
		super(context);
	}

	public StickyScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollCallbacks(ScrollCallbacks listener) {
		mCallbacks = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mCallbacks != null) {
			// Only the new vertical position t is passed; the horizontal and old values are
			// dropped.
			mCallbacks.onScrollchanged(t);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mCallbacks != null) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mCallbacks.onTouchDown();
				break;
			case MotionEvent.ACTION_UP:
			// A cancelled gesture is reported as a touch up as well, so the listener is not left
			// waiting after an interruption.
			case MotionEvent.ACTION_CANCEL:
				mCallbacks.onTouchUp();
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
