/*
 * A TextView subclass with the three standard view constructors and no behaviour of its own, so it
 * can be inflated from XML like any TextView.
 */
package com.belrovia.views.matchview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MatchTextView extends TextView {

	public MatchTextView(Context context) {
		super(context);
	}

	public MatchTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MatchTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

}
