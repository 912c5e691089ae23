/*
 * Lets a fragment add, show or replace screens, switch tabs and pop the back stack through its
 * host, without depending on the host's class.
 */
package com.norridor.android.listener;

import android.support.v4.app.Fragment;

/**
 * 宿主Activity为fragment提供的导航接口（由BaseActivity实现）
 */
public interface FragmentCallback {

    void addFragment(Fragment fragment);

    void showFragment(Fragment fragment);

    /**
     * Takes the top screen off the back stack and puts the given one in its place, so a step of a
     * flow does not stay behind the next one.
     */
    void removeFragment(Fragment fragment);

    /**
     * Index of the host's tab to switch to.
     */
    void selectTab(int index);

    /**
     * @return false when the back stack is empty
     */
    boolean popBackStack();
}
