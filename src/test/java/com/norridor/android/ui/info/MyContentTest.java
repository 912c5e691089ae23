/*
 * Drives the main activity under Robolectric against a local API server that each test starts,
 * with user 5001's session saved and the third tab already showing the info screen. Each test taps
 * from the info screen into a list and waits for the fixture text to render. It then checks the
 * parameters the server recorded for that request. Tear-down pauses, stops and destroys the
 * activity before logging out and stopping the server.
 */
package com.norridor.android.ui.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.norridor.android.AppRun;
import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.fragment2.EssayListFragment;
import com.norridor.android.ui.fragment2.UserListFragment;
import com.norridor.android.ui.fragment2.UserSearchFragment;
import com.norridor.android.ui.home.InfoFragment;
import com.norridor.android.ui.search.FollowSearchFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MyContentTest {

    private ApiServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        controller = AppRun.launch();
        activity = controller.get();
        // The session is saved before the tab tap, so the info screen's requests already carry
        // user 5001 and session s-1, which the assertions below expect.
        UserSession.getInstance().saveSession(activity, 5001, "s-1");
        ((ViewGroup) activity.findViewById(R.id.rg_tabs)).getChildAt(2).performClick();
        // The tab switch is not treated as synchronous; the wait polls until the info fragment can
        // be found.
        AppRun.waitUntil(() -> find(InfoFragment.class) != null);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        UserSession.getInstance().logout(activity);
        server.stop();
    }

    private <T extends Fragment> T find(Class<T> type) {
        return AppRun.find(activity.getSupportFragmentManager(), type);
    }

    @Test
    public void myEssaysAreListed() {
        find(InfoFragment.class).getView().findViewById(R.id.tv_info_essay_sum).performClick();
        // Waiting for both the fragment and its fixture text means the list response has been
        // rendered, so the request the next line reads has already been recorded.
        AppRun.waitUntil(() -> find(EssayListFragment.class) != null && AppRun.texts(find(EssayListFragment.class).getView()).contains("运气爆棚，晒一下～"));
        // Recorded parameters are compared as strings, so the numeric user id is expected as
        // "5001".
        assertEquals("5001", server.last("/essay/nativeEssayByUserId/").params.get("userId"));
    }

    @Test
    public void myFollowersAreSearchedByName() {
        find(InfoFragment.class).getView().findViewById(R.id.rl_info_follower).performClick();
        AppRun.waitUntil(() -> find(UserListFragment.class) != null && AppRun.texts(find(UserListFragment.class).getView()).contains("阿杰"));
        int lists = server.requests().size();
        find(UserListFragment.class).getView().findViewById(R.id.layout_menu_search_button).performClick();
        AppRun.waitUntil(() -> find(FollowSearchFragment.class) != null);

        final EditText input = (EditText) find(FollowSearchFragment.class).getView().findViewById(R.id.norridor_edt_search);
        // Firing the search action on a still-empty box must show the empty-content toast and open
        // no result screen; the null check confirms no search fragment appeared.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(activity.getString(R.string.toast_empty_content), ShadowToast.getTextOfLatestToast());
        assertNull(find(UserSearchFragment.class));

        // Searching again with a name makes the search screen open and list that same name, driven
        // by the search request checked below.
        input.setText("陈默");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRun.waitUntil(() -> find(UserSearchFragment.class) != null && AppRun.texts(find(UserSearchFragment.class).getView()).contains("陈默"));
        ApiServer.Recorded search = server.last("/user/nativeFollowerList/");
        assertEquals("陈默", search.params.get("username"));
        // The search sends the session saved in setUp alongside the typed name.
        assertEquals("s-1", search.params.get("sessionId"));
    }
}
