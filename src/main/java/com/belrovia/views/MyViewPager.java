/*
 * Three settings meet in applyLimit: the limit asked for through setOffscreenPageLimit, an
 * optional prepare number, and whether a page has been selected yet. Until the first
 * onPageSelected the smaller of the limit and the prepare number goes to ViewPager; from then on
 * the plain limit does. Swipes are switched off by reporting touch events as not handled while
 * canScroll is false.
 */
package com.belrovia.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swipes can be switched off, and which can build fewer neighbouring pages
 * until the first page change.
 */
public class MyViewPager extends ViewPager {

	private boolean canScroll = true;
	/**
	 * The limit given to setOffscreenPageLimit; ViewPager's default is 1.
	 */
	private int offscreenLimit = 1;
	/**
	 * Neighbouring pages built before the first page change; -1 when not set.
	 */
	private int prepareNumber = -1;
	private boolean pageChanged = false;

	public MyViewPager(Context context) {
		super(context);
		init();
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (!pageChanged) {
					pageChanged = true;
					// Runs once only; later page selections change nothing here.
					applyLimit();
				}
			}
		});
	}

	/**
	 * false: touch swipes do nothing, pages change only through setCurrentItem.
	 */
	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	public void setPrepareNumber(int number) {
		prepareNumber = number;
		applyLimit();
	}

	@Override
	public void setOffscreenPageLimit(int limit) {
		offscreenLimit = limit;
		applyLimit();
	}

	private void applyLimit() {
		// Example: limit 3 and prepare number 1 give 1 before the first page change and 3 after
		// it; with prepare number -1 the limit is 3 from the start.
		if (prepareNumber >= 0 && !pageChanged) {
			// ViewPager raises a limit below 1 to 1.
			super.setOffscreenPageLimit(Math.min(prepareNumber, offscreenLimit));
		} else {
			super.setOffscreenPageLimit(offscreenLimit);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return canScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return canScroll && super.onTouchEvent(ev);
	}
}
