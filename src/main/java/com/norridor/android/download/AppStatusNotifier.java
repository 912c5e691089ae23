/*
 * Keeps a process-wide list of listeners for install and uninstall events. notifyPackageChanged
 * first lets DownloadManager refresh the matching task, then calls each listener in the order it
 * was added, passing the same context and package name.
 */
package com.norridor.android.download;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 应用安装或卸载后通知界面刷新应用状态 (由 PackageInstallReceiver 调用)
 */
public class AppStatusNotifier {

    public interface AppStatusListener {
        void onAppStatusChanged(Context context, String packageName);
    }

    private static AppStatusNotifier instance;

    /**
     * Copy-on-write, so a listener may remove itself while being notified without breaking the
     * loop.
     */
    private final List<AppStatusListener> listeners = new CopyOnWriteArrayList<AppStatusListener>();

    public static synchronized AppStatusNotifier getInstance() {
        if (instance == null) {
            instance = new AppStatusNotifier();
        }
        return instance;
    }

    public void addListener(AppStatusListener listener) {
        // Null and duplicates are ignored, so each listener is called at most once per change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AppStatusListener listener) {
        listeners.remove(listener);
    }

    /**
     * 先更新下载任务的状态, 再通知界面
     */
    public void notifyPackageChanged(Context context, String packageName) {
        DownloadManager.getInstance(context).onPackageChanged(packageName);
        for (AppStatusListener listener : listeners) {
            try {
                // A listener's exception is swallowed so the remaining listeners still run.
                listener.onAppStatusChanged(context, packageName);
            } catch (Throwable t) {
            }
        }
    }
}
