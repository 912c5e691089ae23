/*
 * Works like the checkable tabs, but for a container whose buttons sit at even child positions
 * with other children between them, so page i belongs to child 2*i. Tab clicks move the pager to
 * the child index halved. The page-selected callback then checks the new button and unchecks the
 * old one.
 */
package com.norridor.android.ui.base;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import com.norridor.android.R;

/**
 * 用于处理按钮隔位选中的Fragment
 */
public abstract class PairedTabFragment extends PagerTabFragment implements ViewPager.OnPageChangeListener {

    protected ViewGroup tabContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void selectTab3(int position) {
        setCheckedTab(position);
    }

    /**
     * position and currentIndex are page indexes; page i has its button at child 2*i.
     */
    protected void setCheckedTab(int position) {
        int childCount = tabContainer.getChildCount();
        // For example, with 5 children, moving from page 1 to page 2 checks child 4 and unchecks
        // child 2. A page whose doubled index is past the last child changes nothing.
        if (position * 2 < childCount && currentIndex * 2 < childCount) {
            View tab = tabContainer.getChildAt(position * 2);
            if (tab instanceof Checkable) {
                ((Checkable) tab).setChecked(true);
            }
            if (position != currentIndex) {
                // 和初始选择的另一个不是同一个
                tab = tabContainer.getChildAt(currentIndex * 2);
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
                // Integer division maps children 2 and 3 both to page 1, though only even children
                // get this listener.
                viewPager.setCurrentItem(position / 2, false);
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
        selectTab3(position);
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
        // With 5 children the loop visits i = 0, 1, 2 and wires children 0, 2 and 4.
        for (int i = 0; 2 * i < count; i++) {
            tabContainer.getChildAt(2 * i).setOnClickListener(this);
        }
        viewPager.setOnPageChangeListener(this);
    }

}
