/*
 * Opens the share entry on the third tab and checks what each share button hands to the WeChat and
 * QQ SDK classes, which record requests in static lists that setUp empties. WeChat friends and
 * Moments requests are read back from WXAPIFactory.SENT, while the QZone share starts
 * QQ_EntryActivity and lands in Tencent.SHARED. A fresh API server is started for each test.
 */
package com.norridor.android.sharesdk;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.norridor.android.AppRun;
import com.norridor.android.R;
import com.norridor.android.sharesdk.activity.QQ_EntryActivity;
import com.norridor.android.ui.activity.MainActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendsShareTest {

    private ApiServer server;
    /**
     * Assigned by the test itself and torn down in tearDown, so every test must set it before
     * tearDown runs.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        // The static lists outlive a test, so they are emptied before each one.
        WXAPIFactory.SENT.clear();
        Tencent.SHARED.clear();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void invitingSendsTheAppLinkToWeChatMomentsAndQZone() {
        controller = AppRun.launch();
        final MainActivity activity = controller.get();
        ((ViewGroup) activity.findViewById(R.id.rg_tabs)).getChildAt(2).performClick();
        // The share entry appears only after the tab's page loads, so its view is polled for
        // before it is clicked.
        AppRun.waitUntil(() -> activity.findViewById(R.id.layout_me_share) != null && activity.findViewById(R.id.layout_me_share).isShown());
        activity.findViewById(R.id.layout_me_share).performClick();
        AppRun.waitUntil(() -> activity.findViewById(R.id.layout_share_wx_friends) != null);

        activity.findViewById(R.id.layout_share_wx_friends).performClick();
        activity.findViewById(R.id.layout_share_wx_mm).performClick();
        assertEquals(2, WXAPIFactory.SENT.size());
        SendMessageToWX.Req friends = WXAPIFactory.SENT.get(0);
        // Requests are kept in click order: scene 0 for the friends share and scene 1 for Moments,
        // each with its own description string.
        assertEquals(0, friends.scene);
        assertEquals(activity.getString(R.string.invite_you_to_jallarel), friends.message.title);
        assertEquals(activity.getString(R.string.share_norridor_description_1), friends.message.description);
        assertEquals(1, WXAPIFactory.SENT.get(1).scene);
        assertEquals(activity.getString(R.string.share_norridor_description_2), WXAPIFactory.SENT.get(1).message.description);

        // Drains every activity start recorded so far, so the next start read is the QQ entry
        // screen.
        while (Shadows.shadowOf(activity.getApplication()).getNextStartedActivity() != null) {
            // the permission screen of the first start
        }
        activity.findViewById(R.id.layout_share_qq_zone).performClick();
        Intent qq = Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(QQ_EntryActivity.class.getName(), qq.getComponent().getClassName());
        // The shadow application only records the start, so QQ_EntryActivity is built from that
        // intent and set up here for the share to happen.
        Robolectric.buildActivity(QQ_EntryActivity.class, qq).setup();
        // Polled because the share may be recorded after setup returns.
        AppRun.waitUntil(() -> Tencent.SHARED.size() == 1);
        Bundle shared = Tencent.SHARED.get(0);
        assertEquals("http://app.gamehub.example", shared.getString("targetUrl"));
        assertEquals(activity.getString(R.string.invite_you_to_jallarel), shared.getString("title"));
    }
}
