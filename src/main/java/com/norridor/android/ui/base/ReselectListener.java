/*
 * ActionTabFragment calls this when an already-current tab is clicked again.
 */
package com.norridor.android.ui.base;

/**
 * 在Tab重新点击已选中的Fragment
 *
 */
public interface ReselectListener {

    void onReselected();
}
