/*
 * onInterceptTouchEvent records each gesture's down point and takes over once a drag from the left
 * edge strip turns clearly rightward. onTouchEvent then waits for the finger to lift and finishes
 * the hosting activity if it travelled far enough. The fields downX, downY and fromEdge carry the
 * gesture from one method to the other.
 */
package com.belrovia.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds a screen's content. While sliding is true, a touch that starts at the left edge and
 * moves right by more than a third of the width closes the activity.
 */
public class SwipeBackLayout extends FrameLayout {

	public boolean sliding = true;

	private int edgeSize;
	private int touchSlop;
	private float downX, downY;
	private boolean fromEdge = false;

	public SwipeBackLayout(Context context) {
		this(context, null);
	}

	public SwipeBackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The edge strip is 20 dp wide, for example 60 px at density 3.
		edgeSize = (int) (20 * context.getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!sliding) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			fromEdge = downX < edgeSize;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			// A drag to the right, more across than down, that began at the edge.
			if (fromEdge && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!sliding || !fromEdge) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_UP:
			fromEdge = false;
			// Example: with a width of 1080 the threshold is 360 px, so a lift at 400 after a down
			// at 10 travels 390 and closes the screen. The context must be the Activity itself for
			// the cast.
			if (ev.getX() - downX > getWidth() / 3) {
				((Activity) getContext()).finish();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			fromEdge = false;
			break;
		}
		// Keeps receiving the gesture, also when no child took the touch down.
		return true;
	}
}
