/*
 * Checks that a saved login outlives a simulated process restart and is renewed against ApiServer,
 * and that after a logout restoreLogin sends nothing. Each test starts its own server, resets the
 * singletons, and logs out before and after, so no session carries over between tests.
 */
package com.norridor.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.norridor.android.AppRun;
import com.norridor.android.login.LoginManager;

import net.jallarel.quavavel.android.config.ServerUrls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import okhttp3.HttpUrl;
import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {

    private ApiServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        restart();
        UserSession.getInstance().logout(app);
    }

    @After
    public void tearDown() {
        UserSession.getInstance().logout(app);
        server.stop();
    }

    /** What a new process has: no session object and no login manager yet. */
    private static void restart() throws Exception {
        // Clears each class's private static instance field through reflection and resets the
        // static session fields. Nothing else is reset, so state seen after restart comes from
        // what saveLogin and saveSession kept.
        for (Class<?> c : new Class<?>[] {UserSession.class, LoginManager.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        UserSession.userId = 0;
        UserSession.sessionId = null;
    }

    /**
     * Returns the first recorded request whose act parameter equals act, or null.
     */
    private ApiServer.Recorded sdkRequest(String act) {
        for (ApiServer.Recorded r : server.requests()) {
            if (act.equals(r.params.get("act"))) {
                return r;
            }
        }
        return null;
    }

    private int sdkRequests(String act) {
        int n = 0;
        for (ApiServer.Recorded r : server.requests()) {
            n += act.equals(r.params.get("act")) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void aQqLoginSurvivesARestartAndIsRenewedWhileALogoutIsForgotten() throws Exception {
        // logged in through QQ, saved the way LoginFragment saves it
        LoginManager.getInstance(app).saveLogin(1, "qq-open", "qq-token", "7776000");
        UserSession.getInstance().saveSession(app, 5001, "s-1");
        // The reply is registered under the SDK URL's path, so ApiServer returns it for requests
        // to that path.
        String sdkPath = HttpUrl.parse(ServerUrls.getSdkUrl(app)).encodedPath();
        server.put(sdkPath, "{\"c\":0,\"msg\":\"\",\"d\":{\"username\":\"linxiaoyu\",\"uid\":5001,\"sid\":\"s-2\","
                + "\"token\":\"t-2\",\"openid\":\"qq-open\"}}");

        restart();
        assertTrue(UserSession.isLoggedIn());
        assertEquals(5001, UserSession.userId);
        LoginManager.getInstance(app).restoreLogin();
        // sessionId changing to s-2 shows that the server's reply was applied.
        AppRun.waitUntil(() -> "s-2".equals(UserSession.sessionId));
        assertEquals("qq-token", sdkRequest("login_oauth").params.get("access_token"));
        // the login's record is applied once, and that login's own answer starts no other
        AppRun.waitUntil(() -> sdkRequests("login_token") == 1);
        // After the single login_token request, 30 more polling rounds, about 1.5 s of looper
        // time, must pass with the count still 1.
        final int[] polls = {0};
        AppRun.waitUntil(() -> ++polls[0] > 30);
        assertEquals(1, sdkRequests("login_token"));

        UserSession.getInstance().logout(app);
        restart();
        assertFalse(UserSession.isLoggedIn());
        int sent = server.requests().size();
        // The request count is compared right after restoreLogin: after a logout it must send no
        // request and leave sessionId null.
        LoginManager.getInstance(app).restoreLogin();
        assertEquals(sent, server.requests().size());
        assertNull(UserSession.sessionId);
    }
}
