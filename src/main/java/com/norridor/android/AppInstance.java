/*
 * Holds process-wide state for the app. onCreate registers this object as the static instance and
 * starts tracking activities. It then reads the channel id and five settings from preferences,
 * sets up HTTP, restores the saved login and starts two background services. After start, the
 * settings live only in the fields: the setters change the field and nothing else, so preferences
 * are read again only at the next process start. The activity tracker keeps the list that exit()
 * finishes and the started count that isForeground() reads.
 */
package com.norridor.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.norridor.android.account.UserSession;
import com.norridor.android.login.LoginManager;
import com.norridor.android.request2.ApiUrls;
import com.norridor.android.svcs.NewEssayListenerService;
import com.norridor.android.svcs.UserMsgService;
import com.norridor.android.util.ChannelReader;
import com.norridor.android.util.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

import net.melvono.common.http.HttpManager;

/**
 * The application: the process-wide settings flags, the channel id, which activities run, and
 * the start of what the app needs before any screen (HTTP, the saved login, the message
 * services).
 */
public class AppInstance extends Application {

    /**
     * The APK entry whose name ends with this suffix carries the channel id (see ChannelReader).
     */
    private static final String CHANNEL_SUFFIX = ".chn";

    /**
     * Set only in onCreate, so getInstance() returns null for any code that runs before the
     * application object is created.
     */
    private static AppInstance instance;

    private int channel;
    /**
     * Every activity created and not yet destroyed, in creation order; exit() finishes them all.
     */
    private final List<Activity> activities = new ArrayList<Activity>();
    /**
     * Started minus stopped activities. Android starts the next activity before stopping the one
     * it replaces, so the count stays above zero while moving between screens.
     */
    private int startedActivities;

    // Settings (the "comm_ddd" preferences), each held once and read under all its names.
    private boolean saveFlow = false;
    private boolean autoDelete = false;
    private boolean autoInstall = true;
    private boolean msgToast = true;
    private boolean playDownloadComplete = true;

    // Flags of the current launch.
    private boolean firstOpen;
    private boolean startupChecked;
    private boolean hasUpdate;
    private boolean hasEssentials;
    private boolean redirectLaunch;
    private boolean guideShown = true;
    private boolean headerLinkEnabled = false;

    public static AppInstance getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the steps below so that anything they reach through getInstance(), such as
        // UserSession.getInstance(), finds this object rather than null.
        instance = this;
        // Registered before any activity exists, so the list and the started count see every
        // activity of the process from the first.
        registerActivityLifecycleCallbacks(new ActivityTracker());
        channel = ChannelReader.getChannelId(this, CHANNEL_SUFFIX);
        // Each default matches the field's initial value, so a missing key leaves the setting as
        // declared. The auto-install setting is stored under a key of another form,
        // comm_auto_install.
        saveFlow = PrefsUtils.getBoolean2(this, "comm_ddd", "saveFlow", false);
        autoDelete = PrefsUtils.getBoolean2(this, "comm_ddd", "autoDelete", false);
        autoInstall = PrefsUtils.getBoolean2(this, "comm_ddd", "comm_auto_install", true);
        msgToast = PrefsUtils.getBoolean2(this, "comm_ddd", "msgToast", true);
        playDownloadComplete = PrefsUtils.getBoolean2(this, "comm_ddd", "playDownloadComplete", true);

        // HTTP is set up before the login is restored. UserSession.refreshUserInfo returns early
        // while HttpManager has no API, so a profile load reached from the restore needs this step
        // done first.
        HttpManager.getInstance().init("http://service.example/", ApiUrls.getGson(),
                getCacheDir().getAbsolutePath(), "http_cache");
        LoginManager.getInstance(this).restoreLogin();
        // Both starts share one try: if the first throws, the second is not attempted either.
        try {
            startService(new Intent(this, UserMsgService.class));
            startService(new Intent(this, NewEssayListenerService.class));
        } catch (IllegalStateException e) {
            // Android 8+ refuses to start services while the process runs in the background
            // (started for a broadcast); they start with the next launch.
        }
    }

    /**
     * The channel id, sent as "chn" with requests.
     */
    public int getChannel() {
        return channel;
    }

    /**
     * Same value as getChannel().
     */
    public int getChannelId() {
        return channel;
    }

    /**
     * Also the channel id; no separate client id is kept.
     */
    public int getClientId() {
        return channel;
    }

    /**
     * The session id of the logged-in user.
     */
    public String getToken() {
        return UserSession.getInstance().getSessionId();
    }

    /**
     * Whether an activity of the app is started (on screen).
     */
    public boolean isForeground() {
        // For example, the count is 1 after A starts, 2 after B starts and 1 after A stops: still
        // true, since B is on screen.
        return startedActivities > 0;
    }

    /**
     * Closes every activity and stops the message service.
     */
    public void exit() {
        // Iterates over a copy, because finishing leads to onActivityDestroyed removing entries
        // from the live list.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        stopService(new Intent(this, UserMsgService.class));
    }

    /**
     * "Save mobile data": no pictures in pages.
     */
    public boolean isSaveFlow() {
        return saveFlow;
    }

    /**
     * Same flag as isSaveFlow(), under another name.
     */
    public boolean isSaveFlowEnabled() {
        return saveFlow;
    }

    /**
     * Also the save-flow flag: no-photo mode is that same setting.
     */
    public boolean isNoPhotoMode() {
        return saveFlow;
    }

    /**
     * Changes the in-memory flag only; onCreate is the only place in this class that reads it from
     * preferences.
     */
    public void setSaveFlow(boolean saveFlow) {
        this.saveFlow = saveFlow;
    }

    /**
     * Delete an APK once its app is installed.
     */
    public boolean isAutoDelete() {
        return autoDelete;
    }

    public boolean isAutoDeleteApk() {
        return autoDelete;
    }

    public void setAutoDelete(boolean autoDelete) {
        this.autoDelete = autoDelete;
    }

    public boolean isAutoInstall() {
        return autoInstall;
    }

    public void setAutoInstall(boolean autoInstall) {
        this.autoInstall = autoInstall;
    }

    /**
     * Receive message notices.
     */
    public boolean isMsgToast() {
        return msgToast;
    }

    public void setMsgToast(boolean msgToast) {
        this.msgToast = msgToast;
    }

    public boolean isPlayDownloadComplete() {
        return playDownloadComplete;
    }

    public void setPlayDownloadComplete(boolean playDownloadComplete) {
        this.playDownloadComplete = playDownloadComplete;
    }

    public void setFirstOpen(boolean firstOpen) {
        this.firstOpen = firstOpen;
    }

    /**
     * Whether the checks that follow the splash (update check) have run in this launch.
     */
    public boolean isStartupChecked() {
        return startupChecked;
    }

    public void setStartupFlag(boolean startupChecked) {
        this.startupChecked = startupChecked;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    public void setHasEssentials(boolean hasEssentials) {
        this.hasEssentials = hasEssentials;
    }

    public void setRedirectLaunch(boolean redirectLaunch) {
        this.redirectLaunch = redirectLaunch;
    }

    /**
     * True while the app detail guide is still to be shown.
     */
    public boolean isGuideShown() {
        return guideShown;
    }

    public void setGuideShown(boolean guideShown) {
        this.guideShown = guideShown;
    }

    public boolean isHeaderLinkEnabled() {
        return headerLinkEnabled;
    }

    /**
     * Lifecycle hooks that keep activities and startedActivities current; the resume, pause and
     * save-state hooks have nothing to track.
     */
    private class ActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activities.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivities--;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
        }
    }
}
