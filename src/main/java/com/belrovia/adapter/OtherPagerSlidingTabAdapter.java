/*
 * Backs a tab pager: position i shows the fragment at index i of the given list, and its tab is a
 * TextView labelled with entry i of the title array. The page count comes from the fragment list,
 * so the array needs at least that many entries.
 */
package com.belrovia.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belrovia.views.PagerSlidingTabStrip;

import java.util.LinkedList;

import tv.danmaku.ijk.media.vr.R;

public class OtherPagerSlidingTabAdapter extends MyFragmentPagerAdapter implements PagerSlidingTabStrip.ViewTabProvider
{
	String[] cateList;
	Context context;
	LinkedList<Fragment> fragments;

	public OtherPagerSlidingTabAdapter(Context context, FragmentManager fm,
			String[] cateList, LinkedList<Fragment> fragments)
	{
		super(fm);
		this.cateList = cateList;
		this.context = context;
		this.fragments = fragments;

	}

	@Override
	public Fragment getItem(int position)
	{
		return fragments.get(position);
	}

	@Override
	public int getCount()
	{
		return fragments.size();
	}

	@Override
	public View getPageView(int position)
	{

		LayoutInflater inflater = LayoutInflater.from(context);
		// The root of the tab_top layout must be a TextView for this cast to succeed.
		TextView tv = (TextView) inflater.inflate(R.layout.tab_top, null);
		tv.setText(cateList[position]);

		return tv;
	}

}
