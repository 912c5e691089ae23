/*
 * Builds the page fragments once in onCreate through the subclass's addFragments, wraps them in a
 * FixedPagerAdapter on the child fragment manager, and attaches that adapter to the ViewPager
 * found in the inflated layout. The starting page comes from the "index" argument and is written
 * back there on save, so a recreated fragment reopens on the same page. The list and adapter
 * outlive the view, so each new view reattaches the same adapter.
 */
package com.norridor.android.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norridor.android.pager.FixedPagerAdapter;
import com.norridor.android.listener.BackHandler;

import java.util.ArrayList;
import java.util.List;

public abstract class PagerTabFragment extends TrackedFragment implements
        BackHandler {

    protected ViewPager viewPager;

    protected List<Fragment> fragments;

    protected PagerAdapter pagerAdapter;

    protected abstract int getViewPagerId();

    protected abstract int getLayoutId();

    protected abstract void addFragments(List<Fragment> list);

    /**
     * Subclasses update this as tabs change; here it is only read from and saved to the arguments.
     */
    protected int currentIndex = 0;

    public void selectPage(int position) {
        if (viewPager != null){
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public boolean scrollToTop() {
        Fragment fragment = fragments.get(viewPager.getCurrentItem());
        if (fragment instanceof BackHandler){
            return ((BackHandler) fragment).scrollToTop();
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An out-of-range saved index, such as 5 with 3 pages, leaves the pager on its first page.
        if (currentIndex < fragments.size()){
            viewPager.setCurrentItem(currentIndex, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragments = new ArrayList<>();
        addFragments(fragments);
        pagerAdapter = FixedPagerAdapter.newInstance(getChildFragmentManager(), fragments);

        Bundle arg = getArguments();
        if (arg != null){
            currentIndex = arg.getInt("index");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fragments != null){
            fragments.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (viewPager != null){
            viewPager.setAdapter(null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getArguments() != null){
            // Only stored when arguments exist, since onCreate reads it back from there and not
            // from the saved state.
            getArguments().putInt("index", currentIndex);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = (ViewPager) view.findViewById(getViewPagerId());
        // A limit equal to the page count keeps every page alive, so 4 pages give a limit of 4.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(pagerAdapter);
    }
}
