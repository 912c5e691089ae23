/*
 * Turns JPush broadcasts into app behaviour: onReceive routes each one by its action string, and
 * only message-received and notification-opened do any work. A message of type message_notice just
 * asks UserMsgService for the unread count. Any other message has its EXTRA JSON parsed. A nested
 * extra object becomes a PushInfo-driven notification. Without one, a uri or u field picks an
 * app-detail or browser screen inside MainActivity. Every path swallows exceptions, so a malformed
 * payload shows no notification and never fails the broadcast.
 */
package com.norridor.android.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.norridor.android.download.DownloadStatusReporter;
import com.norridor.android.entity.PushInfo;
import com.norridor.android.push.CrashReporter;
import com.norridor.android.report.StatsReporter;
import com.norridor.android.svcs.UserMsgService;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.appdetail.AppDetailFragment;
import com.norridor.android.ui.browser.BrowserWebFragment;

import net.youmi.android.libs.common.json.JsonUtils;

import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {

    private void handleRegistration() {
    }

    /**
     * Returns nothing. The visible result is a posted notification or an unread-count request, and
     * any Throwable from parsing, intents or the notification service is caught at the end.
     */
    private void handleMessageReceived(final Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String title = bundle.getString("cn.jpush.android.TITLE");
                String message = bundle.getString("cn.jpush.android.MESSAGE");
                String type = bundle.getString("cn.jpush.android.CONTENT_TYPE");
                String extra = bundle.getString("cn.jpush.android.EXTRA");

                // message_notice messages carry nothing to display, so they refresh the unread
                // count and skip JSON parsing entirely.
                if ("message_notice".equals(type)) {
                    UserMsgService.getInstance().requestUnreadCount();
                } else {
                    JSONObject jsonObject = JsonUtils.toJsonObject(extra);
                    // The nested lookup is given a null default, so a missing extra key yields
                    // null and selects the uri/u branch below instead of throwing.
                    JSONObject extraJson = JsonUtils.getJsonObject(jsonObject, "extra", (JSONObject) null);
                    if (jsonObject != null) {
                        if (extraJson != null) {
                            PushInfo pushInfo = new PushInfo().newInstanceConstructor(extraJson, context);
                            if (pushInfo != null) {
                                Intent intentRet = CrashReporter.createPushIntent(context, pushInfo);
                                // The title hash is both the PendingIntent request code and the
                                // notification id. A later push with the same title replaces the
                                // earlier notification and updates its intent through
                                // FLAG_UPDATE_CURRENT instead of stacking. A null title throws
                                // here, is swallowed, and nothing is shown.
                                int notificationFlag = pushInfo.getTitle().hashCode();
                                PendingIntent contentIntent = PendingIntent.getActivity(context, notificationFlag, intentRet, PendingIntent.FLAG_UPDATE_CURRENT
                                        | PendingIntent.FLAG_IMMUTABLE);
                                NotificationCompat.Builder b = DownloadStatusReporter.createNotificationBuilder(context, contentIntent, message, title);
                                b.setAutoCancel(true);
                                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                nm.notify(notificationFlag, b.build());
                            }
                        } else {
                            // 没有 extra 时根据 uri 或 u 字段决定打开的页面
                            int appId = 0;
                            // These stay null and 0 when neither field is present or the uri
                            // cannot be used, and both fall back further down.
                            Intent intentRet = null;
                            int notificationFlag = 0;

                            if (jsonObject.has("uri")) {
                                try {
                                    String uriString = jsonObject.getString("uri");
                                    // The hash of the whole uri string becomes the notification
                                    // id, so repeating the same uri replaces the earlier
                                    // notification.
                                    notificationFlag = uriString.hashCode();
                                    Uri uri = Uri.parse(uriString);
                                    String schema = uri.getScheme();
                                    // Only the owan scheme is acted on. For example, a uri whose
                                    // last path segment is 123 opens AppDetailFragment with appId
                                    // 123. Other schemes leave intentRet null. A non-numeric
                                    // segment throws NumberFormatException, which the inner catch
                                    // absorbs, leaving appId 0 and the default intent.
                                    if (schema != null && schema.equals("owan")) {
                                        String id = uri.getLastPathSegment();
                                        appId = Integer.parseInt(id);
                                        Bundle arg = new Bundle(1);
                                        arg.putInt("appId", appId);
                                        intentRet = MainActivity.createFragmentIntent(context, AppDetailFragment.class, arg);
                                    }
                                } catch (Throwable t) {
                                }
                            } else if (jsonObject.has("u")) {
                                // The u value is opened as a web address in BrowserWebFragment,
                                // and its hash is the notification id.
                                String urlString = jsonObject.getString("u");
                                notificationFlag = urlString.hashCode();
                                Bundle arg = new Bundle();
                                arg.putString("url", urlString);
                                intentRet = MainActivity.createFragmentIntent(context, BrowserWebFragment.class, arg);
                            }

                            // Falls back to a plain MainActivity launch when no target screen was
                            // resolved.
                            if (intentRet == null) {
                                intentRet = MainActivity.createIntent(context);
                            }
                            // putExtras overwrites keys of the same name, so removing these two
                            // first means the push payload can never supply or replace
                            // fragmentName or fragmentBundle on the launch intent.
                            bundle.remove("fragmentName");
                            bundle.remove("fragmentBundle");
                            intentRet.putExtras(bundle);
                            // The activity is launched from a broadcast rather than from an
                            // activity, so it must start in a new task.
                            intentRet.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            PendingIntent contentIntent = PendingIntent.getActivity(context, notificationFlag, intentRet, PendingIntent.FLAG_UPDATE_CURRENT
                                    | PendingIntent.FLAG_IMMUTABLE);
                            NotificationCompat.Builder b = DownloadStatusReporter.createNotificationBuilder(context, contentIntent, message, title);
                            b.setAutoCancel(true);
                            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            nm.notify(notificationFlag, b.build());
                            // The SHOW stat is sent only for a successfully parsed owan app id,
                            // and only after notify succeeds.
                            if (appId != 0) {
                                StatsReporter.getInstance().report(appId, StatsReporter.ReportAction.SHOW);
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // do not care any exception
        }
    }

    private void handleNotificationReceived(Context context, Intent intent) {
    }

    /**
     * A tapped notification's raw extras go straight to CrashReporter.openNotification, and any
     * exception is dropped.
     */
    private void handleNotificationOpened(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            CrashReporter.openNotification(context, bundle);
        } catch (Exception e) {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("cn.jpush.android.intent.REGISTRATION".equals(action)) {
            handleRegistration();
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(action)) {
            handleMessageReceived(context, intent);
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(action)) {
            handleNotificationReceived(context, intent);
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(action)) {
            handleNotificationOpened(context, intent);
        }
    }
}
