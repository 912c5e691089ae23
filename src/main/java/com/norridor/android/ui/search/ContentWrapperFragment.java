/*
 * Wraps gift lists: the root page and every content page that switchTo opens are GiftListFragment
 * instances for the given type. newInstance(type) stores the type under the key
 * WrapperFragment.onCreate reads as the starting tag, and the no-argument form leaves that tag
 * null.
 */
package com.norridor.android.ui.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.norridor.android.ui.fragment2.GiftListFragment;

public class ContentWrapperFragment extends WrapperFragment {

    public static ContentWrapperFragment newInstance() {
        return new ContentWrapperFragment();
    }

    public static ContentWrapperFragment newInstance(String type) {
        ContentWrapperFragment fragment = new ContentWrapperFragment();
        Bundle bundle = new Bundle();
        bundle.putString("", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected Fragment createRootFragment(String type) {
        return GiftListFragment.newInstance(type);
    }

    @Override
    protected Fragment createContentFragment(String type) {
        return GiftListFragment.newInstance(type);
    }
}
