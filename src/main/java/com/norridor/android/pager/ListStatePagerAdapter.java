/*
 * Builds one ItemFragment per title string for a ViewPager, passing the title, its position, the
 * display mode and the current image-click listener. Each created fragment is also recorded by
 * position. On every position check, fragments that implement ImageLoadCallback are given the
 * current titles. Saved state that the framework hands back is ignored.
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
 */
public class ListStatePagerAdapter extends FragmentStatePagerAdapter {
    protected List<String> titles;
    protected ItemFragment.OnImageClickListener listener;
    protected int mode;
    /**
     * Holds the latest fragment created for each position, replaced each time getItem runs again
     * for it.
     */
    protected SparseArray<Fragment> fragments;

    public ListStatePagerAdapter(FragmentManager fm, List<String> titles, int mode) {
        super(fm);
        this.titles = titles;
        this.mode = mode;
        fragments = new SparseArray<>(this.titles.size());
    }

    /**
     * Affects only fragments created after the call; those already built keep the listener they
     * were given.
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
        ItemFragment item = ItemFragment.newInstance(titles.get(position), position, mode, true, false);
        fragments.put(position, item);
        item.setListener(listener);
        return item;
    }

    @Override
    public int getItemPosition(Object object) {
        if (object instanceof ImageLoadCallback) {
            ((ImageLoadCallback)object).updateTitles(titles);
        }
        // The superclass result keeps existing pages in place while their titles are still
        // refreshed above.
        return super.getItemPosition(object);
    }

    /**
     * Left empty, so the superclass restores none of the fragments or states it saved.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

}
