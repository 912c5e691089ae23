package com.norridor.android.ui.appdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.norridor.android.AppRun;
import com.norridor.android.R;
import com.norridor.android.download.DownloadManager;
import com.norridor.android.ui.activity.FullScreenActivity;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.browser.BrowserImageFragment;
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
    private static final String OWK = "http://127.0.0.1/apk/501.apk";

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        server.put("/apk/501.apk", APK);
        server.put("/api/nativeDetail/", "{\"c\":0,\"msg\":\"\",\"d\":{\"app\":{\"appId\":501,\"name\":\"测试下载游戏\","
                + "\"packageName\":\"com.example.t501\",\"versionCode\":3,\"versionName\":\"1.0.3\",\"owk\":\"" + OWK + "\","
                + "\"apkSize\":\"1K\",\"apkFileSize\":" + APK.length() + ",\"apkMd5\":\"\",\"download\":true,\"buttonLabel\":\"下载\","
                + "\"description\":\"一款用来测试下载的游戏。\",\"screenshots\":[{\"imgUrl\":\"http://127.0.0.1/img/a.png\"},"
                + "{\"imgUrl\":\"http://127.0.0.1/img/b.png\"}],\"global_score\":\"7.5\",\"my_score\":\"\"},"
                + "\"recommends\":[],\"articles\":[],\"gifts\":[],\"showGamescore\":1}}");
    }

    @After
    public void tearDown() {
        // The download manager outlives a test: no test leaves the game's download behind.
        DownloadManager.getInstance(RuntimeEnvironment.getApplication()).deleteDownload(OWK);
        server.stop();
    }

    @Test
    public void theDetailDownloadsTheServedPackageAndTheAppManagerShowsAndDeletesIt() throws Exception {
        final MainActivity activity = AppRun.launch().get();
        activity.addFragment(AppDetailFragment.newInstance(501, "测试下载游戏"));
        AppRun.waitUntil(() -> AppRun.texts(activity.getWindow().getDecorView()).contains("一款用来测试下载的游戏。"));
        assertEquals("501", server.last("/api/nativeDetail/").params.get("appId"));

        activity.findViewById(R.id.tv_header_detail_app_btn).performClick();
        final DownloadManager downloads = DownloadManager.getInstance(activity);
        final File file = downloads.getDestFile(OWK);
        AppRun.waitUntil(() -> file.isFile() && file.length() == APK.length());
        assertEquals(APK, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        activity.addFragment(DownloadingFragment.newInstance());
        AppRun.waitUntil(() -> activity.getCurrentFragment() instanceof DownloadingFragment
                && AppRun.texts(activity.getCurrentFragment().getView()).contains("已下载：(1)"));
        View page = activity.getCurrentFragment().getView();
        assertTrue(AppRun.texts(page).contains("测试下载游戏"));

        Taps.tap(page, activity.getString(R.string.text_delete));
        final Fragment manager = activity.getCurrentFragment();
        AppRun.waitUntil(() -> manager.getChildFragmentManager().findFragmentByTag("showf") != null);
        DialogFragment confirm = (DialogFragment) manager.getChildFragmentManager().findFragmentByTag("showf");
        confirm.getDialog().getWindow().getDecorView().findViewById(R.id.tv_dialog_content_positive).performClick();
        AppRun.waitUntil(() -> !file.exists());
        assertFalse(AppRun.texts(page).contains("测试下载游戏"));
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
        try {
            activity.findViewById(R.id.tv_header_detail_app_btn).performClick();
            activity.addFragment(DownloadingFragment.newInstance());
            AppRun.waitUntil(() -> activity.getCurrentFragment() instanceof DownloadingFragment
                    && AppRun.texts(activity.getCurrentFragment().getView()).contains("下载中：(1)"));
            Taps.tap(activity.getCurrentFragment().getView(), activity.getString(R.string.text_pause));
        } finally {
            busy.countDown();
        }
        final View page = activity.getCurrentFragment().getView();
        AppRun.waitUntil(() -> AppRun.texts(page).contains("已暂停：(1)"));
        assertTrue(AppRun.texts(page).contains("下载任务暂停中，请继续"));
        assertFalse(file.exists());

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
        AppRun.waitUntil(() -> shots.getChildCount() == 2);

        shots.getChildAt(1).performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();
        FullScreenActivity screen = Robolectric.buildActivity(FullScreenActivity.class, full).setup().get();
        Fragment pages = screen.getSupportFragmentManager().findFragmentByTag("fullScreen");
        assertTrue(pages instanceof BrowserImageFragment);
        assertEquals(1, ((ViewPager) pages.getView().findViewById(R.id.vp_browser_image)).getCurrentItem());
        assertTrue(AppRun.texts(pages.getView()).contains(screen.getString(R.string.menu_text, 2, 2)));

        activity.findViewById(R.id.tv_header_score_average).performClick();
        AppRun.waitUntil(() -> activity.getCurrentFragment() instanceof ScoreEssayListFragment
                && server.last("/essay/nativeGamescoreList/") != null);
        assertEquals("501", server.last("/essay/nativeGamescoreList/").params.get("appId"));
    }
}
