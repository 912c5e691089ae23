package com.norridor.android.ui.messageboard;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.norridor.android.AppRun;
import com.norridor.android.R;
import com.norridor.android.account.UserSession;
import com.norridor.android.svcs.UserMsgService;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.fragment2.MessageCenterFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {

    private ApiServer server;
    private ActivityController<MainActivity> controller;
    private ServiceController<UserMsgService> service;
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
        service.destroy();
        UserSession.getInstance().logout(activity);
        server.stop();
    }

    private MessageCenterFragment center() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageCenterFragment && f.getView() != null) {
                return (MessageCenterFragment) f;
            }
        }
        return null;
    }

    @Test
    public void unreadRepliesShowOnTheBadgeUntilTheMessageCenterListsThem() {
        // the system starts the service that the application asked for
        Intent asked = null;
        for (Intent started; (started = Shadows.shadowOf(activity.getApplication()).getNextStartedService()) != null; ) {
            if (UserMsgService.class.getName().equals(started.getComponent().getClassName())) {
                asked = started;
            }
        }
        service = Robolectric.buildService(UserMsgService.class, asked).create();
        controller.pause().resume();

        final TextView badge = (TextView) activity.findViewById(R.id.tv_menu_msg_sum);
        AppRun.waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString());
        assertEquals("s-1", server.last("/essay/nativeUncheckMsg/").params.get("sessionId"));

        activity.findViewById(R.id.layout_menu_msg).performClick();
        AppRun.waitUntil(() -> center() != null && AppRun.texts(center().getView()).contains("辅助选哪个？"));
        AppRun.waitUntil(() -> AppRun.texts(center().getView()).contains("羡慕！"));
        AppRun.waitUntil(() -> badge.getVisibility() != View.VISIBLE);
    }
}
