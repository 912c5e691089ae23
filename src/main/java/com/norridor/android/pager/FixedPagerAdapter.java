/*
 * Serves a fixed list of fragments to a ViewPager, one page per fragment, and gives a page
 * indicator the same icon for every page. The constructor is private, so instances come only from
 * newInstance, which always passes the selector drawable.
 */
package com.norridor.android.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norridor.android.R;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.List;

public class FixedPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
    /**
     * The caller's list itself; the page count and pages follow it.
     */
    List<? extends Fragment> fragments;
    int icon;

    private FixedPagerAdapter(FragmentManager fm, List<Fragment> fragments, int icon) {
        super(fm);
        this.fragments = fragments;
        this.icon = icon;
    }

    public static FixedPagerAdapter newInstance(FragmentManager fm, List<Fragment> fragments) {
        return new FixedPagerAdapter(fm, fragments, R.drawable.selector_indicator);
    }

    @Override
    public int getIconResId(int position) {
        return icon;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
