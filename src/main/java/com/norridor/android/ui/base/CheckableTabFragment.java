/*
 * Keeps a row of checkable children in the rg_tabs container in step with the pager. A tab click
 * only moves the pager; the pager's page-selected callback then runs setCheckedTab, which checks
 * the new child, unchecks the one at currentIndex and records the new index. onViewCreated must
 * run after the base class has found the pager. onActivityCreated marks the starting tab after the
 * base class has moved the pager to it.
 */
package com.norridor.android.ui.base;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import com.norridor.android.R;

public abstract class CheckableTabFragment extends PagerTabFragment implements ViewPager.OnPageChangeListener {

    protected ViewGroup tabContainer;

    protected void selectTab2(int position) {
        setCheckedTab(position);
    }

    protected void setCheckedTab(int position) {
        int childCount = tabContainer.getChildCount();
        // Both indexes must be child positions or nothing changes, currentIndex included. For
        // example, with 3 children, moving from 0 to 1 checks child 1, unchecks child 0 and sets
        // currentIndex to 1.
        if (position < childCount && currentIndex < childCount) {
            View tab = tabContainer.getChildAt(position);
            if (tab instanceof Checkable) {
                ((Checkable) tab).setChecked(true);
            }
            if (position != currentIndex) {
                // 和初始选择的另一个不是同一个
                tab = tabContainer.getChildAt(currentIndex);
                if (tab instanceof Checkable) {
                    ((Checkable) tab).setChecked(false);
                }
            }
            currentIndex = position;
        }
    }

    @Override
    protected boolean handleClick(View view) {
        try {
            int position = tabContainer.indexOfChild(view);
            if (position != -1) {
                // Check state is left to onPageSelected.
                viewPager.setCurrentItem(position, false);
                return true;
            }
        } catch (Exception e) {
        }

        return super.handleClick(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setCheckedTab(currentIndex);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //nothing
    }

    @Override
    public void onPageSelected(int position) {
        selectTab2(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        //nothing
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabContainer = (ViewGroup) view.findViewById(R.id.rg_tabs);
        int count = tabContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            tabContainer.getChildAt(i).setOnClickListener(this);
        }
        viewPager.setOnPageChangeListener(this);
    }
}
