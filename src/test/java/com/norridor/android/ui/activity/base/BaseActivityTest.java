/*
 * Checks MainActivity's back key handling with two added fragments. A current fragment that
 * implements BackPressHandler and returns true keeps the key; otherwise back pops the stack. The
 * tab bar stays INVISIBLE while fragments are stacked and becomes VISIBLE once the back stack is
 * empty. Holding keeps the key for exactly one press.
 */
package com.norridor.android.ui.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.support.v4.app.Fragment;
import android.view.View;

import com.norridor.android.AppRun;
import com.norridor.android.R;
import com.norridor.android.listener.BackPressHandler;
import com.norridor.android.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A screen that keeps the back key while it holds something of its own. */
    public static class Holding extends Fragment implements BackPressHandler {
        boolean holding = true;

        @Override
        public boolean onBackPressed() {
            // Returns the flag before clearing it, so the first call gives true and every later
            // call gives false.
            boolean held = holding;
            holding = false;
            return held;
        }
    }

    @Test
    public void backPopsTheStackAndTheTabBarShowsAgainWhenItIsEmpty() {
        final MainActivity activity = AppRun.launch().get();
        final View tabs = activity.findViewById(R.id.rg_tabs);
        final Fragment first = new Fragment();
        final Holding second = new Holding();
        // Adding two fragments leaves the Holding one on top as the current fragment.
        activity.addFragment(first);
        activity.addFragment(second);
        AppRun.waitUntil(() -> activity.getCurrentFragment() == second);
        // The tab bar is hidden with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, tabs.getVisibility());

        // The first press is kept by Holding, so the same fragment stays current and no wait is
        // needed.
        activity.onBackPressed();
        assertSame(second, activity.getCurrentFragment());

        // Holding now returns false, so this press pops it and the first fragment becomes current.
        activity.onBackPressed();
        AppRun.waitUntil(() -> activity.getCurrentFragment() == first);
        assertEquals(View.INVISIBLE, tabs.getVisibility());

        // Popping the last added fragment empties the stack, and the tab bar shows again.
        activity.onBackPressed();
        AppRun.waitUntil(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0);
        assertEquals(View.VISIBLE, tabs.getVisibility());
    }
}
