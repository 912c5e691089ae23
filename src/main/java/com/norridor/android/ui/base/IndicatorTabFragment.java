/*
 * Binds an IconPageIndicator, looked up by the subclass's id, to the pager built by the base
 * classes and sends its page changes to the same tab-checking listener.
 */
package com.norridor.android.ui.base;

import android.os.Bundle;
import android.view.View;

public abstract class IndicatorTabFragment extends CheckableTabFragment {

    protected abstract int getIndicatorId();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        com.viewpagerindicator.IconPageIndicator indicator = (com.viewpagerindicator.IconPageIndicator) view.findViewById(getIndicatorId());
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(this);
    }
}
