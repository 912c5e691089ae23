/*
 * Builds a looping image pager by reporting 200 pages whenever there is at least one title and
 * mapping each page back onto the real titles by remainder. It reuses the parent's titles, mode
 * and listener, but creates fragments with different flags and does not record them. getRealCount
 * gives a loop-aware indicator the true number of titles.
 */
package com.norridor.android.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.norridor.android.callback.ImageLoadCallback;
import com.norridor.android.ui.fragment.ItemFragment;
import com.viewpagerindicator.LoopIconPagerAdapter;

import java.util.List;

/**
 * 带无限循环的图片展示
 */
public class LoopPagerAdapter extends ListStatePagerAdapter implements LoopIconPagerAdapter {
    private int icon;

    public LoopPagerAdapter(FragmentManager fm, List<String> titles, int mode, int icon) {
        super(fm, titles, mode);
        this.icon = icon;
    }

    public static LoopPagerAdapter newInstance(FragmentManager fm, List<String> titles, int mode, int icon) {
        return new LoopPagerAdapter(fm, titles, mode, icon);
    }

    @Override
    public int getRealCount() {
        return this.titles.size();
    }

    @Override
    public int getIconResId(int position) {
        return icon;
    }

    @Override
    public int getCount() {
        int count = getRealCount();
        // 用固定的页数模拟无限循环
        return count == 0 ? 0 : 200;
    }

    @Override
    public Fragment getItem(int position) {
        ItemFragment fragment = null;
        int size = getRealCount();
        // For example, with three titles page 7 gives 7 % 3 = 1, the second title; with no titles
        // getCount is 0, so no page is requested.
        int realPosition = size == 0 ? 0 : position % size;

        fragment = ItemFragment.newInstance(titles.get(realPosition), realPosition, mode, false, false);
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        if (object instanceof ImageLoadCallback) {
            ((ImageLoadCallback)object).updateTitles(titles);
        }
        // POSITION_NONE makes the pager drop and recreate every existing page on
        // notifyDataSetChanged, so changed titles reach visible pages too.
        return FragmentStatePagerAdapter.POSITION_NONE;
    }
}
