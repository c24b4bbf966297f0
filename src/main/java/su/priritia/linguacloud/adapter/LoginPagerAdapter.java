/*
 * Feeds a view pager with the two login screens: position 0 builds the sign-in tab and position 1
 * the registration tab. The page count is whatever the caller passes in.
 */
package su.priritia.linguacloud.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import su.priritia.linguacloud.fragments.tabs.LoginAuthTabFragment;
import su.priritia.linguacloud.fragments.tabs.LoginRegTabFragment;

public class LoginPagerAdapter extends FragmentStatePagerAdapter {
    private int tabCount;

    public LoginPagerAdapter(FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
    }

    /**
     * A new fragment is created on each call; positions other than 0 and 1 yield null.
     */
    @Override
    public Fragment getItem(int position) {
        switch (position){
            case 0:
                return new LoginAuthTabFragment();
            case 1:
                return new LoginRegTabFragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
