/*
 * Pager adapter that builds its ten fragment slots once in the constructor and returns the same
 * instances on each request. The slot indices 0 to 9 match the tab constants from LOGO_TAB to
 * SETTING_TAB. Slots 0, 7, 8 and 9 hold null, so getItem returns null for those tabs.
 * PUSH_HISTORY_TAB is -100, so it never matches a slot.
 */
package com.cyvalor.mdn;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cyvalor.mdn.Breakingnews.BreakingNewsEnglishFragment;
import com.cyvalor.mdn.Breakingnews.BreakingNewsFragment;
import com.cyvalor.mdn.drawerFragement.MainPageFragment;
import com.cyvalor.mdn.flipboard.FlipAdsFragment;
import com.cyvalor.mdn.flipboard.FlipCustomFragment;
import com.cyvalor.mdn.store.StoreMainFragmentContainer;

import java.util.ArrayList;

public class DrawerFragmentAdapter extends FragmentStatePagerAdapter {
	public static int LOGO_TAB = 0;
	public static int DASHBOARD_TAB = 1;
	public static int STORE_TAB = 2;
	public static int BREAKING_TAB = 3;
	public static int ENGLISH_NEWS_TAB = 4;
	public static int FLIPBOARD_TAB = 5;
	public static int FLIPBOARD_ADS_TAB = 6;
	public static int VIDEO_TAB = 7;
	public static int PUSH_HISTORY_TAB = -100;
	public static int XIN_CHEW_TAB = 8;
	public static int SETTING_TAB = 9;


	private ArrayList<Fragment> drawerFagmentArray;

	public DrawerFragmentAdapter(FragmentManager fm) {
		super(fm);
		if (drawerFagmentArray == null) {
			drawerFagmentArray = new ArrayList<Fragment>();
			drawerFagmentArray.add(null); //Title: "MDN" LOGO TAB
			drawerFagmentArray.add(new MainPageFragment()); //HOME TAB
			
			drawerFagmentArray.add(new StoreMainFragmentContainer()); //LOT STORE TAB
			drawerFagmentArray.add(new BreakingNewsFragment());
			drawerFagmentArray.add(new BreakingNewsEnglishFragment());
			drawerFagmentArray.add(new FlipCustomFragment());
			drawerFagmentArray.add(new FlipAdsFragment());

			drawerFagmentArray.add(null); //VIDEO TAB

			drawerFagmentArray.add(null); //SIN CHEW TAB
			drawerFagmentArray.add(null); //SETTINGS TAB
		}
	
	}

	
	@Override
	public Fragment getItem(int index) {
		// Uses the index directly as a list position, so only 0 to 9 are valid; a value such as
		// PUSH_HISTORY_TAB throws IndexOutOfBoundsException.
		return drawerFagmentArray.get(index);
	}

	@Override
	public int getCount() {
		return drawerFagmentArray.size();
	}

}
