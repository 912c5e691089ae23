/*
 * Checks the friends' moments feed reached from the discover page: logged in, it loads the moments
 * list with the session id and a tap on a row opens that essay's detail. Logged out, the same
 * entry leads to login and makes no request. Setup and teardown start a fresh API server and
 * activity for each test and log out afterwards.
 */
package com.norridor.android.ui.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.norridor.android.AppRun;
import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.fragment.LoginFragment;
import com.norridor.android.ui.fragment2.MomentsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MomentsTest {

    private ApiServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        activity = AppRun.launch().get();
    }

    @After
    public void tearDown() {
        // the session is held in static fields, which outlive a test
        UserSession.getInstance().logout(activity);
        server.stop();
    }

    @Test
    public void friendsMomentsListTheirEssaysAndOpenOne() {
        // The moments request must carry this session id, asserted below.
        UserSession.getInstance().saveSession(activity, 5001, "s5001");
        activity.findViewById(R.id.layout_discover_friend_moments).performClick();
        AppRun.waitUntil(() -> AppRun.top(activity) instanceof MomentsFragment);
        Fragment moments = AppRun.top(activity);
        // Both essays from the server's moments list have to show in the feed.
        AppRun.waitUntil(() -> AppRun.texts(moments.getView()).contains("三国战纪连招心得"));
        assertTrue(AppRun.texts(moments.getView()).contains("今天抽到了传说武将"));
        assertEquals("s5001", server.last("/user/nativeMomentsList/").params.get("sessionId"));

        ListView list = (ListView) moments.getView().findViewById(R.id.norridor_adapterView);
        AppRun.waitUntil(() -> list.getChildCount() > 0);
        // Skipping the header views gives the first data row.
        View row = list.getChildAt(list.getHeaderViewsCount());
        long now = SystemClock.uptimeMillis();
        // A real tap is sent as a down and an up at the same point 50 ms apart, so the list's own
        // item-click handling runs.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        AppRun.waitUntil(() -> AppRun.top(activity) instanceof EssayDetailFragment);
    }

    @Test
    public void loggedOutMomentsLeadToLogin() {
        activity.findViewById(R.id.layout_discover_friend_moments).performClick();
        AppRun.waitUntil(() -> AppRun.top(activity) instanceof LoginFragment);
        // The login redirect happens before any moments request is made.
        assertNull(server.last("/user/nativeMomentsList/"));
    }
}
