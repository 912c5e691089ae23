/*
 * Drives the missions page as logged-in user 1001 against a local ApiServer and checks the reward
 * history page it opens. In one case the served records are listed and the empty view stays gone;
 * in the other, an empty records list brings up the empty view. openHistory does the whole walk:
 * it saves the session, opens missions from the discover sign entry, taps the menu text, and
 * returns only once the history fragment is added and its request is recorded. Each test gets a
 * fresh server from setUp, and tearDown logs out and stops it.
 */
package com.norridor.android.ui.a.mission;

import static com.norridor.android.AppRun.findAdded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.norridor.android.AppRun;
import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.fragment2.RewardHistoryFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ApiServer;

/** The missions page's record button lists the rewards the server has recorded. */
@RunWith(RobolectricTestRunner.class)
public class RewardHistoryJobTest {

    /**
     * Answers are stubbed per path with put, and last(path) gives the latest request the app sent
     * to that path, or null if none came.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void tearDown() {
        // The session lives in the UserSession singleton, so without this logout the next test
        // would start already logged in.
        UserSession.getInstance().logout(RuntimeEnvironment.getApplication());
        server.stop();
    }

    private MainActivity openHistory() {
        final MainActivity activity = AppRun.launch().get();
        // User 1001 with session id s1001; the userId checked below must equal this number.
        UserSession.getInstance().saveSession(activity, 1001, "s1001");
        // A non-null profile means the session has been taken up; the entry must also exist before
        // it can be clicked.
        AppRun.waitUntil(() -> UserSession.getInstance().getUserInfo() != null
                && activity.findViewById(R.id.layout_discover_sign) != null);
        activity.findViewById(R.id.layout_discover_sign).performClick();
        AppRun.waitUntil(() -> findAdded(activity, MissionFragment.class) != null
                && activity.findViewById(R.id.tv_menu_text) != null);
        activity.findViewById(R.id.tv_menu_text).performClick();
        // Waiting for the recorded request as well lets callers read its params without a null
        // check.
        AppRun.waitUntil(() -> findAdded(activity, RewardHistoryFragment.class) != null
                && server.last("/mission/nativeRewardHistory/") != null);
        return activity;
    }

    @Test
    public void theRecordsOfTheServerAreListed() {
        final MainActivity activity = openHistory();
        // Waits for the last served record to appear, so the whole list is in place before the
        // text is read once.
        AppRun.waitUntil(() -> AppRun.texts(findAdded(activity, RewardHistoryFragment.class).getView()).contains("发表一篇帖子"));
        String shown = AppRun.texts(findAdded(activity, RewardHistoryFragment.class).getView());
        assertTrue(shown, shown.contains("每日签到"));
        // The request carries the saved user id 1001 as userId.
        assertEquals("1001", server.last("/mission/nativeRewardHistory/").params.get("userId"));
        View empty = findAdded(activity, RewardHistoryFragment.class).getView().findViewById(R.id.iv_norridor_emptyView_common);
        // With records present the empty view must be GONE, not merely covered.
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void noRecordsShowTheEmptyView() {
        // Stubbed before openHistory because the page fetches on opening; c 0 with an empty
        // records array is a successful answer that has nothing to list.
        server.put("/mission/nativeRewardHistory/", "{\"c\":0,\"msg\":\"\",\"d\":{\"records\":[]}}");
        final MainActivity activity = openHistory();
        AppRun.waitUntil(() -> findAdded(activity, RewardHistoryFragment.class).getView()
                .findViewById(R.id.iv_norridor_emptyView_common).getVisibility() == View.VISIBLE);
    }
}
