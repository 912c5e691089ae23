/*
 * Base for screens that show one root page and stacked content pages inside
 * R.id.layout_wrapper_content, using the child fragment manager. onCreate places the root page
 * built from the argument tag without a back stack entry. switchTo replaces it with a content page
 * and adds an entry. onBackPressed pops all entries at once to return to the root, and
 * dispatchBackPressed forwards back handling to the last child fragment.
 */
package com.norridor.android.ui.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norridor.android.R;
import com.norridor.android.listener.BackHandler;
import com.norridor.android.listener.BackPressHandler;
import com.norridor.android.history.CacheHistory;
import com.norridor.android.ui.base.BaseFragment;

import java.util.List;

public abstract class WrapperFragment extends BaseFragment implements BackPressHandler, BackHandler {

    /**
     * 当前 tag
     */
    private String currentTag;

    protected abstract Fragment createRootFragment(String type);

    protected abstract Fragment createContentFragment(String type);

    @Override
    public boolean onBackPressed() {
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so any depth returns to
            // the root in one press. At the root it returns false, so the caller handles the
            // press.
            getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            return true;
        }
        return false;
    }

    @Override
    public boolean dispatchBackPressed() {
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        if (fragmentList.size() > 0) {
            // The last fragment in the list is the one asked. False is returned for an empty list
            // or for a child that is not a BackHandler.
            Fragment fragment = fragmentList.get(fragmentList.size() - 1);
            if (fragment instanceof BackHandler) {
                return ((BackHandler) fragment).dispatchBackPressed();
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            currentTag = getArguments().getString("");
        }

        // commitAllowingStateLoss lets this run even after state has been saved, and the
        // transaction may then be lost if state is restored.
        getChildFragmentManager().beginTransaction().replace(R.id.layout_wrapper_content, createRootFragment(currentTag))
                .commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wrapper, null);
    }

    public boolean switchTo(String tag) {
        boolean tab = false;
        // Ignores empty tags, and ignores a repeat of the current tag while a content page is on
        // the stack; with an empty stack the same tag opens again. Each accepted tag is saved to
        // CacheHistory and true is returned.
        if (!TextUtils.isEmpty(tag) && (!tag.equals(currentTag) || getChildFragmentManager().getBackStackEntryCount() == 0)) {
            currentTag = tag;
            /**
             * 替换 fragment
             */
            getChildFragmentManager().beginTransaction().replace(R.id.layout_wrapper_content, createContentFragment(currentTag))
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
            CacheHistory.getInstance(getActivity()).addHistory(tag);
            tab = true;
        }
        return tab;
    }

}
