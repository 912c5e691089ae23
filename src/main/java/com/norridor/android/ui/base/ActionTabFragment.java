/*
 * Extends checkable tabs so that clicking a tab child also notifies the page fragment at the same
 * index. Clicking the tab that is already current triggers a reselect callback, and clicking any
 * other tab moves the pager. In both cases the fragment's tab-refresh callback runs afterwards.
 */
package com.norridor.android.ui.base;

import android.support.v4.app.Fragment;
import android.view.View;

public abstract class ActionTabFragment extends CheckableTabFragment {

    private void reselectFragment(int position) {
        // Tab children and pages share indexes, so a tab with no matching fragment is ignored.
        if (position < fragments.size()) {
            Fragment fragment = fragments.get(position);
            if (fragment instanceof ReselectListener) {
                ((ReselectListener) fragment).onReselected();
            }
        }
    }

    private void notifyFragmentClick(int position){
        if (position < fragments.size()){
            Fragment fragment = fragments.get(position);
            if(fragment instanceof TabRefreshListener){
                ((TabRefreshListener) fragment).onTabRefresh();
            }

        }
    }

    @Override
    protected boolean handleClick(View view) {
        try {
            int position = tabContainer.indexOfChild(view);
            if (position != -1) {
                if (position == currentIndex) {
                    // 选择之前已经选中的tab
                    reselectFragment(position);
                } else {
                    viewPager.setCurrentItem(position, false);
                }
               notifyFragmentClick(position);
                return true;
            }
        } catch (Exception e) {
        }

        // Reached when the view is not a tab child or the lookup throws.
        return super.handleClick(view);
    }


}
