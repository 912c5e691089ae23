/*
 * Drives the missions flow under Robolectric against an ApiServer that answers from the sample
 * data, with put overriding a single path's body where a test needs another answer. Each test
 * launches MainActivity, saves a session for user 1001, waits for the profile and the Discover
 * sign-in entry, and clicks it. It then polls the fragment tree with AppRun.waitUntil and
 * findAdded until the expected page, dialog or toast appears. Assertions check what the views show
 * and what the server recorded: last(path) gives the newest request's parameters and count tallies
 * the requests to a path.
 */
package com.norridor.android.ui.a.mission;

import static com.norridor.android.AppRun.findAdded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norridor.android.AppRun;
import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.entity.CalendarItem;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.bindmobile.verify.VerifyMobileConfirmFragment;
import com.norridor.android.ui.bindmobile.verify.VerifyMobileGetMessageFragment;
import com.norridor.android.ui.bindmobile.verify.VerifyMobileResultFragment;
import com.norridor.android.ui.dialog.ConfirmDialog;
import com.norridor.android.ui.dialog.CouponMissionDialog;
import com.norridor.android.ui.dialog.GameMissionDialog;
import com.norridor.android.ui.dialog.RecommendedMissionDialog;
import com.norridor.android.ui.dialog.SignInRewardDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.ApiServer;

/** Discover's sign-in: the missions page, daily sign-in, rewards, and the verify-mobile chain. */
@RunWith(RobolectricTestRunner.class)
public class MissionJobTest {

    /**
     * A new server per test, so put overrides and recorded requests never carry into another test.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // Starting the server also points the app's server setting at it, so it has to happen
        // before any launch.
        server = AppRun.startServer();
    }

    @After
    public void tearDown() {
        // UserSession is a shared instance that outlives each activity, so it is logged out here
        // with the application context.
        UserSession.getInstance().logout(RuntimeEnvironment.getApplication());
        server.stop();
    }

    /** Launches logged in, with the profile loaded, and opens Discover's sign-in entry. */
    private MainActivity openMissions() {
        // A fresh launch for tests that do not need the controller afterwards.
        return openMissions(AppRun.launch());
    }

    /**
     * Takes the controller so a caller can keep it for recreate, as the coupon recreate test does.
     */
    private MainActivity openMissions(ActivityController<MainActivity> controller) {
        final MainActivity activity = controller.get();
        // User 1001 with session s1001; later assertions expect exactly these as the userId and
        // sessionId the server records.
        UserSession.getInstance().saveSession(activity, 1001, "s1001");
        // The click below needs the Discover entry view, and later steps read the profile, so both
        // must be present before going on.
        AppRun.waitUntil(() -> UserSession.getInstance().getUserInfo() != null
                && activity.findViewById(R.id.layout_discover_sign) != null);
        activity.findViewById(R.id.layout_discover_sign).performClick();
        return activity;
    }

    @Test
    public void missionsPageShowsTheServersMissionsAndAMissionRewardIsClaimed() {
        final MainActivity activity = openMissions();
        // Waits for a row text from the sample mission list, so the adapter is filled before
        // anything is read.
        AppRun.waitUntil(() -> findAdded(activity, MissionFragment.class) != null
                && AppRun.texts(findAdded(activity, MissionFragment.class).getView()).contains("评论帖子"));
        String shown = AppRun.texts(findAdded(activity, MissionFragment.class).getView());
        assertContains(shown, "每日签到");
        assertContains(shown, "试玩游戏");
        assertContains(shown, "260");
        // The missions page request must carry the saved user's id.
        assertEquals("1001", server.last("/mission/nativeMissionPage/").params.get("userId"));

        // the first mission's button claims its reward
        ListView list = (ListView) findAdded(activity, MissionFragment.class).getView().findViewById(R.id.lv_mission_index_main);
        // getView builds row 0 straight from the adapter, so its button can be clicked without the
        // list being laid out.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.tv_list_item_mission_btn).performClick();
        AppRun.waitUntil(() -> server.last("/mission/nativeGetMissionReward/") != null);
        // Claiming the first mission sends that mission's type, 1 in the sample data.
        assertEquals("1", server.last("/mission/nativeGetMissionReward/").params.get("missionType"));
    }

