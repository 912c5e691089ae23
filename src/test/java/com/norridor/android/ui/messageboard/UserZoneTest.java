package com.norridor.android.ui.messageboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norridor.android.AppRun;
import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.fragment.UserZoneFragment;
import com.norridor.android.ui.fragment2.HisEssayListFragment;
import com.norridor.android.ui.fragment2.UserListFragment;
import com.norridor.android.ui.home.InfoFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class UserZoneTest {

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

    /** The showing fragment of the type, searched through the child fragments too. */
    private <T extends Fragment> T find(Class<T> type) {
        return AppRun.find(activity.getSupportFragmentManager(), type);
    }

    @Test
    public void aFollowedUsersZoneIsOpenedFromTheListAndTheFollowIsToggled() {
        ((ViewGroup) activity.findViewById(R.id.rg_tabs)).getChildAt(2).performClick();
        AppRun.waitUntil(() -> find(InfoFragment.class) != null);
        find(InfoFragment.class).getView().findViewById(R.id.tv_info_following_sum).performClick();
        AppRun.waitUntil(() -> find(UserListFragment.class) != null && AppRun.texts(find(UserListFragment.class).getView()).contains("阿杰"));
        assertTrue(AppRun.texts(find(UserListFragment.class).getView()).contains("陈默"));
        assertEquals("s-1", server.last("/user/nativeFollowingList/").params.get("sessionId"));

        ListView list = findList(find(UserListFragment.class).getView());
        list.getAdapter().getView(0, null, list).performClick();
        AppRun.waitUntil(() -> find(UserZoneFragment.class) != null && AppRun.texts(find(UserZoneFragment.class).getView()).contains("攻略写手，欢迎交流"));
        assertTrue(server.last("/user/nativeUserZone/").params.containsValue("5002"));

        View follow = find(UserZoneFragment.class).getView().findViewById(R.id.tv_info_follow);
        follow.performClick();
        AppRun.waitUntil(() -> activity.getString(R.string.follow_user_success_tips).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.last("/user/nativeFollowUser/").params.containsValue("5002"));

        // a message on the zone's board: an empty one is refused
        View post = find(com.norridor.android.ui.fragment.MessagePostFragment.class).getView();
        post.findViewById(R.id.btnSend).performClick();
        assertEquals(activity.getString(R.string.toast_empty_content), ShadowToast.getTextOfLatestToast());
        ((android.widget.TextView) post.findViewById(R.id.edt_message_content)).setText("你好，陈默");
        post.findViewById(R.id.btnSend).performClick();
        AppRun.waitUntil(() -> activity.getString(R.string.toast_send_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("你好，陈默", server.last("/essay/nativeAddMessageBoardMessage/").params.get("content"));
        assertEquals("5002", server.last("/essay/nativeAddMessageBoardMessage/").params.get("ownerUserId"));

        server.put("/user/nativeUnFollowUser/", "{\"c\":1,\"msg\":\"稍后再试\",\"d\":null}");
        follow.performClick();
        AppRun.waitUntil(() -> server.last("/user/nativeUnFollowUser/") != null && follow.isEnabled());
        server.put("/user/nativeUnFollowUser/", "{\"c\":0,\"msg\":\"\",\"d\":null}");
        follow.performClick();
        AppRun.waitUntil(() -> activity.getString(R.string.unfollow_user_success_tips).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theZonesEssayCountOpensTheUsersEssays() {
        activity.addFragment(com.norridor.android.ui.fragment.MessagePostFragment.newInstance(5001, 5002, "s-1"));
        AppRun.waitUntil(() -> find(UserZoneFragment.class) != null && AppRun.texts(find(UserZoneFragment.class).getView()).contains("攻略写手，欢迎交流"));
        find(UserZoneFragment.class).getView().findViewById(R.id.tv_info_essay_sum).performClick();
        AppRun.waitUntil(() -> find(HisEssayListFragment.class) != null && AppRun.texts(find(HisEssayListFragment.class).getView()).contains("三国战纪连招心得"));
        assertTrue(AppRun.texts(find(HisEssayListFragment.class).getView()).contains("新手开荒攻略"));
        ApiServer.Recorded sent = server.last("/essay/nativeEssayByHostId/");
        assertEquals("5002", sent.params.get("hostId"));
        assertEquals("1", sent.params.get("p"));
        assertEquals("s-1", sent.params.get("sessionId"));
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
