/*
 * Exercises the two background services the application starts. UserMsgService fetches the
 * unread-reply count and reloads replies into MessageCache and the message badge;
 * NewEssayListenerService posts the stored read times and saves the community red dots in
 * preferences. Each test gets a fresh API server, and tests that need a login first save a session
 * on the UserSession singleton. Results arrive asynchronously, so they are awaited with waitUntil
 * and read from the server's recorded requests, MessageCache and SharedPreferences.
 */
package com.norridor.android.svcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norridor.android.AppRun;
import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.manager.EventBus;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.util.MessageCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import standin.ApiServer;

/**
 * The background services that the application starts: unread replies into MessageCache and the
 * message badge, and the community red dots.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private ApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theApplicationStartsBothServices() {
        Set<String> started = new HashSet<String>();
        Intent intent;
        // Drains every service start recorded since the application was created; the services may
        // start in either order, so the names are gathered in a set.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            started.add(intent.getComponent().getClassName());
        }
        assertTrue(started.contains(UserMsgService.class.getName()));
        assertTrue(started.contains(NewEssayListenerService.class.getName()));
    }

    @Test
    public void unreadRepliesFromTheServerShowOnTheMessageBadge() {
        // A saved session is needed because the count request must carry its session id, which is
        // checked below.
        UserSession.getInstance().saveSession(app, 5001, "s5001");
        Robolectric.buildService(UserMsgService.class).create().startCommand(0, 1);
        final MainActivity activity = AppRun.launch().get();

        // onResume asks for the unread count; a new count reloads the replies (two of three unread)
        AppRun.waitUntil(() -> MessageCache.getInstance(app).getUnreadCount() == 2);
        // The count request must carry the session id saved above.
        assertEquals("s5001", server.last("/essay/nativeUncheckMsg/").params.get("sessionId"));
        // The cache holds all three replies even though only two count as unread.
        assertEquals(3, MessageCache.getInstance(app).getMessages().size());
        // The badge is updated after the cache, so it is polled until it is visible and reads
        // exactly 2.
        AppRun.waitUntil(() -> {
            TextView badge = (TextView) activity.findViewById(R.id.tv_menu_msg_sum);
            return badge != null && badge.getVisibility() == View.VISIBLE && "2".equals(badge.getText().toString());
        });
    }

    @Test
    public void anUnchangedUnreadCountKeepsTheCachedReplies() {
        UserSession.getInstance().saveSession(app, 5001, "s5001");
        UserMsgService service = Robolectric.buildService(UserMsgService.class).create().startCommand(0, 1).get();
        service.requestUnreadCount();
        AppRun.waitUntil(() -> MessageCache.getInstance(app).getMessages().size() == 3);
        // Reply loads so far are counted, so that any load triggered by the second count request
        // shows up.
        int replyLoads = count("/essay/nativeAllCommentByTimestamp/");

        // Replaces the server's answer for the count path; the request after it must leave reply
        // loading untouched.
        server.put("/essay/nativeUncheckMsg/", "{\"c\":0,\"msg\":\"\",\"d\":{\"comment\":{\"all\":3,\"uncheck\":1}}}");
        service.requestUnreadCount();
        AppRun.waitUntil(() -> count("/essay/nativeUncheckMsg/") == 2);
        // the answer is handled on the main looper: let it run a while
        final int[] rounds = {0};
        // Twenty polling rounds with a condition that only counts give the main looper time to
        // handle the answer before the reply loads are compared.
        AppRun.waitUntil(() -> ++rounds[0] > 20);
        assertEquals(replyLoads, count("/essay/nativeAllCommentByTimestamp/"));
        assertEquals(3, MessageCache.getInstance(app).getMessages().size());
    }

    /**
     * Counts recorded requests whose path matches exactly, trailing slash included.
     */
    private int count(String path) {
        int n = 0;
        for (ApiServer.Recorded r : server.requests()) {
            if (path.equals(r.path)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void theRedDotServiceSendsTheReadTimesAndStoresTheDots() {
        NewEssayListenerService service = Robolectric.buildService(NewEssayListenerService.class).create().get();
        // With no read times saved, a run must send nothing to the red-dot path.
        service.onHandleIntent(null);
        assertNull(server.last("/essay/nativeCommunityRedDot/"));

        // Read times for two apps are saved; the request must list both appIds, and the stored
        // dots must include app 101 with its essay dot set.
        EventBus.getInstance().saveReadTime(app, 101, 1, 1716000000L);
        EventBus.getInstance().saveReadTime(app, 102, 2, 1716000500L);
        service.onHandleIntent(null);
        // appDots appearing in the essay_red_dot preferences means the answer was stored, so the
        // request has been recorded by then.
        AppRun.waitUntil(() -> app.getSharedPreferences("essay_red_dot", Context.MODE_PRIVATE).contains("appDots"));
        String sent = server.last("/essay/nativeCommunityRedDot/").params.get("appTimeStamps");
        assertTrue(sent, sent.contains("\"appId\":101") && sent.contains("\"appId\":102"));
        String dots = app.getSharedPreferences("essay_red_dot", Context.MODE_PRIVATE).getString("appDots", "");
        assertTrue(dots, dots.contains("\"appId\":101") && dots.contains("\"newsEssayDot\":true"));
    }
}
