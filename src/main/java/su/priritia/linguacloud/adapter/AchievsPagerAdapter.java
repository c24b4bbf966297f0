/*
 * Supplies a pager that saves fragment state, building a new tab fragment for each of three
 * positions: achievement list, by month and by year. The page count comes from the constructor
 * argument, not from the number of switch cases.
 */
package su.priritia.linguacloud.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import su.priritia.linguacloud.fragments.tabs.AchievByListTabFragment;
import su.priritia.linguacloud.fragments.tabs.AchievsByMonthTabFragment;
import su.priritia.linguacloud.fragments.tabs.AchievsByYearTabFragment;

@Deprecated
public class AchievsPagerAdapter extends FragmentStatePagerAdapter {
	/**
	 * Page count reported to the pager through getCount.
	 */
	private int tabCount;

	public AchievsPagerAdapter(FragmentManager fm, int tabCount) {
		super(fm);
		this.tabCount = tabCount;
	}

	@Override
	public Fragment getItem(int position) {
		// A new fragment instance is built on each request, and the state-saving base class
		// restores any state saved for that page.
		switch (position) {
			case 0:
				return new AchievByListTabFragment();
			case 1:
				return new AchievsByMonthTabFragment();
			case 2:
				return new AchievsByYearTabFragment();
			default:
				return null;
		}
	}

	@Override
	public int getCount() {
		return tabCount;
	}
}
