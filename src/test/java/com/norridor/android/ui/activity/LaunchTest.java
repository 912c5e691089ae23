/*
 * Launches MainActivity against a server whose home endpoint serves HOME and checks two things:
 * the splash is already gone when launch returns and the home list shows, and the update answer's
 * noDialog field decides whether a fragment tagged update is shown. Each test stubs its own update
 * answer before launching.
 */
package com.norridor.android.ui.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.norridor.android.AppRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * A successful home answer with one section holding two games; the tests wait for the games'
     * names to appear in the window.
     */
    private static final String HOME = "{\"c\":0,\"msg\":\"\",\"d\":{\"header\":{},\"list\":[{\"id\":7,\"name\":\"精品推荐\",\"list\":["
            + "{\"appId\":11,\"name\":\"测试游戏甲\",\"packageName\":\"a.b\",\"versionCode\":1},"
            + "{\"appId\":12,\"name\":\"测试游戏乙\",\"packageName\":\"a.c\",\"versionCode\":1}]}]}}";

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        // Stubbed in setUp because both tests launch onto the home list.
        server.put("/api/nativeIndex/v2/", HOME);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void splashGivesWayToTheHomeListAndAnOfferedUpdateShowsItsDialog() {
        // noDialog 0 together with an apk URL is the answer that should bring up the update
        // dialog.
        server.put("/client/nativeCommonClientUpdate/", "{\"c\":0,\"msg\":\"\",\"d\":{\"versionCode\":460,"
                + "\"versionName\":\"4.6.0\",\"noDialog\":0,\"apkUrl\":\"http://127.0.0.1/apk/app.apk\"}}");
        final MainActivity activity = AppRun.launch().get();

        // Checked straight after launch, with no wait: by then no fragment is tagged splash.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("splash"));
        AppRun.waitUntil(() -> AppRun.texts(activity.getWindow().getDecorView()).contains("测试游戏乙"));
        AppRun.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("update") != null);
        // The home request must carry a key parameter, whatever its value.
        assertNotNull(server.last("/api/nativeIndex/v2/").params.get("key"));
    }

    @Test
    public void anUpdateAnswerThatAsksForNoDialogShowsNone() {
        server.put("/client/nativeCommonClientUpdate/", "{\"c\":0,\"msg\":\"\",\"d\":{\"versionCode\":460,\"noDialog\":1}}");
        final MainActivity activity = AppRun.launch().get();

        // Waiting for the update request and the list first means the missing dialog is not just
        // an answer that has not come yet.
        AppRun.waitUntil(() -> server.last("/client/nativeCommonClientUpdate/") != null);
        AppRun.waitUntil(() -> AppRun.texts(activity.getWindow().getDecorView()).contains("测试游戏甲"));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("update"));
    }
}
