/*
 * Pager adapter over the FriendFragment array given at construction; page i is the i-th element
 * and the count is the array length.
 */
package com.SolsaNia.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.SolsaNia.view.FriendFragment;

/**
 * Pages over the product catalogue's tab fragments.
 */
public class FriendAdapter extends FragmentPagerAdapter {

	private FriendFragment[] fragments;

	public FriendAdapter(FragmentManager fm, FriendFragment[] fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments[position];
	}

	@Override
	public int getCount() {
		return fragments.length;
	}
}
