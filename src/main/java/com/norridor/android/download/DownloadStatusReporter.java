/*
 * Shows one notification per download, with the id taken from the owk URL's hashCode, so progress,
 * completion and failure for the same URL replace each other in place. Every id that is shown goes
 * into shownIds so reportIdle can cancel them all, and cancel removes it again. Tapping any of
 * these notifications opens MainActivity with a fragmentName extra naming the downloading page.
 */
package com.norridor.android.download;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.norridor.android.R;
import com.norridor.android.entity.SimpleAppInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * 通知栏的下载进度: 每个下载地址一条通知, 点击打开下载管理
 */
public class DownloadStatusReporter {

    /**
     * 主界面按 fragmentName 打开下载管理 (MainActivity.handleIntent)
     */
    private static final String MAIN_ACTIVITY = "com.norridor.android.ui.activity.MainActivity";
    private static final String DOWNLOADING_FRAGMENT = "com.norridor.android.ui.fragment2.DownloadingFragment";

    /**
     * Read and changed only under its own lock because callers may be on different threads.
     */
    private static final Set<Integer> shownIds = new HashSet<Integer>();

    public static NotificationCompat.Builder createNotificationBuilder(Context context, PendingIntent contentIntent,
                                                                       String message, String title) {
        return new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setTicker(title)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(contentIntent);
    }

    /**
     * 应用安装完成, 去掉它的下载通知
     */
    public static void onAppInstalled(Context context, String owkUrl) {
        if (owkUrl != null) {
            // Uses the same hashCode id as reportProgress, so it removes that URL's notification;
            // two URLs with equal hash codes would share one notification.
            cancel(context, owkUrl.hashCode());
        }
    }

    public static void reportProgress(Context context, SimpleAppInfo appInfo, int percent, boolean done) {
        // With percent 42 and done false this shows 42% and an ongoing bar at 42 of 100.
        String message = done ? "下载完成" : percent + "%";
        NotificationCompat.Builder builder = createNotificationBuilder(context, createContentIntent(context),
                message, appInfo.getAppName());
        if (done) {
            // A finished notification clears when tapped, while an unfinished one is ongoing and
            // cannot be swiped away.
            builder.setAutoCancel(true);
        } else {
            builder.setOngoing(true).setProgress(100, percent, false);
        }
        // appInfo.getOwkUrl() must not be null, or hashCode throws before anything is shown.
        notify(context, appInfo.getOwkUrl().hashCode(), builder);
    }

    public static void reportFailure(Context context, SimpleAppInfo appInfo) {
        NotificationCompat.Builder builder = createNotificationBuilder(context, createContentIntent(context),
                "下载失败", appInfo.getAppName());
        builder.setAutoCancel(true);
        notify(context, appInfo.getOwkUrl().hashCode(), builder);
    }

    /**
     * 没有下载任务了, 清掉所有下载通知
     */
    public static void reportIdle(Context context) {
        Integer[] ids;
        synchronized (shownIds) {
            // Ids are copied first, because cancel takes the same lock and removes from the set
            // while the loop runs.
            ids = shownIds.toArray(new Integer[shownIds.size()]);
        }
        for (Integer id : ids) {
            cancel(context, id);
        }
    }

    private static PendingIntent createContentIntent(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), MAIN_ACTIVITY);
        intent.putExtra("fragmentName", DOWNLOADING_FRAGMENT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Every notification uses request code 0 and the same intent, so FLAG_UPDATE_CURRENT makes
        // them share one PendingIntent; FLAG_IMMUTABLE stops a sender from filling in the intent.
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static void notify(Context context, int id, NotificationCompat.Builder builder) {
        try {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The id is recorded only after notify succeeds; on any error it is left unrecorded.
            nm.notify(id, builder.build());
            synchronized (shownIds) {
                shownIds.add(id);
            }
        } catch (Throwable t) {
        }
    }

    private static void cancel(Context context, int id) {
        try {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(id);
            synchronized (shownIds) {
                shownIds.remove(id);
            }
        } catch (Throwable t) {
        }
    }
}
