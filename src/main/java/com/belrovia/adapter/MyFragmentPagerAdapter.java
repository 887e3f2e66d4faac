/*
 * An abstract FragmentPagerAdapter that only passes the FragmentManager through; subclasses supply
 * the pages and their count.
 */
package com.belrovia.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public abstract class MyFragmentPagerAdapter extends FragmentPagerAdapter
{
	public MyFragmentPagerAdapter(FragmentManager fm)
	{
		super(fm);
	}
}
