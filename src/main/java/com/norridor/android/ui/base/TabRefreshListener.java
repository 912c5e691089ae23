/*
 * ActionTabFragment calls this after every click on the page's tab.
 */
package com.norridor.android.ui.base;

public interface TabRefreshListener {

    void onTabRefresh();
}
