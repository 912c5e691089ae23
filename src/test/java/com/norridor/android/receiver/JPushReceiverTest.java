/*
 * Checks that push messages handled by JPushReceiver post notifications whose intents route
 * MainActivity to the screen they name, and that links and typed extras route the same way, with
 * the local ApiServer answering. push() builds a message intent, calls onReceive directly and
 * reads back the intent saved in the newest notification. open() starts MainActivity with an
 * intent and waits for the expected fragment and its view. Redirects under "key_ri" are started
 * only when they stay inside the app, and a "fragmentName" set from outside opens nothing.
 */
package com.norridor.android.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.norridor.android.AppRun;
import com.norridor.android.ui.activity.FullScreenActivity;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.appdetail.AppDetailFragment;
import com.norridor.android.ui.browser.BrowserWebFragment;
import com.norridor.android.ui.fragment2.SubjectDetailFragment;
import com.norridor.android.ui.fragment2.SubjectListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {

    private ApiServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Delivers a push message and returns the intent of the notification it posts, or null. */
    private Intent push(String title, String extraJson) {
        Intent message = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED");
        message.putExtra("cn.jpush.android.TITLE", title);
        message.putExtra("cn.jpush.android.MESSAGE", "正文");
        message.putExtra("cn.jpush.android.EXTRA", extraJson);
        // The receiver is called directly, so it runs at once on this thread rather than through a
        // broadcast.
        new JPushReceiver().onReceive(context, message);
        List<Notification> shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // The last notification is the newest; its content intent is a PendingIntent whose wrapped
        // intent the shadow returns, and null means nothing was posted.
        return shown.isEmpty() ? null : shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntent();
    }

    /** Opens MainActivity the way the system does for an intent, and waits for the screen it should route to. */
    private static Fragment open(Intent intent, Class<? extends Fragment> screen) {
        // setup takes the activity through create, start and resume so the intent is handled;
        // routing finishes asynchronously, hence the wait for both the fragment and its view.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        AppRun.waitUntil(() -> screen.isInstance(activity.getCurrentFragment()) && activity.getCurrentFragment().getView() != null);
        return activity.getCurrentFragment();
    }

    @Test
    public void pushNotificationsOpenTheScreensTheyName() {
        // A typed extra with type 2 and a targetId opens that subject's detail, which requests
        // subjectId 201 and shows its text.
        Intent topic = push("暑期专题", "{\"extra\":{\"type\":2,\"targetId\":201,\"title\":\"暑期专题\",\"url\":\"http://m.gamesite.example/s/201\"}}");
        final Fragment subject = open(topic, SubjectDetailFragment.class);
        AppRun.waitUntil(() -> AppRun.texts(subject.getView()).contains("这个夏天，和朋友一起玩这些游戏。"));
        assertEquals("201", server.last("/subject/nativeSubjectDetail/").params.get("subjectId"));

        Intent app = push("新游上线", "{\"uri\":\"owan://app/102\"}");
        open(app, AppDetailFragment.class);
        AppRun.waitUntil(() -> server.last("/api/nativeDetail/") != null);
        assertEquals("102", server.last("/api/nativeDetail/").params.get("appId"));

        // A message whose extra has only a "u" web address opens the browser fragment.
        Intent web = push("活动", "{\"u\":\"http://m.portal.example/event.html\"}");
        open(web, BrowserWebFragment.class);
    }

    @Test
    public void aPushWithABrokenAppUriOpensTheMainScreenAndAMessageNoticePostsNothing() {
        // A non-numeric app id is not routed: the notification still opens MainActivity, but
        // without a fragmentName extra.
        Intent broken = push("新游上线", "{\"uri\":\"owan://app/notanumber\"}");
        assertNull(broken.getStringExtra("fragmentName"));
        assertEquals(MainActivity.class.getName(), broken.getComponent().getClassName());

        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        Intent message = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED");
        message.putExtra("cn.jpush.android.CONTENT_TYPE", "message_notice");
        // A message_notice content type posts no notification.
        new JPushReceiver().onReceive(context, message);
        assertTrue(shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());
    }

    @Test
    public void linksAndTypedExtrasOpenTheirScreens() {
        Intent detail = new Intent(Intent.ACTION_VIEW, Uri.parse("jallarel://portal.example/m/detail/?id=103"));
        detail.setClass(context, MainActivity.class);
        open(detail, AppDetailFragment.class);
        AppRun.waitUntil(() -> server.last("/api/nativeDetail/") != null);
        assertEquals("103", server.last("/api/nativeDetail/").params.get("appId"));

        // rrrrrType 5 alone opens the subject list; adding rrrrrId opens that subject's detail
        // instead.
        Intent topics = MainActivity.createIntent(context).putExtra("rrrrrType", 5);
        final Fragment list = open(topics, SubjectListFragment.class);
        AppRun.waitUntil(() -> AppRun.texts(list.getView()).contains("经典街机合集"));
        Intent topic = MainActivity.createIntent(context).putExtra("rrrrrType", 5).putExtra("rrrrrId", 201)
                .putExtra("rrrrrUrl", "http://127.0.0.1/img/subject.png");
        final Fragment subject = open(topic, SubjectDetailFragment.class);
        AppRun.waitUntil(() -> AppRun.texts(subject.getView()).contains("这个夏天，和朋友一起玩这些游戏。"));

        // A redirect under key_ri to MainActivity itself is started as given, keeping its extras.
        Intent redirect = MainActivity.createIntent(context).putExtra("key_ri",
                MainActivity.createIntent(context).putExtra("rrrrrType", 6));
        Robolectric.buildActivity(MainActivity.class, redirect).setup();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(6, started.getIntExtra("rrrrrType", 0));
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        // A redirect to a view intent for a web address is not started.
        Intent foreign = MainActivity.createIntent(context).putExtra("key_ri",
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.portal.example/")));
        Robolectric.buildActivity(MainActivity.class, foreign).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("a redirect out of the app is not started", next == null || !Intent.ACTION_VIEW.equals(next.getAction()));

        // a screen named by another app's intent, or by a redirect in it, is not opened
        Intent named = MainActivity.createIntent(context).putExtra("fragmentName", SubjectListFragment.class.getCanonicalName());
        MainActivity shown = Robolectric.buildActivity(MainActivity.class, named).setup().get();
        // Half a second of idling gives routing time to act before checking that it opened
        // nothing.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(500));
        assertFalse(shown.getCurrentFragment() instanceof SubjectListFragment);
        // A redirect to FullScreenActivity carrying a fragmentName is not started at all.
        Intent pinned = MainActivity.createIntent(context).putExtra("key_ri", new Intent(context, FullScreenActivity.class)
                .putExtra("fragmentName", SubjectListFragment.class.getCanonicalName()));
        Robolectric.buildActivity(MainActivity.class, pinned).setup();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
