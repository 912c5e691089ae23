/*
 * Creates one ItemFragment per title string for a ViewPager and remembers the latest fragment
 * built for each position, so callers can fetch it with getFragment. Each fragment gets its title,
 * position, mode and the current listener. On each position check, fragments implementing
 * ImageLoadCallback receive the current titles. Saved state returned by the framework is ignored.
 */
package com.norridor.android.pager;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.norridor.android.callback.ImageLoadCallback;
import com.norridor.android.ui.fragment.ItemFragment;

import java.util.List;

/**
 * ViewPager Adapter 类
 *
 */
public class StringStatePagerAdapter extends FragmentStatePagerAdapter {
    protected List<String> titles;
    protected ItemFragment.OnImageClickListener listener;
    protected int mode;
    protected SparseArray<Fragment> fragments;

    public StringStatePagerAdapter(FragmentManager fm, List<String> titles, int mode) {
        super(fm);
        this.titles = titles;
        this.mode = mode;
        fragments = new SparseArray<>(this.titles.size());
    }

    public static StringStatePagerAdapter newInstance(FragmentManager fm, List<String> titles, int mode) {
        return new StringStatePagerAdapter(fm, titles, mode);
    }

    /**
     * 获取指定位置的Fragment
     */
    public Fragment getFragment(int position) {
        // Returns null for a position getItem has not built yet; entries are not removed when a
        // page is destroyed, so the fragment returned may no longer be attached.
        return fragments.get(position);
    }

    /**
     * Applies only to fragments created later through getItem.
     */
    public void setListener(ItemFragment.OnImageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Fragment getItem(int position) {
        ItemFragment item = ItemFragment.newInstance(titles.get(position), position, mode, true, true);
        fragments.put(position, item);
        item.setListener(listener);
        return item;
    }

    @Override
    public int getItemPosition(Object item) {
        if (item instanceof ImageLoadCallback) {
            ((ImageLoadCallback)item).updateTitles(titles);
        }
        // Keeping the superclass answer leaves current pages in place after their titles are
        // refreshed.
        return super.getItemPosition(item);
    }

    /**
     * Empty, so the superclass restores none of the saved fragments or their states.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

}