    @Test
    public void signingInWhenTheServerAsksForAVerifiedMobileOpensTheVerifyChain() throws Exception {
        // Unmasking the mobile in the profile gives the verify page a full number to compare the
        // typed number against.
        server.put("/user/nativeMyInfo/", myInfo().replace("138****8000", "13800138000"));
        // Code 640 is the sign-in answer that should lead to mobile verification; a later put
        // replaces it with a success.
        server.put("/mission/nativeMissionSignin/", "{\"c\":640,\"msg\":\"请先验证手机\",\"d\":null}");
        final MainActivity activity = openMissions();
        AppRun.waitUntil(() -> findAdded(activity, MissionFragment.class) != null
                && AppRun.texts(findAdded(activity, MissionFragment.class).getView()).contains("每日签到"));
        findAdded(activity, MissionFragment.class).getView().findViewById(R.id.tv_mission_sign_btn).performClick();
        // The sign button on the missions page opens the SignInRequests screen, whose own sign
        // button sends the request.
        AppRun.waitUntil(() -> findAdded(activity, SignInRequests.class) != null && findAdded(activity, SignInRequests.class).getView() != null);
        findAdded(activity, SignInRequests.class).getView().findViewById(R.id.tv_sign_btn).performClick();
        AppRun.waitUntil(() -> findAdded(activity, VerifyMobileGetMessageFragment.class) != null
                && findAdded(activity, VerifyMobileGetMessageFragment.class).getView() != null);
        assertEquals("1001", server.last("/mission/nativeMissionSignin/").params.get("userId"));

        // a number other than the bound one is refused without a request; the bound one gets the SMS code
        View page = findAdded(activity, VerifyMobileGetMessageFragment.class).getView();
        ((EditText) page.findViewById(R.id.edt_bind_mobile_input_mobile)).setText("13900001111");
        page.findViewById(R.id.btn_bind_mobile_getcode).performClick();
        // A mismatch is caught locally: the not-match toast shows and no send-message request is
        // recorded.
        assertEquals(activity.getString(R.string.bind_mobile_not_match), ShadowToast.getTextOfLatestToast());
        assertNull(server.last("/user/nativeSendMessage/"));
        ((EditText) page.findViewById(R.id.edt_bind_mobile_input_mobile)).setText("13800138000");
        page.findViewById(R.id.btn_bind_mobile_getcode).performClick();
        // Only once the number matches does the SMS request go out and the confirm page open.
        AppRun.waitUntil(() -> findAdded(activity, VerifyMobileConfirmFragment.class) != null
                && findAdded(activity, VerifyMobileConfirmFragment.class).getView() != null);
        assertEquals("13800138000", server.last("/user/nativeSendMessage/").params.get("mobile"));

        View confirm = findAdded(activity, VerifyMobileConfirmFragment.class).getView();
        ((EditText) confirm.findViewById(R.id.edt_captcha)).setText("246810");
        confirm.findViewById(R.id.btn_bind_mobile_confirm_button).performClick();
        AppRun.waitUntil(() -> findAdded(activity, VerifyMobileResultFragment.class) != null
                && findAdded(activity, VerifyMobileResultFragment.class).getView() != null);
        // The auth request carries the typed code together with the mobile from the previous page.
        assertEquals("246810", server.last("/user/nativeMobileAuth/").params.get("code"));
        assertEquals("13800138000", server.last("/user/nativeMobileAuth/").params.get("mobile"));

        // once verified, the result's button signs in again
        server.put("/mission/nativeMissionSignin/", "{\"c\":0,\"msg\":\"\",\"d\":{\"rewardMili\":15}}");
        // With sign-in now answered as a success rewarding 15, the result page's button signs in
        // again; success shows sign_success with 15 and removes the result page.
        findAdded(activity, VerifyMobileResultFragment.class).getView().findViewById(R.id.btn_verify_mobile_result_button).performClick();
        AppRun.waitUntil(() -> activity.getString(R.string.sign_success, 15).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(findAdded(activity, VerifyMobileResultFragment.class));
    }

    @Test
    public void dailySignInShowsTheRewardTableAndMarksTodayWithTheServersReward() {
        final MainActivity activity = openMissions();
        AppRun.waitUntil(() -> findAdded(activity, MissionFragment.class) != null
                && AppRun.texts(findAdded(activity, MissionFragment.class).getView()).contains("每日签到"));
        // The sign row opens the reward table dialog, distinct from the sign button used below.
        findAdded(activity, MissionFragment.class).getView().findViewById(R.id.layout_mission_sign).performClick();
        AppRun.waitUntil(() -> findAdded(activity, SignInRewardDialog.class) != null && findAdded(activity, SignInRewardDialog.class).getView() != null);
        String table = AppRun.texts(findAdded(activity, SignInRewardDialog.class).getView());
        // The sample data has a two-day streak; each day's number and reward are adjacent
        // TextViews, so texts joins them as day, newline, reward: day 2 pays 15 and day 3 pays 20.
        assertContains(table, "已连续签到2天");
        assertContains(table, "2\n15");
        assertContains(table, "3\n20");
        // Dismissed so the next click reaches the missions page again.
        findAdded(activity, SignInRewardDialog.class).dismiss();

        findAdded(activity, MissionFragment.class).getView().findViewById(R.id.tv_mission_sign_btn).performClick();
        AppRun.waitUntil(() -> findAdded(activity, SignInRequests.class) != null && findAdded(activity, SignInRequests.class).getView() != null);
        View sign = findAdded(activity, SignInRequests.class).getView();
        // Before signing the hint is sign_hint with 3; after a successful sign-in it becomes 4 and
        // the button turns to sign_already, disabled.
        assertEquals(activity.getString(R.string.sign_hint, 3), ((TextView) sign.findViewById(R.id.tv_sign_hint)).getText().toString());
        sign.findViewById(R.id.tv_sign_btn).performClick();
        // Without an override the sample sign-in answer rewards 10.
        AppRun.waitUntil(() -> activity.getString(R.string.sign_success, 10).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(activity.getString(R.string.sign_hint, 4), ((TextView) sign.findViewById(R.id.tv_sign_hint)).getText().toString());
        assertEquals(activity.getString(R.string.sign_already), ((TextView) sign.findViewById(R.id.tv_sign_btn)).getText().toString());
        assertFalse(sign.findViewById(R.id.tv_sign_btn).isEnabled());
        GridView calendar = (GridView) sign.findViewById(R.id.gv_sign_calendar);
        // Counts calendar cells marked SIGN: the two streak days plus today give 3.
        int signedDays = 0;
        for (int i = 0; i < calendar.getAdapter().getCount(); i++) {
            signedDays += ((CalendarItem) calendar.getAdapter().getItem(i)).getStatus() == CalendarItem.SignStatus.SIGN ? 1 : 0;
        }
        assertEquals(3, signedDays);
        // The sign-in request carries the session id saved in openMissions.
        assertEquals("s1001", server.last("/mission/nativeMissionSignin/").params.get("sessionId"));
    }

    @Test
    public void aSignInTheServerRefusesAsTooFrequentGreysTheButtonAndSendsNoMore() {
        // Code 1003 is the refusal this test expects to disable further sign-in requests.
        server.put("/mission/nativeMissionSignin/", "{\"c\":1003,\"msg\":\"\",\"d\":null}");
        final MainActivity activity = openMissions();
        AppRun.waitUntil(() -> findAdded(activity, MissionFragment.class) != null
                && AppRun.texts(findAdded(activity, MissionFragment.class).getView()).contains("每日签到"));
        findAdded(activity, MissionFragment.class).getView().findViewById(R.id.tv_mission_sign_btn).performClick();
        AppRun.waitUntil(() -> findAdded(activity, SignInRequests.class) != null && findAdded(activity, SignInRequests.class).getView() != null);
        View button = findAdded(activity, SignInRequests.class).getView().findViewById(R.id.tv_sign_btn);
        button.performClick();
        // The refusal shows the avoid_evil toast.
        AppRun.waitUntil(() -> activity.getString(R.string.avoid_evil).equals(ShadowToast.getTextOfLatestToast()));
        // Snapshot of the requests sent so far, taken after the refused attempt.
        int sent = count("/mission/nativeMissionSignin/");
        // Clearing toasts makes sure the toast checked next comes from the second click.
        ShadowToast.reset();
        button.performClick();
        // The second click shows the toast at once, without waiting on any response.
        assertEquals(activity.getString(R.string.avoid_evil), ShadowToast.getTextOfLatestToast());
        AppRun.waitUntil(() -> true);
        // An unchanged count shows the second click sent no request.
        assertEquals(sent, count("/mission/nativeMissionSignin/"));
    }

    @Test
    public void theRookiePageShowsTheServersStateAndOpensTheMissionsOncePassed() throws Exception {
        // hasPassRookie 0 in the profile makes the sign-in entry open the rookie page instead of
        // the missions page.
        server.put("/user/nativeMyInfo/", myInfo().replace("\"hasPassRookie\":1", "\"hasPassRookie\":0"));
        final MainActivity activity = openMissions();
        // A disabled finish button is the state expected while the rookie stage is not passed.
        AppRun.waitUntil(() -> findAdded(activity, NewHandMissionFragment.class) != null
                && findAdded(activity, NewHandMissionFragment.class).getView() != null
                && !findAdded(activity, NewHandMissionFragment.class).getView().findViewById(R.id.tv_new_hand_mission_finished).isEnabled());
        View page = findAdded(activity, NewHandMissionFragment.class).getView();
        // Binding not yet done: the bind link shows and the done mark is hidden.
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_jump_bind).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.iv_finished_bind).getVisibility());
        // The test expects this click to leave the missions page unopened.
        page.findViewById(R.id.tv_new_hand_mission_finished).performClick();
        AppRun.waitUntil(() -> true);
        assertNull(findAdded(activity, MissionFragment.class));

