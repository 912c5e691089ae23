/*
 * Gift center screen with two tab pages, ContentWrapperFragment first and LocalGiftListFragment
 * second. The starting tab index goes into the arguments under "index". Switching tabs also hides
 * the soft keyboard, and the title is set once the view is created.
 */
package com.norridor.android.ui.messageboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.norridor.android.R;
import com.norridor.android.ui.base.IndicatorTabFragment;
import com.norridor.android.ui.fragment2.LocalGiftListFragment;
import com.norridor.android.ui.search.ContentWrapperFragment;

import net.melvono.common.util.KeyboardUtils;

import java.util.List;

public class GiftCenterFragment extends IndicatorTabFragment {


    /**
     * Starts on tab 0, the ContentWrapperFragment page.
     */
    public static GiftCenterFragment newInstance() {
        return newInstance(0);
    }

    /**
     * Only the index goes into the arguments. Because of the add order in addFragments, 0 means
     * ContentWrapperFragment and 1 means LocalGiftListFragment.
     */
    public static GiftCenterFragment newInstance(int indexToSelect) {
        GiftCenterFragment f = new GiftCenterFragment();
        Bundle b = new Bundle(1);
        b.putInt("index", indexToSelect);
        f.setArguments(b);
        return f;
    }

    @Override
    protected int getIndicatorId() {
        return R.id.pi_gift;
    }

    @Override
    protected void addFragments(List<Fragment> fragments) {
        fragments.add(ContentWrapperFragment.newInstance());
        fragments.add(LocalGiftListFragment.newInstance());
    }

    @Override
    protected String getPageName() {
        return getString(R.string.tag_wrapper_gift);
    }

    @Override
    protected void selectTab2(int index) {
        // Hides the keyboard on every tab switch, after the base class has handled the switch.
        super.selectTab2(index);
        KeyboardUtils.hideKeyboard(getActivity());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wrapper_fragment_gift;
    }

    @Override
    protected int getViewPagerId() {
        return R.id.vp_gift;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        setTitle(R.string.title_gift);
    }

}
