/*
 * Gives a pager three fixed pages, in this order: all publications, downloads and subscriptions.
 */
package com.cyvalor.mdn.store;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class StoreFragmentPagerAdapter extends FragmentStatePagerAdapter {

	private ArrayList<Fragment> storeFragmentArray;

	public StoreFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
		// Each adapter builds its own three fragments once. getItem returns these same instances
		// rather than new ones, and an index outside zero to two throws IndexOutOfBoundsException.
		if (storeFragmentArray == null) {
			storeFragmentArray = new ArrayList<Fragment>();
			storeFragmentArray.add(new StoreFragment()); //ALL PUBLICATIONS
			storeFragmentArray.add(new Library()); //MY DOWNLOADS
			storeFragmentArray.add(new MySubFragment()); //MY SUBSCRIPTIONS
		}
	}

	@Override
	public Fragment getItem(int index) {
		return storeFragmentArray.get(index);
	}

	@Override
	public int getCount() {
		return storeFragmentArray.size();
	}

}
