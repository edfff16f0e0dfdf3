/*
 * Pages a caller-supplied fragment list. Page i is the list's i-th fragment, and the count is the
 * list size read on each call, since only the reference is stored.
 */
package com.soldatix.sjb.renew;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Shows the given fragments as pages, in list order.
 */
public class MyPageAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;

	public MyPageAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
