/*
 * Drives the game detail page against an ApiServer whose detail for app 501 points its owk at a
 * package path served by the same server. The tests cover downloading to a file and deleting it in
 * the app manager, an error answer with retry, pausing a queued download and resuming it,
 * screenshots opening full screen, and the score list. They also cover community sign-in after an
 * error and after success, follow toggling, the game tab's sort popup, the tag list, and a
 * logged-out follow that asks for a login. setUp stubs the package and the detail; tearDown
 * deletes the download and logs out because both outlive a test.
 */
package com.norridor.android.ui.appdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norridor.android.AppRun;
import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.download.DownloadManager;
import com.norridor.android.ui.activity.FullScreenActivity;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.browser.BrowserImageFragment;
import com.norridor.android.ui.fragment.LoginFragment;
import com.norridor.android.ui.fragment.appdetail.AppEssaySearchFragment;
import com.norridor.android.ui.fragment2.DownloadingFragment;
import com.norridor.android.ui.fragment2.ScoreEssayListFragment;
import com.norridor.android.ui.fragment2.Taps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import net.youmi.android.libs.common.download.runner.DownloadExecutor;
import net.youmi.android.libs.common.download.runner.DownloadRunner;
import net.youmi.android.libs.common.download.task.DownloadTask;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AppDetailFragmentTest {

    /** What the server serves as the game's package: text, no binary. */
    private static final String APK = "stand-in package body of game 501";
    /**
     * The download URL, which also keys the download manager's destination file and deletion.
     */
    private static final String OWK = "http://127.0.0.1/apk/501.apk";

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        // The package body is served at OWK's path, so a download of the detail's owk receives
        // APK.
        server.put("/apk/501.apk", APK);
        // apkFileSize is APK.length(), which for this ASCII text equals its byte count, so the
        // expected size matches what is served; community point 125 is the value the header shows
        // before any sign-in.
        server.put("/api/nativeDetail/", "{\"c\":0,\"msg\":\"\",\"d\":{\"app\":{\"appId\":501,\"name\":\"测试下载游戏\","
                + "\"packageName\":\"com.example.t501\",\"versionCode\":3,\"versionName\":\"1.0.3\",\"owk\":\"" + OWK + "\","
                + "\"apkSize\":\"1K\",\"apkFileSize\":" + APK.length() + ",\"apkMd5\":\"\",\"download\":true,\"buttonLabel\":\"下载\","
                + "\"description\":\"一款用来测试下载的游戏。\",\"screenshots\":[{\"imgUrl\":\"http://127.0.0.1/img/a.png\"},"
                + "{\"imgUrl\":\"http://127.0.0.1/img/b.png\"}],\"global_score\":\"7.5\",\"my_score\":\"\"},"
                + "\"recommends\":[],\"articles\":[],\"gifts\":[],\"showGamescore\":1,"
                + "\"community_data\":{\"grade\":3,\"has_signin\":false,\"next_grade\":4,\"next_grade_need_point\":75,\"point\":125}}}");
    }

    @After
    public void tearDown() {
        // The download manager outlives a test: no test leaves the game's download behind.
        DownloadManager.getInstance(RuntimeEnvironment.getApplication()).deleteDownload(OWK);
        // the session is held in static fields, which outlive a test
        UserSession.getInstance().logout(RuntimeEnvironment.getApplication());
        server.stop();
    }

    @Test
    public void theDetailDownloadsTheServedPackageAndTheAppManagerShowsAndDeletesIt() throws Exception {
        final MainActivity activity = AppRun.launch().get();
        activity.addFragment(AppDetailFragment.newInstance(501, "测试下载游戏"));
        AppRun.waitUntil(() -> AppRun.texts(activity.getWindow().getDecorView()).contains("一款用来测试下载的游戏。"));
        // The detail request carries the app id passed to newInstance.
        assertEquals("501", server.last("/api/nativeDetail/").params.get("appId"));

        // The header's app button starts the download of owk.
        activity.findViewById(R.id.tv_header_detail_app_btn).performClick();
        final DownloadManager downloads = DownloadManager.getInstance(activity);
        final File file = downloads.getDestFile(OWK);
        // A file whose length equals APK's means the download has finished, not just started.
        AppRun.waitUntil(() -> file.isFile() && file.length() == APK.length());
        assertEquals(APK, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        activity.addFragment(DownloadingFragment.newInstance());
        AppRun.waitUntil(() -> activity.getCurrentFragment() instanceof DownloadingFragment
                && AppRun.texts(activity.getCurrentFragment().getView()).contains("已下载：(1)"));
        View page = activity.getCurrentFragment().getView();
        assertTrue(AppRun.texts(page).contains("测试下载游戏"));

        Taps.tap(page, activity.getString(R.string.text_delete));
        final Fragment manager = activity.getCurrentFragment();
        // The delete confirmation is a dialog fragment tagged showf in the manager fragment's
        // child fragment manager.
        AppRun.waitUntil(() -> manager.getChildFragmentManager().findFragmentByTag("showf") != null);
        DialogFragment confirm = (DialogFragment) manager.getChildFragmentManager().findFragmentByTag("showf");
        confirm.getDialog().getWindow().getDecorView().findViewById(R.id.tv_dialog_content_positive).performClick();
        // Confirming removes both the file and the game's row from the page.
        AppRun.waitUntil(() -> !file.exists());
        assertFalse(AppRun.texts(page).contains("测试下载游戏"));
    }

    @Test
    public void anErrorAnswerShowsTheErrorViewWhoseRetryLoadsThePage() throws Exception {
        final MainActivity activity = AppRun.launch().get();
        // Stubbed after launch but before the detail opens: c 1 with a message and null data is an
        // error answer.
        server.put("/api/nativeDetail/", "{\"c\":1,\"msg\":\"该游戏已下架\",\"d\":null}");
        activity.addFragment(AppDetailFragment.newInstance(101, "王者征途"));
        AppRun.waitUntil(() -> activity.findViewById(R.id.norridor_reload) != null
                && activity.findViewById(R.id.norridor_reload).isShown());

        // The stub is swapped for a good detail before retry, so the reload's fresh fetch
        // succeeds.
        server.put("/api/nativeDetail/", new String(Files.readAllBytes(new File("stubs/server-data/api/nativeDetail.json")
                .toPath()), StandardCharsets.UTF_8));
        activity.findViewById(R.id.norridor_reload).performClick();
        AppRun.waitUntil(() -> AppRun.texts(activity.getWindow().getDecorView()).contains("王者征途是一款国战题材的角色扮演游戏。"));
        // Once the page loads, the retry view is hidden again.
        assertFalse(activity.findViewById(R.id.norridor_reload).isShown());
    }

    @Test
    public void theAppManagerPausesAQueuedDownloadAndResumesItToTheEnd() throws Exception {
        final MainActivity activity = AppRun.launch().get();
        activity.addFragment(AppDetailFragment.newInstance(501, "测试下载游戏"));
        AppRun.waitUntil(() -> AppRun.texts(activity.getWindow().getDecorView()).contains("一款用来测试下载的游戏。"));
        // The three download slots are taken, so the game's download waits its turn.
        final CountDownLatch busy = new CountDownLatch(1);
        for (int i = 0; i < 3; i++) {
            DownloadExecutor.execute(new DownloadRunner(activity, new DownloadTask("http://127.0.0.1/apk/busy" + i + ".apk", null), null, null) {
                @Override
                public synchronized void run() {
                    try {
                        busy.await();
                    } catch (InterruptedException e) {
                    }
                }
            });
        }
        final File file = DownloadManager.getInstance(activity).getDestFile(OWK);
        // The finally releases the latch even if a step fails, so the executor's threads are not
        // left blocked.
        try {
            activity.findViewById(R.id.tv_header_detail_app_btn).performClick();
            activity.addFragment(DownloadingFragment.newInstance());
            AppRun.waitUntil(() -> activity.getCurrentFragment() instanceof DownloadingFragment
                    && AppRun.texts(activity.getCurrentFragment().getView()).contains("下载中：(1)"));
            // Pausing happens while the game's download is still queued behind the three busy
            // runners.
            Taps.tap(activity.getCurrentFragment().getView(), activity.getString(R.string.text_pause));
        } finally {
            busy.countDown();
        }
        final View page = activity.getCurrentFragment().getView();
        // After the slots are freed the paused download stays paused, and no file has been
        // written.
        AppRun.waitUntil(() -> AppRun.texts(page).contains("已暂停：(1)"));
        assertTrue(AppRun.texts(page).contains("下载任务暂停中，请继续"));
        assertFalse(file.exists());

        // Continuing re-queues the download, which now runs through to the served body.
        Taps.tap(page, activity.getString(R.string.text_continue));
        AppRun.waitUntil(() -> AppRun.texts(page).contains("已下载：(1)"));
        assertEquals(APK, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertTrue(AppRun.texts(page).contains("测试下载游戏"));
    }

    @Test
    public void aScreenshotOpensFullScreenAtItsPageAndTheScoreOpensTheScoreList() {
        final MainActivity activity = AppRun.launch().get();
        activity.addFragment(AppDetailFragment.newInstance(501, "测试下载游戏"));
        AppRun.waitUntil(() -> AppRun.texts(activity.getWindow().getDecorView()).contains("一款用来测试下载的游戏。"));
        final ViewGroup shots = (ViewGroup) activity.findViewById(R.id.twv_header_detail_app_screenshot);
        // The stub lists two screenshots, so two child views are expected.
        AppRun.waitUntil(() -> shots.getChildCount() == 2);

        // Tapping index 1, the second screenshot, should open the full-screen pager at item 1.
        shots.getChildAt(1).performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();
        // The recorded intent is used to build FullScreenActivity, and setup runs its lifecycle so
        // the fragment tagged fullScreen exists.
        FullScreenActivity screen = Robolectric.buildActivity(FullScreenActivity.class, full).setup().get();
        Fragment pages = screen.getSupportFragmentManager().findFragmentByTag("fullScreen");
        assertTrue(pages instanceof BrowserImageFragment);
        assertEquals(1, ((ViewPager) pages.getView().findViewById(R.id.vp_browser_image)).getCurrentItem());
        // menu_text formatted with 2 and 2 is expected for the second of two pages.
        assertTrue(AppRun.texts(pages.getView()).contains(screen.getString(R.string.menu_text, 2, 2)));

        // Tapping the average score opens the score list, whose request carries app id 501.
        activity.findViewById(R.id.tv_header_score_average).performClick();
        AppRun.waitUntil(() -> activity.getCurrentFragment() instanceof ScoreEssayListFragment
                && server.last("/essay/nativeGamescoreList/") != null);
        assertEquals("501", server.last("/essay/nativeGamescoreList/").params.get("appId"));
    }

    @Test
    public void aSignInToTheCommunityUpdatesTheHeaderAfterAnErrorAndFollowingTogglesTheButton() {
        final MainActivity activity = AppRun.launch().get();
        // Logs in as 5001; the sign-in and follow requests below must carry these ids.
        UserSession.getInstance().saveSession(activity, 5001, "s5001");
        // the profile comes first: its arrival reloads an open detail
        AppRun.waitUntil(() -> UserSession.getInstance().getUserInfo() != null);
        activity.addFragment(AppDetailFragment.newInstance(501, "测试下载游戏"));
        AppRun.waitUntil(() -> AppRun.texts(activity.getWindow().getDecorView()).contains("一款用来测试下载的游戏。"));
        // The header views live in AppDetailFragment2, which is looked up by class in the
        // activity's fragment manager.
        View page = AppRun.find(activity.getSupportFragmentManager(), AppDetailFragment2.class).getView();
        final TextView sign = (TextView) page.findViewById(R.id.tv_community_sign_btn);
        TextView point = (TextView) page.findViewById(R.id.tv_current_exp);
        // 125 is the community point from the detail stub.
        assertEquals("125", point.getText().toString());

        server.put("/mission/nativeCommunitySignin/", "{\"c\":1234,\"msg\":\"打卡太频繁\",\"d\":null}");
        sign.performClick();
        // The button is disabled at once on click, before any answer comes.
        assertFalse(sign.isEnabled());
        // The toast joins the error code 1234 and the server's message.
        AppRun.waitUntil(() -> "错误码: 1234 打卡太频繁".equals(ShadowToast.getTextOfLatestToast()));
        // After a failed sign-in the button is enabled again and the point is unchanged.
        assertTrue(sign.isEnabled());
        assertEquals("125", point.getText().toString());

        // A successful answer: 5 points added, for a total of 130, at grade 4 with 70 more needed,
        // and a sign-in count of 121.
        server.put("/mission/nativeCommunitySignin/", "{\"c\":0,\"msg\":\"\",\"d\":{\"add_point\":5,\"point\":130,"
                + "\"grade\":4,\"next_grade\":5,\"next_grade_need_point\":70,\"signin_num\":121}}");
        sign.performClick();
        // The success toast is text_community_sign_success formatted with the count 121 and the 5
        // added points.
        AppRun.waitUntil(() -> activity.getString(R.string.text_community_sign_success, 121, 5).equals(ShadowToast.getTextOfLatestToast()));
        ApiServer.Recorded sent = server.last("/mission/nativeCommunitySignin/");
        // Sign-in is a POST carrying user, session and app ids plus an imei key, whatever its
        // value.
        assertEquals("POST", sent.method);
        assertEquals("5001", sent.params.get("userId"));
        assertEquals("s5001", sent.params.get("sessionId"));
        assertEquals("501", sent.params.get("appId"));
        assertTrue(sent.params.containsKey("imei"));
        // The header takes its values from the answer: point 130, level 4, 70 to the next grade;
        // the button switches to the signed text and stays disabled.
        assertEquals("130", point.getText().toString());
        assertEquals("Lv.4", ((TextView) page.findViewById(R.id.tv_community_level)).getText().toString());
        assertEquals("距下一级还需70经验", ((TextView) page.findViewById(R.id.tv_upgrade_exp)).getText().toString());
        assertEquals(activity.getString(R.string.text_community_has_sign), sign.getText().toString());
        assertFalse(sign.isEnabled());

        final TextView follow = (TextView) page.findViewById(R.id.tv_header_detail_app_follow_btn);
        assertEquals(activity.getString(R.string.following_community_text), follow.getText().toString());
        // an empty answer is a failed follow: the button stays as it was
        server.put("/user/nativeFollowCommunity/", "");
        follow.performClick();
        // Waiting for the button to be enabled as well ensures the failed request has fully
        // finished before the next click.
        AppRun.waitUntil(() -> "未知错误".equals(ShadowToast.getTextOfLatestToast()) && follow.isEnabled());
        assertEquals(activity.getString(R.string.following_community_text), follow.getText().toString());
        // c 0 with null data counts as a successful follow.
        server.put("/user/nativeFollowCommunity/", "{\"c\":0,\"msg\":\"\",\"d\":null}");
        follow.performClick();
        AppRun.waitUntil(() -> activity.getString(R.string.followed_community_text).equals(follow.getText().toString()));
        sent = server.last("/user/nativeFollowCommunity/");
        assertEquals("5001", sent.params.get("userId"));
        assertEquals("s5001", sent.params.get("sessionId"));
        assertEquals("501", sent.params.get("appId"));
        // Clicking while followed sends an unfollow to its own path, and the label turns back.
        follow.performClick();
        AppRun.waitUntil(() -> activity.getString(R.string.following_community_text).equals(follow.getText().toString()));
        assertEquals("501", server.last("/user/nativeUnFollowCommunity/").params.get("appId"));
    }

    @Test
    public void aGameTabLoadsItsListTheNewTagsOpenTheTagListAndALoggedOutFollowAsksForALogin() {
        final MainActivity activity = AppRun.launch().get();
        activity.addFragment(AppDetailFragment.newInstance(501, "测试下载游戏"));
        AppRun.waitUntil(() -> AppRun.find(activity.getSupportFragmentManager(), AppDetailFragment2.class) != null);
        final Fragment detail = AppRun.find(activity.getSupportFragmentManager(), AppDetailFragment2.class);
        AppRun.waitUntil(() -> AppRun.texts(detail.getView()).contains("新手开荒攻略"));
        // The first essay list is fetched with type 0.
        assertEquals("0", server.last("/essay/nativeEssayList/").params.get("type"));

        // Logged out, the follow button opens the login page and sends no follow request.
        detail.getView().findViewById(R.id.tv_header_detail_app_follow_btn).performClick();
        AppRun.waitUntil(() -> activity.getCurrentFragment() instanceof LoginFragment);
        assertNull(server.last("/user/nativeFollowCommunity/"));
        activity.onBackPressed();
        AppRun.waitUntil(() -> activity.getCurrentFragment() instanceof AppDetailFragment);

        TextView tab = (TextView) detail.getView().findViewById(R.id.tv_gametab);
        tab.performClick();
        // The tab tap shows a popup, which is found as the latest one the application recorded.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView tabs = (ListView) popup.getContentView().findViewById(R.id.lv_game_tab);
        // The item view at position 2 is built straight from the adapter and clicked, so the tap
        // reaches that row's listener.
        tabs.getAdapter().getView(2, null, tabs).performClick();
        // Choosing that row fetches the list with type 1, relabels the tab and closes the popup.
        AppRun.waitUntil(() -> "1".equals(server.last("/essay/nativeEssayList/").params.get("type")));
        assertEquals("热度 ▼", tab.getText().toString());
        assertFalse(popup.isShowing());

        final View tags = detail.getView().findViewById(R.id.tv_community_essay_tag);
        // The tag view gets its listener only after the tags load, so the click waits for it.
        AppRun.waitUntil(() -> tags.hasOnClickListeners());
        tags.performClick();
        AppRun.waitUntil(() -> detail.getChildFragmentManager().findFragmentByTag("showf") != null);
        final View list = ((DialogFragment) detail.getChildFragmentManager().findFragmentByTag("showf")).getDialog().getWindow().getDecorView();
        // Both tags listed, one per line, show that the tag dialog has loaded.
        AppRun.waitUntil(() -> AppRun.texts(list).contains("攻略\n晒图"));
        Taps.tap(list, "晒图");
        // Tapping the second tag opens the essay search and fetches with labelId 2.
        AppRun.waitUntil(() -> activity.getCurrentFragment() instanceof AppEssaySearchFragment
                && "2".equals(server.last("/essay/nativeEssayList/").params.get("labelId")));
    }
}
