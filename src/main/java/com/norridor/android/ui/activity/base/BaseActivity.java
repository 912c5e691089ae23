/*
 * Hosts every screen as a fragment in one FrameLayout, built in code with the id R.id.baseContent.
 * Screens are added or replaced on top through back-stack transactions, a back press first goes to
 * the top fragment, and tab calls reach the fragment tagged "home". The static helpers open login
 * or return to the first screen from any FragmentActivity. The activity registers itself as the
 * back-stack listener in onCreate and removes itself in onDestroy.
 */
package com.norridor.android.ui.activity.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.norridor.android.R;
import com.norridor.android.listener.BackPressHandler;
import com.norridor.android.listener.FragmentCallback;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.base.PagerTabFragment;
import com.norridor.android.ui.fragment.LoginFragment;

/**
 * 以fragment回退栈承载所有页面的Activity基类：页面都加在R.id.baseContent中，
 * 首页（tag "home"）在栈底，其余页面依次压栈
 */
public abstract class BaseActivity extends AppCompatActivity
        implements FragmentCallback, FragmentManager.OnBackStackChangedListener {

    /**
     * The host-level back control. Each screen of this version carries its own toolbar back button,
     * so the container stands in for it. MainActivity makes it clickable while a screen is on the
     * back stack and saves that state as "kic", which onCreate restores.
     */
    protected View backButton;

    public static void startLogin(FragmentActivity activity) {
        MainActivity.startFragment(activity, LoginFragment.class, null);
    }

    public static void showLogin(FragmentActivity activity) {
        startLogin(activity);
    }

    /**
     * 清空回退栈，回到首页
     */
    public static void returnToMain(FragmentActivity activity) {
        // Inside a BaseActivity, popping with a null name and the INCLUSIVE flag removes every
        // back-stack entry and leaves only the screen that was added without one. Any other
        // activity is sent MainActivity's clear-top intent instead, and a null activity does
        // nothing.
        if (activity instanceof BaseActivity) {
            activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (activity != null) {
            activity.startActivity(MainActivity.createClearTopIntent(activity));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.baseContent);
        setContentView(content);
        backButton = content;
        // A fresh start keeps the container's default clickability; only a recreated activity
        // restores the flag, which is false when it is missing from the bundle.
        if (savedInstanceState != null) {
            backButton.setClickable(savedInstanceState.getBoolean("kic"));
        }
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate, so the manager does not keep the destroyed
        // activity as a listener.
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
        super.onDestroy();
    }

    /**
     * Called after every back-stack change; it is empty here so that subclasses can override it.
     */
    @Override
    public void onBackStackChanged() {
    }

    @Override
    public void onBackPressed() {
        Fragment current = getCurrentFragment();
        // The top fragment gets the first chance. Only when it is not a BackPressHandler, or when
        // it returns false, does the default handling pop the stack or finish.
        if (current instanceof BackPressHandler && ((BackPressHandler) current).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * add keeps the screens below alive in the same container, and their views overlap, so each
     * screen must cover the ones under it. Every add is one back-stack entry, which back pops.
     */
    @Override
    public void addFragment(Fragment fragment) {
        // Optimized, so the fragment is added before its onCreate (the *Safe getters need isAdded)
        getSupportFragmentManager().beginTransaction().setAllowOptimization(true)
                .add(R.id.baseContent, fragment)
                .addToBackStack(null).commitAllowingStateLoss();
    }

    @Override
    public void showFragment(Fragment fragment) {
        addFragment(fragment);
    }

    /**
     * 用新页面替换容器中的全部页面，返回时恢复
     */
    public void replaceFragment(Fragment fragment) {
        // replace removes every fragment in the container, and since the transaction is on the
        // back stack, popping it brings them back.
        getSupportFragmentManager().beginTransaction().setAllowOptimization(true)
                .replace(R.id.baseContent, fragment)
                .addToBackStack(null).commitAllowingStateLoss();
    }

    @Override
    public void removeFragment(Fragment fragment) {
        // Both steps are queued and run in this order, so the new fragment takes the place of the
        // top screen; with an empty stack only the add happens.
        popBackStack();
        addFragment(fragment);
    }

    @Override
    public void selectTab(int index) {
        switchTab(index);
    }

    @Override
    public boolean popBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        // false with an empty stack lets the caller decide what to do; true means the pop is only
        // queued, and the top fragment changes afterwards.
        if (fm.getBackStackEntryCount() == 0) {
            return false;
        }
        fm.popBackStack();
        return true;
    }

    /**
     * 最上层的页面
     */
    public Fragment getCurrentFragment() {
        // Returns the fragment that the manager finds in the container, or null when the container
        // is empty.
        return getSupportFragmentManager().findFragmentById(R.id.baseContent);
    }

    public Fragment getFragment() {
        return getCurrentFragment();
    }

    /**
     * 切换首页的tab（不改变回退栈）
     */
    public void switchTab(int index) {
        // Does nothing when the home fragment is missing or is not a PagerTabFragment; the tag
        // must match the one the home screen was added with.
        Fragment home = getSupportFragmentManager().findFragmentByTag("home");
        if (home instanceof PagerTabFragment) {
            ((PagerTabFragment) home).selectPage(index);
        }
    }

    /**
     * 首页tab栏（R.id.rg_tabs）的显示状态
     */
    public void setTabBarVisibility(int visibility) {
        Fragment home = getSupportFragmentManager().findFragmentByTag("home");
        // The checks cover a missing home fragment and one whose view does not exist yet or is
        // already gone; in those cases the call is dropped, not deferred.
        View tabBar = home != null && home.getView() != null ? home.getView().findViewById(R.id.rg_tabs) : null;
        if (tabBar != null) {
            tabBar.setVisibility(visibility);
        }
    }
}