        // a shared game reloads the page, which the server now answers as passed
        server.put("/mission/nativeRookieMission/", "{\"c\":0,\"msg\":\"\",\"d\":{\"hasBindMobile\":true,\"hasPassRookie\":1}}");
        // With the rookie answer now passed and mobile bound, a share request through the
        // current-fragment holder makes the page reload from the server.
        CurrentFragmentHolder.getInstance().requestShare(activity);
        // The reload enables the button, swaps the bind link for the done mark and sets the cached
        // profile's hasPassRookie to 1.
        AppRun.waitUntil(() -> page.findViewById(R.id.tv_new_hand_mission_finished).isEnabled());
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_finished_bind).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.tv_jump_bind).getVisibility());
        assertEquals(1, UserSession.getInstance().getUserInfo().getHasPassRookie());
        // Now the click opens the missions page.
        page.findViewById(R.id.tv_new_hand_mission_finished).performClick();
        AppRun.waitUntil(() -> findAdded(activity, MissionFragment.class) != null
                && AppRun.texts(findAdded(activity, MissionFragment.class).getView()).contains("试玩游戏"));
    }

    @Test
    public void theGameAndRecommendedDialogsOpenFromTheirMissionsAndAGameIsLaunched() {
        // Registers a launcher activity for the first listed game's package, so launching it
        // resolves to an intent the test can see.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.wzzt");
        ResolveInfo game = new ResolveInfo();
        game.activityInfo = new ActivityInfo();
        game.activityInfo.packageName = "com.example.wzzt";
        game.activityInfo.name = "com.example.wzzt.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, game);
        final MainActivity activity = openMissions();
        AppRun.waitUntil(() -> findAdded(activity, MissionFragment.class) != null
                && AppRun.texts(findAdded(activity, MissionFragment.class).getView()).contains("试玩推荐游戏"));
        ListView list = (ListView) findAdded(activity, MissionFragment.class).getView().findViewById(R.id.lv_mission_index_main);

        // the play-game mission lists only the server's own games
        list.getAdapter().getView(0, null, list).performClick();
        // Row 0 opens the game dialog, which lists the server's game titles but not the
        // recommended app's.
        AppRun.waitUntil(() -> findAdded(activity, GameMissionDialog.class) != null && findAdded(activity, GameMissionDialog.class).getView() != null);
        String games = AppRun.texts(findAdded(activity, GameMissionDialog.class).getView());
        assertContains(games, "王者征途");
        assertContains(games, "星海幻想");
        assertFalse(games.contains("三国战纪"));
        ListView gameList = (ListView) findAdded(activity, GameMissionDialog.class).getView().findViewById(R.id.lv_dialog_mission_list);
        // The first game's button closes the dialog and starts that package's launcher activity.
        gameList.getAdapter().getView(0, null, gameList).findViewById(R.id.tv_list_item_mission_game_btn).performClick();
        AppRun.waitUntil(() -> findAdded(activity, GameMissionDialog.class) == null);
        Intent started;
        // Started activities are drained in order until one targets the game's package; other
        // starts may come first, and null means none did.
        do {
            started = shadowOf(activity.getApplication()).getNextStartedActivity();
        } while (started != null && !"com.example.wzzt".equals(started.getComponent().getPackageName()));
        assertNotNull(started);

        // the recommended-game mission lists the recommended apps
        list.getAdapter().getView(2, null, list).performClick();
        // Row 2 is the recommended-game mission, and its dialog lists the recommended app.
        AppRun.waitUntil(() -> findAdded(activity, RecommendedMissionDialog.class) != null && findAdded(activity, RecommendedMissionDialog.class).getView() != null);
        assertContains(AppRun.texts(findAdded(activity, RecommendedMissionDialog.class).getView()), "三国战纪");
    }

    @Test
    public void aCouponIsClaimedFromTheCouponDialogAndThePageReloads() {
        final MainActivity activity = openMissions();
        AppRun.waitUntil(() -> findAdded(activity, MissionFragment.class) != null
                && AppRun.texts(findAdded(activity, MissionFragment.class).getView()).contains("连续签到领代金券"));
        findAdded(activity, MissionFragment.class).getView().findViewById(R.id.layout_mission_coupon).performClick();
        AppRun.waitUntil(() -> findAdded(activity, CouponMissionDialog.class) != null && findAdded(activity, CouponMissionDialog.class).getView() != null);
        String coupons = AppRun.texts(findAdded(activity, CouponMissionDialog.class).getView());
        // The dialog shows the sample's streak and the coupon rows, from the smallest to the
        // largest listed.
        assertContains(coupons, "已签到3天");
        assertContains(coupons, "2元代金券");
        assertContains(coupons, "30元代金券");

        ListView list = (ListView) findAdded(activity, CouponMissionDialog.class).getView().findViewById(R.id.lv_dialog_mission_list);
        // Row 1's button claims its coupon with missionType 22; the confirm dialog's text is
        // get_coupon_description formatted with 5 and 50.
        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_list_item_mission_coupon_btn).performClick();
        AppRun.waitUntil(() -> findAdded(activity, ConfirmDialog.class) != null && findAdded(activity, ConfirmDialog.class).getView() != null);
        assertEquals("22", server.last("/mission/nativeGetCouponReward/").params.get("missionType"));
        assertContains(AppRun.texts(findAdded(activity, ConfirmDialog.class).getView()), activity.getString(R.string.get_coupon_description, 5, 50));
        // Snapshot of page requests; the confirm dialog's negative button must trigger another
        // page request.
        int pages = count("/mission/nativeMissionPage/");
        findAdded(activity, ConfirmDialog.class).getView().findViewById(R.id.tv_dialog_content_negative).performClick();
        AppRun.waitUntil(() -> count("/mission/nativeMissionPage/") > pages);
    }

    @Test
    public void aCouponDialogWithOtherThanFiveMissionsShowsItsRows() throws Exception {
        // Starts from the sample missions page on disk so only the coupon list differs.
        JSONObject page = new JSONObject(new String(Files.readAllBytes(Paths.get(
                "stubs/server-data/mission/nativeMissionPage.json")), StandardCharsets.UTF_8));
        JSONArray missions = page.getJSONObject("d").getJSONObject("couponMission").getJSONArray("couponMissionList");
        // Index 4 goes before index 3, so the second removal still hits the original fourth entry
        // and three rows remain.
        missions.remove(4);
        missions.remove(3);
        server.put("/mission/nativeMissionPage/", page.toString());
        final MainActivity activity = openMissions();
        AppRun.waitUntil(() -> findAdded(activity, MissionFragment.class) != null
                && AppRun.texts(findAdded(activity, MissionFragment.class).getView()).contains("连续签到领代金券"));
        findAdded(activity, MissionFragment.class).getView().findViewById(R.id.layout_mission_coupon).performClick();
        AppRun.waitUntil(() -> findAdded(activity, CouponMissionDialog.class) != null && findAdded(activity, CouponMissionDialog.class).getView() != null);
        // The rows that remain still render, shown by a coupon title the trimmed list keeps.
        assertContains(AppRun.texts(findAdded(activity, CouponMissionDialog.class).getView()), "10元代金券");
    }

    @Test
    public void aCouponDialogKeepsItsMissionsWhenTheScreenIsRecreated() {
        // The controller is kept so the activity can be recreated later.
        ActivityController<MainActivity> controller = AppRun.launch();
        final MainActivity activity = openMissions(controller);
        AppRun.waitUntil(() -> findAdded(activity, MissionFragment.class) != null
                && AppRun.texts(findAdded(activity, MissionFragment.class).getView()).contains("连续签到领代金券"));
        findAdded(activity, MissionFragment.class).getView().findViewById(R.id.layout_mission_coupon).performClick();
        AppRun.waitUntil(() -> findAdded(activity, CouponMissionDialog.class) != null && findAdded(activity, CouponMissionDialog.class).getView() != null);

        // After recreation the restored dialog must still show its missions without being
        // reopened.
        final MainActivity recreated = controller.recreate().get();
        AppRun.waitUntil(() -> findAdded(recreated, CouponMissionDialog.class) != null && findAdded(recreated, CouponMissionDialog.class).getView() != null);
        assertContains(AppRun.texts(findAdded(recreated, CouponMissionDialog.class).getView()), "30元代金券");
    }

    /**
     * Counts each recorded request whose path equals the given one exactly, trailing slash
     * included.
     */
    private int count(String path) {
        int n = 0;
        for (ApiServer.Recorded r : server.requests()) {
            n += path.equals(r.path) ? 1 : 0;
        }
        return n;
    }

    /**
     * Reads the profile sample from disk so a test can alter it by string replace and put it back
     * as the server's answer.
     */
    private static String myInfo() throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/server-data/user/nativeMyInfo.json")), StandardCharsets.UTF_8);
    }

    /**
     * On failure the message includes the whole shown text, which a plain assertTrue would not.
     */
    private static void assertContains(String shown, String text) {
        if (!shown.contains(text)) {
            throw new AssertionError(text + " not in " + shown);
        }
    }
}
