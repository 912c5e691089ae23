/*
 * Opens the private message list from the Me tab's info screen and checks the request carries the
 * session. It then deletes the second message, first cancelling the confirm dialog and then
 * accepting it. Helpers search nested fragment managers for the info screen, find the nth view
 * with an id in a laid-out tree, and count recorded list requests. A reload after the delete shows
 * up as a higher list-request count.
 */
package com.norridor.android.ui.messageboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.norridor.android.AppRun;
import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.fragment2.PersonalMessageListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PersonalMessagesTest {

    private ApiServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        controller = AppRun.launch();
        activity = controller.get();
        UserSession.getInstance().saveSession(activity, 5001, "s-1");
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        UserSession.getInstance().logout(activity);
        server.stop();
    }

    private PersonalMessageListFragment messages() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PersonalMessageListFragment && f.getView() != null) {
                return (PersonalMessageListFragment) f;
            }
        }
        return null;
    }

    /**
     * Recurses through child managers because the info screen may be nested. getFragments can be
     * null here, its entries can be null, and a fragment without a host is skipped rather than
     * asked for its child manager.
     */
    private static Fragment info(android.support.v4.app.FragmentManager manager) {
        if (manager.getFragments() == null) {
            return null;
        }
        for (Fragment f : manager.getFragments()) {
            if (f instanceof com.norridor.android.ui.home.InfoFragment && f.getView() != null) {
                return f;
            }
            Fragment inner = f == null || f.getHost() == null ? null : info(f.getChildFragmentManager());
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /**
     * Depth-first search that returns the nth view, counting from zero, whose id matches. seen[0]
     * is one counter shared through the recursion and only advances on a match, so each call needs
     * a fresh int[1]. For example, nth 1 returns the second delete icon in tree order.
     */
    private static View find(View view, int id, int nth, int[] seen) {
        if (view.getId() == id && seen[0]++ == nth) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id, nth, seen);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void privateMessagesAreListedAndOneIsDeletedOnlyAfterConfirming() {
        ((ViewGroup) activity.findViewById(R.id.rg_tabs)).getChildAt(2).performClick();
        AppRun.waitUntil(() -> info(activity.getSupportFragmentManager()) != null);
        info(activity.getSupportFragmentManager()).getView().findViewById(R.id.layout_me_personalmsg).performClick();
        AppRun.waitUntil(() -> messages() != null && AppRun.texts(messages().getView()).contains("被设为精华"));
        String shown = AppRun.texts(messages().getView());
        assertTrue(shown, shown.contains("欢迎来到游戏中心"));
        assertEquals("s-1", server.last("/user/nativeMessageList/").params.get("sessionId"));

        View list = messages().getView();
        // Measuring and laying out at a fixed 480 by 800 makes the list create its row views, so
        // the delete icons exist to be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // The second message's delete icon; its id, 802, is what the accepted delete must send.
        find(list, R.id.iv_personalmsg_delete, 1, new int[1]).performClick();
        AppRun.waitUntil(() -> messages().getChildFragmentManager().findFragmentByTag("deleteconfirm") != null);
        DialogFragment confirm = (DialogFragment) messages().getChildFragmentManager().findFragmentByTag("deleteconfirm");
        // Cancelling must send no delete request.
        confirm.getDialog().getWindow().getDecorView().findViewById(R.id.tv_dialog_content_negative).performClick();
        assertEquals(null, server.last("/user/nativeMessageDelete/"));

        // Waiting for the old dialog to go away makes the next lookup return the newly opened
        // confirm, not the dismissed one.
        AppRun.waitUntil(() -> messages().getChildFragmentManager().findFragmentByTag("deleteconfirm") == null);
        find(list, R.id.iv_personalmsg_delete, 1, new int[1]).performClick();
        AppRun.waitUntil(() -> messages().getChildFragmentManager().findFragmentByTag("deleteconfirm") != null);
        confirm = (DialogFragment) messages().getChildFragmentManager().findFragmentByTag("deleteconfirm");
        // Counted before confirming; a later list request shows the messages were reloaded after
        // the delete.
        int lists = countLists();
        confirm.getDialog().getWindow().getDecorView().findViewById(R.id.tv_dialog_content_positive).performClick();
        AppRun.waitUntil(() -> server.last("/user/nativeMessageDelete/") != null && countLists() > lists);
        assertEquals("802", server.last("/user/nativeMessageDelete/").params.get("messageIds"));
    }

    /**
     * Counts every recorded request whose path starts with the message-list path, including the
     * first load.
     */
    private int countLists() {
        int n = 0;
        for (ApiServer.Recorded r : server.requests()) {
            if (r.path.startsWith("/user/nativeMessageList")) {
                n++;
            }
        }
        return n;
    }
}
