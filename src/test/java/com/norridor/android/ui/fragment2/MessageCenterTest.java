/*
 * Drives the message center end to end under Robolectric. A local ApiServer answers the reply-list
 * request with three canned replies, the activity is launched and a session for user 5001 is
 * saved, and the test then fills the message cache, checks the unread badge, opens the list,
 * checks the read-all request the list sends and taps rows into the essay and board detail
 * screens. setUp registers the reply response before launching the activity, and tearDown destroys
 * the activity, logs out and only then stops the server.
 */
package com.norridor.android.ui.fragment2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norridor.android.AppRun;
import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.browser.EssayDetailFragment;
import com.norridor.android.ui.browser.MessageBoardDetailFragment;
import com.norridor.android.util.MessageCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {

    /**
     * Author object spliced into every reply below, so all three rows share one author.
     */
    private static final String USER = "\"user\":{\"userId\":5002,\"nick\":\"陈默\",\"userImg\":\"\"}";
    /**
     * Three replies. 7101 is unchecked (check 0) and has essayId 9002. 7104 is unchecked, has
     * essayId 0 and an essay board detail URL. 7105 is already checked (check 1), has type 1 and
     * has no commentContent. Only the two unchecked replies count toward the badge, which is why
     * it shows 2.
     */
    private static final String MESSAGES = "{\"c\":0,\"msg\":\"\",\"d\":{\"list\":["
            + "{\"commentId\":7101,\"essayId\":9002,\"essayContent\":\"运气爆棚\",\"commentContent\":\"羡慕！\",\"type\":0,\"check\":0,"
            + "\"time\":1716001200,\"detailUrl\":\"http://m.portal.example/m/essayDetail/?id=9002\"," + USER + "},"
            + "{\"commentId\":7104,\"essayId\":0,\"essayContent\":\"\",\"commentContent\":\"常来玩\",\"type\":0,\"check\":0,"
            + "\"time\":1716000000,\"detailUrl\":\"http://m.portal.example/essay/message_board/?id=5001\"," + USER + "},"
            + "{\"commentId\":7105,\"essayId\":9003,\"essayContent\":\"阵容推荐\",\"type\":1,\"check\":1,"
            + "\"time\":1715990000,\"detailUrl\":\"http://m.portal.example/m/essayDetail/?id=9003\"," + USER + "}]}}";

    private ApiServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        // Registered before launch so the very first reply request gets this list.
        server.put("/essay/nativeAllCommentByTimestamp/", MESSAGES);
        controller = AppRun.launch();
        activity = controller.get();
        // The session id "s-1" saved here is the one the read-all request must carry later.
        UserSession.getInstance().saveSession(activity, 5001, "s-1");
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        UserSession.getInstance().logout(activity);
        server.stop();
    }

    private <T extends android.support.v4.app.Fragment> T find(Class<T> type) {
        return AppRun.find(activity.getSupportFragmentManager(), type);
    }

    @Test
    public void theCachedRepliesAreListedMarkedReadAndOpenTheirEssayOrBoard() {
        // what a login does: the newest replies are fetched into the cache and counted on the badge
        MessageCache.getInstance(activity).refresh();
        final TextView badge = (TextView) activity.findViewById(R.id.tv_menu_msg_sum);
        // The badge turns visible only once the fetched replies are counted: 7101 and 7104 give 2,
        // and 7105 is left out because its check is 1.
        AppRun.waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString());

        // The menu's message entry opens MessageCenterFragment.
        activity.findViewById(R.id.layout_menu_msg).performClick();
        AppRun.waitUntil(() -> find(MessageCenterFragment.class) != null);
        ListView list = (ListView) find(MessageCenterFragment.class).getView().findViewById(R.id.norridor_adapterView);
        String shown = AppRun.texts(list);
        // All three replies are listed, including 7105, which was already read.
        assertTrue(shown, shown.contains("羡慕！") && shown.contains("常来玩") && shown.contains("阵容推荐"));
        // a reply under no text and no picture shows the placeholder title
        assertTrue(shown, shown.contains(activity.getString(R.string.message_center_no_title)));

        // opening the list reads all: the unchecked ids go out by kind and the badge clears
        AppRun.waitUntil(() -> server.last("/essay/nativeCheckReply/") != null);
        // Only the most recent read-all call is checked.
        ApiServer.Recorded read = server.last("/essay/nativeCheckReply/");
        // The expected split: 7101, with an essay, goes under likeIds; 7104, with essayId 0, goes
        // under boardIds; 7105 is not sent because it was already checked, so dislikeIds stays
        // empty.
        assertEquals("[7101]", read.params.get("likeIds"));
        assertEquals("[7104]", read.params.get("boardIds"));
        assertEquals("[]", read.params.get("dislikeIds"));
        assertEquals("s-1", read.params.get("sessionId"));
        // The badge is expected to be hidden by the time the read-all request is recorded.
        assertTrue(badge.getVisibility() != View.VISIBLE);

        // getView with a null convertView builds a fresh row, so the click only works if the
        // adapter sets the handler on the row view itself; row 0 is reply 7101.
        list.getAdapter().getView(0, null, list).performClick();
        AppRun.waitUntil(() -> find(EssayDetailFragment.class) != null);
        // Back pops the essay detail so the message list is current again before the second row is
        // tapped.
        activity.onBackPressed();
        AppRun.waitUntil(() -> find(EssayDetailFragment.class) == null);
        // Row 1 is reply 7104, whose board URL leads to MessageBoardDetailFragment.
        list.getAdapter().getView(1, null, list).performClick();
        AppRun.waitUntil(() -> find(MessageBoardDetailFragment.class) != null);
    }
}
