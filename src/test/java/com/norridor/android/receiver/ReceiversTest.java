/*
 * Drives the app's broadcast receivers under Robolectric against a local API server that is
 * started fresh for each test and stopped after it. Push messages become notifications or an
 * unread-count request, package-added and package-removed broadcasts update a tracked download and
 * may delete its APK, an account-change broadcast is answered and brings MainActivity forward, and
 * an SMS fills a verification-code field. Broadcasts sent with sendBroadcast run when the main
 * looper is idled for a short virtual time. Package broadcasts instead go through deliver, which
 * calls the manifest's receivers directly and then idles longer. Tests share the server, the
 * application and singletons such as AppInstance and DownloadManager.
 */
package com.norridor.android.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.EditText;

import com.norridor.android.AppInstance;
import com.norridor.android.AppRun;
import com.norridor.android.R;
import com.norridor.android.download.DownloadManager;
import com.norridor.android.entity.data.DataCallCode;
import com.norridor.android.entity.AppStatus;
import com.norridor.android.entity.SimpleAppInfo;
import com.norridor.android.svcs.UserMsgService;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.resetpassword.ResetPasswordResetFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import standin.ApiServer;

/**
 * The receivers, each delivered the broadcast that its manifest entry or registration names.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    /**
     * Created in setUp and stopped in tearDown, so each test gets its own record of requests, read
     * back through last(path).
     */
    private ApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Advances the main looper's virtual clock and runs every message posted or due within that
     * time; work a receiver posts to the main thread has no visible effect until this runs.
     */
    private void idle(long millis) {
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void aPushMessageBecomesANotificationThatOpensItsPage() {
        // The receiver is matched on the action plus the app package as category; the extras carry
        // the title, the body and a JSON payload whose u field names the page to open.
        Intent push = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory("com.norridor.android");
        push.putExtra("cn.jpush.android.TITLE", "新活动");
        push.putExtra("cn.jpush.android.MESSAGE", "快来看看");
        push.putExtra("cn.jpush.android.EXTRA", "{\"u\":\"http://127.0.0.1/act/1\"}");
        app.sendBroadcast(push);
        // no usable field: the push opens the main screen
        app.sendBroadcast(new Intent(push).putExtra("cn.jpush.android.EXTRA", "{\"x\":1}"));
        // Ten virtual milliseconds let both broadcasts reach the receiver and post their
        // notifications.
        idle(10);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // Two notifications are expected, not one: the second push copies the first and replaces
        // only EXTRA, so it must get a different id or it would replace the first.
        assertEquals(2, all.size());
        // The notification with a URL is found under the URL string's hashCode as its id; the
        // intent saved in its PendingIntent must target MainActivity and carry the URL inside the
        // fragmentBundle extra.
        Intent opens = shadowOf(shadowOf(nm).getNotification("http://127.0.0.1/act/1".hashCode()).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("http://127.0.0.1/act/1", opens.getBundleExtra("fragmentBundle").getString("url"));
        // Without a u field the notification is found under id 0, and it still opens MainActivity.
        Intent fallback = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), fallback.getComponent().getClassName());
    }

    @Test
    public void aMessageNoticeAsksTheServerForTheUnreadCount() {
        // UserMsgService is created and started before the push, so the service is running when
        // the message_notice arrives.
        Robolectric.buildService(UserMsgService.class).create().startCommand(0, 1);
        Intent push = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory("com.norridor.android");
        push.putExtra("cn.jpush.android.CONTENT_TYPE", "message_notice");
        app.sendBroadcast(push);
        idle(10);
        // The request may be recorded only after idling returns, so the test polls the server
        // before checking for the vc parameter.
        AppRun.waitUntil(() -> server.last("/essay/nativeUncheckMsg/") != null);
        assertNotNull(server.last("/essay/nativeUncheckMsg/").params.get("vc"));
    }

    /**
     * Registers a download for the package and writes 2048 bytes where DownloadManager expects its
     * APK, so the install handling finds a real file; that size is the 2.00KB the auto-delete
     * toast reports.
     */
    private File downloaded(String packageName) throws Exception {
        SimpleAppInfo info = new SimpleAppInfo();
        info.setAppId(31);
        info.setAppName("测试游戏甲");
        info.setPackageName(packageName);
        info.setVersionCode(2);
        info.setOwkUrl(server.baseUrl() + "/apk/" + packageName + ".apk");
        DownloadManager.getInstance(app).addDownload(info);
        File apk = DownloadManager.getInstance(app).getDestFile(info.getOwkUrl());
        // A fresh sandbox may lack the parent directories, and FileOutputStream would throw
        // without them.
        apk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[2048]);
        }
        return apk;
    }

    /** Robolectric matches no data filter of a manifest receiver: deliver to those the manifest names. */
    private void deliver(Intent intent) {
        // Each receiver resolved from the manifest for the intent is called synchronously, with
        // the application as its context.
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(intent)) {
            receiver.onReceive(app, intent);
        }
        // Idles far longer than the 10 ms used elsewhere, so work the receivers post with a delay
        // has run before any assertion.
        idle(600);
    }

    /**
     * The installed package gets versionCode 2, the same as the download record made by
     * downloaded.
     */
    private void install(String packageName) {
        PackageInfo installed = new PackageInfo();
        installed.packageName = packageName;
        installed.versionCode = 2;
        shadowOf(app.getPackageManager()).installPackage(installed);
        // The package name travels in a package: URI, the form the platform uses for these
        // broadcasts.
        deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
    }

    @Test
    public void anInstalledDownloadIsOpenableAndItsApkDeletedWhenTheSettingSaysSo() throws Exception {
        // Auto-delete lives on the AppInstance singleton and outlasts a test, so each test sets it
        // explicitly.
        AppInstance.getInstance().setAutoDelete(true);
        File apk = downloaded("a.b");
        install("a.b");

        assertFalse(apk.exists());
        // The toast names the app and the freed size, with the 2048-byte file shown as 2.00KB.
        assertEquals(app.getString(R.string.toast_package_delete_save, "测试游戏甲", "2.00KB"), ShadowToast.getTextOfLatestToast());
        SimpleAppInfo stored = DownloadManager.getInstance(app).getAppInfoByPackage("a.b");
        assertEquals(AppStatus.OPENABLE, stored.getAppStatus());

        // The record fetched before removal is checked afterwards, so the assertion passes only if
        // that same object is moved off OPENABLE.
        shadowOf(app.getPackageManager()).deletePackage("a.b");
        deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:a.b")));
        assertTrue(stored.getAppStatus() != AppStatus.OPENABLE);
    }

    @Test
    public void withoutAutoDeleteTheApkStays() throws Exception {
        AppInstance.getInstance().setAutoDelete(false);
        File apk = downloaded("a.c");
        install("a.c");
        // With the setting off, the file written by downloaded survives the install.
        assertTrue(apk.exists());
    }

    @Test
    public void anAccountChangeAnswersTheCallerAndBringsTheAppToFront() {
        // The extras name the calling package, the action to answer with, and whether the
        // destination activity is reordered to the front.
        Intent change = new Intent("net.jallarel.quavavel.android.account.change");
        change.putExtra("src_packagename", "com.game.one");
        change.putExtra("action_callback", "com.game.one.ACCOUNT_CHANGED");
        change.putExtra("dest_activity_reorder_to_front", true);
        app.sendBroadcast(change);
        idle(10);

        Intent answer = null;
        // Every broadcast the application sent is scanned and the last one with the callback
        // action is kept; if none was sent, answer stays null and the next line fails.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.game.one.ACCOUNT_CHANGED".equals(sent.getAction())) {
                answer = sent;
            }
        }
        assertEquals("com.game.one", answer.getPackage());
        // The started activity must be MainActivity, with the change-account page as its data URI.
        Intent front = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());
        assertEquals("jallarel://portal.example/m/changeAccount/", front.getDataString());
    }

    /** An SMS-DELIVER PDU in UCS-2 with the given body. */
    private static byte[] smsPdu(String body) throws Exception {
        // UTF-16BE gives two bytes per character, so the 20-character body of the first SMS below
        // becomes 40 bytes.
        byte[] text = body.getBytes("UTF-16BE");
        // All header bytes are fixed except the last, which holds the encoded body's length in
        // bytes, 40 for that first body.
        byte[] head = {0x00, 0x04, 0x0B, (byte) 0x91, 0x31, 0x58, 0x12, 0x34, 0x56, (byte) 0xF7, 0x00, 0x08,
                0x62, 0x10, 0x21, 0x10, 0x20, 0x30, 0x00, (byte) text.length};
        byte[] pdu = new byte[head.length + text.length];
        System.arraycopy(head, 0, pdu, 0, head.length);
        System.arraycopy(text, 0, pdu, head.length, text.length);
        return pdu;
    }

    @Test
    public void anSmsFillsTheCodeFieldOfTheScreenThatRegisteredIt() throws Exception {
        // The reset-password fragment is added before the SMS arrives, since the code must reach
        // the screen that registered for it.
        MainActivity activity = AppRun.launch().get();
        activity.addFragment(ResetPasswordResetFragment.newInstance("tester", 5, "13800001111", new DataCallCode("中国", "86")));
        idle(10);

        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The pdus extra is an array with one raw PDU per message part, the form the SMS broadcast
        // carries.
        sms.putExtra("pdus", new Object[]{smsPdu("您的验证码是1234567，十分钟内有效")});
        app.sendBroadcast(sms);
        idle(10);
        EditText code = (EditText) activity.findViewById(R.id.edt_reset_password_reset_smscode);
        // The seven digits are taken out of the body and written into the fragment's code field.
        assertEquals("1234567", code.getText().toString());

        // a code at the very start is found, a longer number is not a code
        sms.putExtra("pdus", new Object[]{smsPdu("7654321是验证码"), smsPdu("订单12345678已发货")});
        app.sendBroadcast(sms);
        idle(10);
        // One broadcast carries two PDUs: seven digits at the start of the first and an
        // eight-digit number in the second; the field ends up with 7654321, so the eight digits
        // were not taken as a code.
        assertEquals("7654321", code.getText().toString());
    }
}
