package com.norridor.android.ui.a.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norridor.android.AppRun;
import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.bindmobile.verify.VerifyMobileGetMessageFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ApiServer;

/** Discover's sign-in: the missions page, daily sign-in, rewards, and the verify-mobile chain. */
@RunWith(RobolectricTestRunner.class)
public class MissionJobTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void tearDown() {
        UserSession.getInstance().logout(RuntimeEnvironment.getApplication());
        server.stop();
    }

    static <T extends Fragment> T find(FragmentActivity activity, Class<T> cls) {
        return find(activity.getSupportFragmentManager(), cls);
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> cls) {
        if (fm.getFragments() == null) {
            return null;
        }
        for (Fragment f : fm.getFragments()) {
            if (f == null) {
                continue;
            }
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
            T child = find(f.getChildFragmentManager(), cls);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** Launches logged in, with the profile loaded, and opens Discover's sign-in entry. */
    private MainActivity openMissions() {
        final MainActivity activity = AppRun.launch().get();
        UserSession.getInstance().saveSession(activity, 1001, "s1001");
        AppRun.waitUntil(() -> UserSession.getInstance().getUserInfo() != null
                && activity.findViewById(R.id.layout_discover_sign) != null);
        activity.findViewById(R.id.layout_discover_sign).performClick();
        return activity;
    }

    @Test
    public void missionsPageShowsTheServersMissionsAndAMissionRewardIsClaimed() {
        final MainActivity activity = openMissions();
        AppRun.waitUntil(() -> find(activity, MissionFragment.class) != null
                && AppRun.texts(find(activity, MissionFragment.class).getView()).contains("评论帖子"));
        String shown = AppRun.texts(find(activity, MissionFragment.class).getView());
        assertContains(shown, "每日签到");
        assertContains(shown, "分享游戏");
        assertContains(shown, "260");
        assertEquals("1001", server.last("/mission/nativeMissionPage/").params.get("userId"));

        // the first mission's button claims its reward
        ListView list = (ListView) find(activity, MissionFragment.class).getView().findViewById(R.id.lv_mission_index_main);
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.tv_list_item_mission_btn).performClick();
        AppRun.waitUntil(() -> server.last("/mission/nativeGetMissionReward/") != null);
        assertEquals("1", server.last("/mission/nativeGetMissionReward/").params.get("missionType"));
    }

    @Test
    public void signingInWhenTheServerAsksForAVerifiedMobileOpensTheVerifyChain() {
        server.put("/mission/nativeMissionSignin/", "{\"c\":640,\"msg\":\"请先验证手机\",\"d\":null}");
        final MainActivity activity = openMissions();
        AppRun.waitUntil(() -> find(activity, MissionFragment.class) != null
                && AppRun.texts(find(activity, MissionFragment.class).getView()).contains("每日签到"));
        find(activity, MissionFragment.class).getView().findViewById(R.id.tv_mission_sign_btn).performClick();
        AppRun.waitUntil(() -> find(activity, SignInRequests.class) != null && find(activity, SignInRequests.class).getView() != null);
        find(activity, SignInRequests.class).getView().findViewById(R.id.tv_sign_btn).performClick();
        AppRun.waitUntil(() -> find(activity, VerifyMobileGetMessageFragment.class) != null);
        assertEquals("1001", server.last("/mission/nativeMissionSignin/").params.get("userId"));
    }

    private static void assertContains(String shown, String text) {
        if (!shown.contains(text)) {
            throw new AssertionError(text + " not in " + shown);
        }
    }
}
