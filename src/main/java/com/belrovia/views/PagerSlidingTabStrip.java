/*
 * Lays the tab views into a horizontal LinearLayout inside the scroll view and keeps them in step
 * with the ViewPager through PageListener. onPageScrolled stores the current position and offset,
 * scrolls the strip so the tab being left sits scrollOffset from the left edge, and redraws.
 * onDraw uses those same two values to place the indicator. onPageSelected moves the selected text
 * colour, and once scrolling settles the strip snaps to the current item. setViewPager needs a
 * pager whose adapter is already set and implements ViewTabProvider; notifyDataSetChanged must be
 * called again whenever the page count changes.
 */
package com.belrovia.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tab strip for a ViewPager: one tab per page, from the adapter's ViewTabProvider. A tap on a
 * tab selects its page; the selected tab's text takes the select colour; an indicator line
 * under the selected tab follows the scroll, and an underline runs along the bottom. Sizes are
 * given in dp.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/**
	 * The pager's adapter must implement this; each returned view becomes the tab for that page.
	 */
	public interface ViewTabProvider {
		public View getPageView(int position);
	}

	private LinearLayout tabsContainer;
	private ViewPager pager;
	private final PageListener pageListener = new PageListener();
	private Paint rectPaint;
	/**
	 * Each TextView tab's own colours, kept so that a tab losing the selection gets them back;
	 * slots of tabs that are not TextViews stay null.
	 */
	private ColorStateList[] normalColors = new ColorStateList[0];

	private int tabCount;
	/**
	 * currentPosition and currentPositionOffset follow the scroll as it happens, while
	 * selectedPosition changes only when a page is selected, so they can differ during a drag.
	 */
	private int currentPosition = 0;
	private float currentPositionOffset = 0f;
	private int selectedPosition = 0;

	private int indicatorColor = 0xFF666666;
	private int underlineColor = 0x1A000000;
	private int selectTextColor = 0xFF666666;
	private boolean shouldExpand = false;
	private int indicatorHeight;
	private int underlineHeight;
	private int tabPadding;
	private int scrollOffset;
	private int tabTextSize;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill viewport lets weighted tabs stretch across the strip when shouldExpand is set;
		// setWillNotDraw(false) is needed for onDraw to run, because a ViewGroup skips its own
		// drawing by default.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		indicatorHeight = dp(8);
		underlineHeight = dp(2);
		tabPadding = dp(24);
		scrollOffset = dp(52);
		tabTextSize = dp(12);

		rectPaint = new Paint();
		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Paint.Style.FILL);
	}

	private int dp(int value) {
		// Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus 0.5 gives 5.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// Added beside the pager's other listeners, never in place of them.
		pager.addOnPageChangeListener(pageListener);
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		tabCount = pager.getAdapter().getCount();
		// Rebuilt at the new count so that every tab index has a slot.
		normalColors = new ColorStateList[tabCount];
		ViewTabProvider provider = (ViewTabProvider) pager.getAdapter();
		for (int i = 0; i < tabCount; i++) {
			addTab(i, provider.getPageView(i));
		}
		// Both positions reset to the pager's current item with no offset, so the indicator starts
		// under that tab.
		currentPosition = selectedPosition = pager.getCurrentItem();
		currentPositionOffset = 0f;
		updateTabStyles();
	}

	private void addTab(final int position, View tab) {
		if (tab instanceof TextView) {
			normalColors[position] = ((TextView) tab).getTextColors();
		}
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(position);
			}
		});
		// tabPadding and shouldExpand are read only here, so their setters take effect at the next
		// notifyDataSetChanged.
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		tabsContainer.addView(tab, position, shouldExpand
				? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
				: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabCount; i++) {
			View v = tabsContainer.getChildAt(i);
			if (v instanceof TextView) {
				TextView tab = (TextView) v;
				tab.setGravity(Gravity.CENTER);
				// tabTextSize already holds pixels from dp(), hence the pixel unit.
				tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
				if (i == selectedPosition) {
					tab.setTextColor(selectTextColor);
				} else {
					// Views that are not TextViews are skipped, so normalColors is read only at
					// indices that a TextView filled.
					tab.setTextColor(normalColors[i]);
				}
			}
		}
	}

	private void scrollToChild(int position, int offset) {
		if (tabCount == 0) {
			return;
		}
		// Example: second tab's left edge at 300 px and an offset of 40 px, with scrollOffset 52
		// dp being 104 px at density 2, scrolls to 236. The first tab at rest is not shifted, so
		// the strip can sit at 0.
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		if (position > 0 || offset > 0) {
			newScrollX -= scrollOffset;
		}
		scrollTo(newScrollX, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (tabCount == 0) {
			return;
		}
		final int height = getHeight();

		rectPaint.setColor(underlineColor);
		// The underline spans the container's whole width, which can be wider than this view when
		// the tabs scroll.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

		// Between two pages the line lies between the two tabs, by the page offset.
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			// Linear blend between the tabs: current tab from 0 to 100, next from 100 to 250 and
			// offset 0.4 give a left edge of 40 and a right edge of 160.
			lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
			lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
		}
		rectPaint.setColor(indicatorColor);
		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			// The offset is that fraction of the current tab's width, so the strip moves one tab
			// width for each page.
			scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
			invalidate();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// When the pager settles, the strip comes to rest on the current tab.
				scrollToChild(pager.getCurrentItem(), 0);
			}
		}

		@Override
		public void onPageSelected(int position) {
			selectedPosition = position;
			// Only the text colours change here; the indicator follows through onPageScrolled.
			updateTabStyles();
		}
	}

	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		invalidate();
	}

	/**
	 * Heights, padding and text size are passed in dp and stored as pixels.
	 */
	public void setIndicatorHeight(int indicatorHeightDp) {
		this.indicatorHeight = dp(indicatorHeightDp);
		invalidate();
	}

	public void setUnderlineColorResource(int resId) {
		this.underlineColor = getResources().getColor(resId);
		invalidate();
	}

	public void setUnderlineHeight(int underlineHeightDp) {
		this.underlineHeight = dp(underlineHeightDp);
		invalidate();
	}

	public void setTabPaddingLeftRight(int paddingDp) {
		this.tabPadding = dp(paddingDp);
	}

	public void setTextSize(int textSizeDp) {
		this.tabTextSize = dp(textSizeDp);
		updateTabStyles();
	}

	public void setSelectTextColor(int textColor) {
		this.selectTextColor = textColor;
		updateTabStyles();
	}

	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
	}
}
