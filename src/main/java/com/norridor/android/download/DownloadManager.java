/*
 * Tracks app downloads keyed by their owk URL. apps holds each task's info, tasks holds the
 * downloader's task objects once the downloader asks for a storage location, and downloadingList
 * is the sorted view for the UI. User actions and downloader callbacks both change a status and
 * end in onStatusChanged, which saves the whole list to SharedPreferences, recomputes the info's
 * status, then re-sorts the list and notifies listeners on the main thread. Completion may hand
 * the file to an unzip task or the installer. The apps monitor guards both maps; listener lists
 * are copy-on-write so they can change during notification.
 */
package com.norridor.android.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.norridor.android.AppInstance;
import com.norridor.android.entity.DownloadStatus;
import com.norridor.android.entity.SimpleAppInfo;
import com.norridor.android.entity.deserializer.primitive.AppDownloadTaskVo;
import com.norridor.android.task.ApkUnzipTask;
import com.norridor.android.util.SoundPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.youmi.android.libs.common.coder.Md5Utils;
import net.youmi.android.libs.common.download.fetch.UrlFetchTask;
import net.youmi.android.libs.common.download.listener.DownloadTaskObserver;
import net.youmi.android.libs.common.download.naming.FileNamer;
import net.youmi.android.libs.common.download.storage.StorageLocator;
import net.youmi.android.libs.common.download.task.DownloadTask;
import net.youmi.android.libs.common.system.ApkUtils;
import net.youmi.android.libs.common.system.SdCardUtils;
import net.youmi.android.libs.common.task.TaskExecutor;
import net.youmi.android.libs.download.DownloadAdapter;
import net.youmi.android.libs.download.DownloadConstants;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用下载管理: 下载任务按下载地址(owk)保存, 任务列表存在SharedPreferences中, 进程重启后暂停中的任务可以继续.
 * 状态和进度在主线程通知给界面.
 */
public class DownloadManager extends DownloadAdapter {

    /**
     * 下载状态变化(开始、暂停、完成、失败、删除)
     */
    public interface AppStatusListener {
        void onAppStatusChanged(SimpleAppInfo appInfo);
    }

    /**
     * 下载进度, speed 为每秒字节数
     */
    public interface AppInfoListener {
        /**
         * progress is an integer 0 to 100 computed in handleProgress, and it is delivered on the
         * main thread.
         */
        void onDownloadProgress(String owkUrl, int progress, long speed);
    }

    private static final String PREFS_NAME = "download_store";
    private static final String KEY_APPS = "apps";

    private static DownloadManager instance;

    /**
     * 所有任务, 按加入的先后
     */
    private final Map<String, SimpleAppInfo> apps = new LinkedHashMap<String, SimpleAppInfo>();
    /**
     * 已交给下载器的任务对象, 用于暂停、继续和删除
     */
    private final Map<String, DownloadTask> tasks = new LinkedHashMap<String, DownloadTask>();
    /**
     * 给下载管理界面的列表: 下载中, 暂停和失败, 已完成; 只在主线程改动
     */
    private final List<SimpleAppInfo> downloadingList = new ArrayList<SimpleAppInfo>();

    private final List<AppStatusListener> statusListeners = new CopyOnWriteArrayList<AppStatusListener>();
    private final List<AppInfoListener> infoListeners = new CopyOnWriteArrayList<AppInfoListener>();

    /**
     * Every list rebuild and listener call is posted through this main-thread handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private DownloadManager(Context context) {
        super(context);
        // Only onProgress does anything here; status changes for start, pause, failure and
        // completion are made in the handle overrides below.
        registerListener(new DownloadTaskObserver() {
            @Override
            public void onStarted(DownloadTask task) {
            }

            @Override
            public void onProgress(DownloadTask task, long completed, long total, int status, long speed) {
                handleProgress(task, completed, total, speed);
            }

            @Override
            public void onPaused(DownloadTask task) {
            }

            @Override
            public void onCompleted(DownloadTask task) {
            }

            @Override
            public void onCancelled(DownloadTask task) {
            }

            @Override
            public void onFailed(DownloadTask task) {
            }
        });
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            // 先赋值再读取任务列表: 读取时 initAppInfoStatus 会再次调用 getInstance
            instance = new DownloadManager(context);
            // synchronized is reentrant, so a nested getInstance on the same thread returns this
            // instance even though loading has not finished.
            instance.loadStore();
        }
        return instance;
    }

    // ------------------------------------------------------------------ 任务操作

    /**
     * 下载按钮的动作: 没有任务或已失败时开始下载, 下载中暂停, 暂停时继续
     */
    public void toggleDownload(SimpleAppInfo appInfo) {
        // A null info or empty URL is ignored, since the URL is the key of every map.
        if (appInfo == null || TextUtils.isEmpty(appInfo.getOwkUrl())) {
            return;
        }
        SimpleAppInfo stored = getAppInfoByUrl(appInfo.getOwkUrl());
        // The stored copy decides the action, not the caller's object: PENDING or DOWNLOADING
        // pauses, PAUSED resumes, and FAILED, FINISHED or no entry starts a new download.
        DownloadStatus status = stored == null ? null : stored.getDownloadStatus();
        if (status == DownloadStatus.PENDING || status == DownloadStatus.DOWNLOADING) {
            pauseDownload(appInfo.getOwkUrl());
        } else if (status == DownloadStatus.PAUSED) {
            resumeDownload(appInfo.getOwkUrl());
        } else {
            addDownload(appInfo);
        }
    }

    /**
     * 加入一个下载任务并开始下载
     */
    public void addDownload(SimpleAppInfo appInfo) {
        String url = appInfo.getOwkUrl();
        SimpleAppInfo stored;
        // The caller's object is copied on first add so later UI edits do not reach the stored
        // entry; a repeat add reuses the stored entry and only resets its path and status.
        synchronized (apps) {
            stored = apps.get(url);
            if (stored == null) {
                stored = copyOf(appInfo);
                apps.put(url, stored);
            }
            stored.setDestFilePath(getDestFile(url).getAbsolutePath());
            stored.setDownloadStatus(DownloadStatus.PENDING);
            // Dropping the old task object means pause and resume do nothing to a previous task
            // until getStorageLocator records the new one.
            tasks.remove(url);
        }
        onStatusChanged(stored);
        // When enqueue returns false the entry is marked FAILED at once.
        if (!enqueue(url, stored.getAppName())) {
            updateStatus(url, DownloadStatus.FAILED);
        }
    }

    public void pauseDownload(String url) {
        // Without a downloader task, for example while still queued, only the stored status
        // becomes PAUSED; with one, this method sets no status itself.
        DownloadTask task = getTask(url);
        if (task != null) {
            task.pause();
        } else {
            updateStatus(url, DownloadStatus.PAUSED);
        }
    }

    public void resumeDownload(String url) {
        DownloadTask task = getTask(url);
        // Only a task whose control is CONTROL_PAUSE is resumed in place, with the status moved to
        // PENDING first; any other case starts again through addDownload with the stored info.
        if (task != null && task.getControl() == DownloadTask.CONTROL_PAUSE) {
            updateStatus(url, DownloadStatus.PENDING);
            task.resume();
        } else {
            // 进程重启后没有下载器任务, 重新加入; 有md5时已下载的部分会继续
            SimpleAppInfo stored = getAppInfoByUrl(url);
            if (stored != null) {
                addDownload(stored);
            }
        }
    }

    /**
     * 取消下载: 停止并丢掉已下载的部分, 任务从列表中去掉
     */
    public void cancelDownload(String url) {
        DownloadTask task = getTask(url);
        if (task != null) {
            task.cancel();
        }
        // Passing false removes only the partial file, so an already finished apk stays on the
        // card.
        removeApp(url, false);
    }

    /**
     * 删除任务和它的文件
     */
    public void deleteDownload(String url) {
        DownloadTask task = getTask(url);
        if (task != null) {
            task.delete();
        }
        // Passing true removes the finished apk as well as the partial file.
        removeApp(url, true);
    }

    // ------------------------------------------------------------------ 查询

    public SimpleAppInfo getAppInfo(String url) {
        return getAppInfoByUrl(url);
    }

    public SimpleAppInfo getAppInfoByUrl(String url) {
        if (url == null) {
            return null;
        }
        synchronized (apps) {
            return apps.get(url);
        }
    }

    public SimpleAppInfo getAppInfoByPackage(String packageName) {
        if (packageName == null) {
            return null;
        }
        synchronized (apps) {
            // Scans in insertion order; if two tasks share a package name, the earliest added one
            // is returned.
            for (SimpleAppInfo info : apps.values()) {
                if (packageName.equals(info.getPackageName())) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * 下载进度百分比, 没有任务时为0
     */
    public int getProgress(String url) {
        SimpleAppInfo info = getAppInfoByUrl(url);
        // Returns the percent last stored by handleProgress or handleCompleted.
        return info == null ? 0 : info.getCompleteProgress();
    }

    /**
     * 下载的文件: 存储卡的 gamecenter/download 目录下, 以下载地址的md5命名
     */
    public File getDestFile(String url) {
        // Two calls with the same URL always give the same path, which is what FileNamer,
        // StorageLocator and removeApp depend on.
        return new File(SdCardUtils.getRootPath() + "/gamecenter/download/", Md5Utils.md5(url) + ".apk");
    }

    /**
     * 下载管理界面的列表, 依次为下载中、暂停和失败、已完成的任务; 状态变化后在主线程重新排列
     */
    public List<SimpleAppInfo> getDownloadingList() {
        // Built on first use; while no task exists this rebuilds on every call and returns an
        // empty list.
        if (downloadingList.isEmpty()) {
            rebuildDownloadingList();
        }
        return downloadingList;
    }

    public int getDownloadingCount() {
        return countStatus(DownloadStatus.PENDING, DownloadStatus.DOWNLOADING);
    }

    /**
     * 未完成的任务数, 包括下载中的
     */
    public int getUnfinishedCount() {
        // FINISHED entries are not counted.
        return countStatus(DownloadStatus.PENDING, DownloadStatus.DOWNLOADING, DownloadStatus.PAUSED,
                DownloadStatus.FAILED);
    }

    public int getTotalCount() {
        synchronized (apps) {
            return apps.size();
        }
    }

    /**
     * 还没有下载完的任务数
     */
    public int getTaskCount() {
        return getUnfinishedCount();
    }

    // ------------------------------------------------------------------ 监听

    public void addAppStatusListener(AppStatusListener listener) {
        if (listener != null && !statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    public void removeAppStatusListener(AppStatusListener listener) {
        statusListeners.remove(listener);
    }

    public void addAppInfoListener(AppInfoListener listener) {
        if (listener != null && !infoListeners.contains(listener)) {
            infoListeners.add(listener);
        }
    }

    public void removeAppInfoListener(AppInfoListener listener) {
        infoListeners.remove(listener);
    }

    /**
     * 安装或卸载了一个应用后, 重新计算相关任务的状态
     */
    public void onPackageChanged(String packageName) {
        // Goes through onStatusChanged, so the store is rewritten and listeners are told even
        // though the download status itself has not changed.
        SimpleAppInfo info = getAppInfoByPackage(packageName);
        if (info != null) {
            onStatusChanged(info);
        }
    }

    // ------------------------------------------------------------------ 下载器回调

    @Override
    protected FileNamer getFileNamer() {
        return new FileNamer() {
            @Override
            public String nameFor(DownloadTask task, String filename) {
                // The filename argument is ignored so the name always matches getDestFile.
                return getDestFile(task.getUrl()).getName();
            }
        };
    }

    /**
     * 下载开始前调用: 记下任务对象, 给它已知的md5和大小
     */
    @Override
    protected StorageLocator getStorageLocator(final DownloadTask task) {
        // Gives the task the stored md5 and size when present; an empty md5 or a size of zero or
        // less is left unset.
        SimpleAppInfo info = getAppInfoByUrl(task.getUrl());
        if (info != null) {
            if (!TextUtils.isEmpty(info.getApkMd5())) {
                task.setChecksum(info.getApkMd5());
            }
            if (info.getApkFileSizeLong() > 0) {
                task.setExpectedSize(info.getApkFileSizeLong());
            }
        }
        synchronized (apps) {
            // This is where tasks gains its entry, so getTask returns null for a download that has
            // not reached this point.
            tasks.put(task.getUrl(), task);
        }
        return new StorageLocator() {
            @Override
            public File locate(String name) {
                // The name argument is ignored; the file is always the md5-named path.
                return getDestFile(task.getUrl());
            }
        };
    }

    /**
     * 探测下载地址失败时任务还没开始, 下载器不回调失败, 这里标记为失败
     */
    @Override
    public void onFetchFailed(UrlFetchTask task, DownloadTask dTask) {
        // The base method runs first, then the task is marked FAILED.
        super.onFetchFailed(task, dTask);
        if (dTask != null) {
            updateStatus(dTask.getUrl(), DownloadStatus.FAILED);
        }
    }

    @Override
    protected void handleStarted(DownloadTask task) {
        updateStatus(task.getUrl(), DownloadStatus.DOWNLOADING);
    }

    @Override
    protected void handlePaused(DownloadTask task) {
        updateStatus(task.getUrl(), DownloadStatus.PAUSED);
    }

    @Override
    protected void handleFailed(DownloadTask task) {
        // Forgetting the task first means a retry through addDownload does not find a stale task
        // object.
        forgetTask(task);
        SimpleAppInfo info = updateStatus(task.getUrl(), DownloadStatus.FAILED);
        if (info != null) {
            // The failure notification is sent only when the URL is still stored.
            DownloadStatusReporter.reportFailure(context, info);
        }
    }

    @Override
    protected void handleCancelled(DownloadTask task) {
        forgetTask(task);
    }

    @Override
    protected void handleDeleted(DownloadTask task) {
        forgetTask(task);
    }

    @Override
    protected void handleCompleted(DownloadTask task) {
        forgetTask(task);
        SimpleAppInfo info = getAppInfoByUrl(task.getUrl());
        if (info == null) {
            return;
        }
        // Progress is forced to 100 because the last progress callback may have reported less.
        info.setCompleteProgress(100);
        updateStatus(task.getUrl(), DownloadStatus.FINISHED);
        DownloadStatusReporter.reportProgress(context, info, 100, true);
        try {
            // Any error from the sound is swallowed so it cannot stop the install step.
            if (AppInstance.getInstance().isPlayDownloadComplete()) {
                SoundPlayer.getInstance(context).playSound();
            }
        } catch (Throwable t) {
        }
        final File file = task.getFile();
        final SimpleAppInfo finished = info;
        // Zip inspection and install are posted to the main thread; any failure there is swallowed
        // and the download stays FINISHED.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isDataPack(file)) {
                        // 带数据包的游戏: 解压数据包后安装
                        TaskExecutor.execute(new ApkUnzipTask(context, finished));
                    } else if (AppInstance.getInstance().isAutoInstall()) {
                        ApkUtils.install(context, file.getAbsolutePath());
                    }
                } catch (Throwable t) {
                }
            }
        });
    }

    private void handleProgress(DownloadTask task, long completed, long total, final long speed) {
        final String url = task.getUrl();
        SimpleAppInfo info = getAppInfoByUrl(url);
        if (info == null || total <= 0) {
            return;
        }
        // Whole percent: 2,500,000 of 10,000,000 bytes gives 25. Multiplying before dividing keeps
        // the precision, and completed times 100 stays within long for real file sizes.
        final int progress = (int) (completed * 100 / total);
        // An unchanged percent is skipped unless speed is 0 or less, so listeners get at most one
        // update per percent while bytes arrive, but still hear a zero-speed report.
        if (progress == info.getCompleteProgress() && speed > 0) {
            return;
        }
        info.setCompleteProgress(progress);
        // The notification is updated on the calling thread, before the listener post.
        DownloadStatusReporter.reportProgress(context, info, progress, false);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AppInfoListener listener : infoListeners) {
                    try {
                        listener.onDownloadProgress(url, progress, speed);
                    } catch (Throwable t) {
                    }
                }
            }
        });
    }

    // ------------------------------------------------------------------ 内部

    private DownloadTask getTask(String url) {
        synchronized (apps) {
            return tasks.get(url);
        }
    }

    private void forgetTask(DownloadTask task) {
        synchronized (apps) {
            // Removes the entry only if it is this same task object, so a late callback from an
            // older task cannot drop a newer task for the same URL.
            if (tasks.get(task.getUrl()) == task) {
                tasks.remove(task.getUrl());
            }
        }
    }

    private SimpleAppInfo updateStatus(String url, DownloadStatus status) {
        // Returns null for a URL no longer stored, for example after cancelDownload, so late
        // callbacks for a removed task change nothing.
        SimpleAppInfo info = getAppInfoByUrl(url);
        if (info != null) {
            info.setDownloadStatus(status);
            onStatusChanged(info);
        }
        return info;
    }

    private void removeApp(String url, boolean deleteFile) {
        SimpleAppInfo info;
        synchronized (apps) {
            info = apps.remove(url);
            tasks.remove(url);
        }
        File file = getDestFile(url);
        // The partial file, the destination path plus FILE_SUFFIX, is always removed.
        new File(file.getPath() + DownloadConstants.FILE_SUFFIX).delete();
        if (deleteFile) {
            file.delete();
        }
        if (info != null) {
            // Status null and progress 0 go out with the final notification so the UI shows the
            // app as not downloaded; the entry is already out of apps, so saveStore leaves it out.
            info.setDownloadStatus(null);
            info.setCompleteProgress(0);
            onStatusChanged(info);
        }
    }

    /**
     * 保存任务列表, 重新计算状态, 然后在主线程重排列表并通知界面
     */
    private void onStatusChanged(final SimpleAppInfo info) {
        // Runs on whichever thread changed the status, and saveStore rewrites the whole list every
        // time.
        saveStore();
        info.initAppInfoStatus(context);
        handler.post(new Runnable() {
            @Override
            public void run() {
                rebuildDownloadingList();
                for (AppStatusListener listener : statusListeners) {
                    try {
                        // Listeners receive the same object that stays in apps.
                        listener.onAppStatusChanged(info);
                    } catch (Throwable t) {
                    }
                }
            }
        });
    }

    /**
     * One pass into three groups keeps insertion order inside each group: apps A FINISHED, B
     * PAUSED, C DOWNLOADING give C, B, A. FAILED and a null status both go in the middle group.
     */
    private void rebuildDownloadingList() {
        List<SimpleAppInfo> downloading = new ArrayList<SimpleAppInfo>();
        List<SimpleAppInfo> unfinished = new ArrayList<SimpleAppInfo>();
        List<SimpleAppInfo> finished = new ArrayList<SimpleAppInfo>();
        synchronized (apps) {
            for (SimpleAppInfo info : apps.values()) {
                DownloadStatus status = info.getDownloadStatus();
                if (status == DownloadStatus.PENDING || status == DownloadStatus.DOWNLOADING) {
                    downloading.add(info);
                } else if (status == DownloadStatus.FINISHED) {
                    finished.add(info);
                } else {
                    unfinished.add(info);
                }
            }
        }
        // Must run on the main thread, since the UI holds this same list.
        downloadingList.clear();
        downloadingList.addAll(downloading);
        downloadingList.addAll(unfinished);
        downloadingList.addAll(finished);
    }

    private int countStatus(DownloadStatus... statuses) {
        int count = 0;
        synchronized (apps) {
            for (SimpleAppInfo info : apps.values()) {
                for (DownloadStatus status : statuses) {
                    // Passing the same status twice counts each matching entry twice.
                    if (info.getDownloadStatus() == status) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * 数据包: 压缩包里直接放着apk文件, 由 ApkUnzipTask 解压
     */
    private static boolean isDataPack(File file) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(file);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                // Only top-level entries count: game.apk qualifies, lib/x.apk does not. Any error
                // opening or reading the file returns false.
                if (name.indexOf('/') < 0 && name.endsWith(".apk")) {
                    return true;
                }
            }
        } catch (Throwable t) {
        } finally {
            try {
                if (zip != null) {
                    zip.close();
                }
            } catch (Throwable t) {
            }
        }
        return false;
    }

    private static SimpleAppInfo copyOf(SimpleAppInfo from) {
        // The copy carries identity, size, URL and md5 only; addDownload then sets status and
        // path.
        AppDownloadTaskVo to = new AppDownloadTaskVo();
        to.setAppId(from.getAppId());
        to.setAppName(from.getAppName());
        to.setAppIcon(from.getAppIcon());
        to.setPackageName(from.getPackageName());
        to.setVersionCode(from.getVersionCode());
        to.setVersionName(from.getVersionName());
        to.setApkFileSizeLong(from.getApkFileSizeLong());
        to.setApkSizeStr(from.getApkSizeStr());
        to.setOwkUrl(from.getOwkUrl());
        to.setApkMd5(from.getApkMd5());
        return to;
    }

    private void saveStore() {
        JSONArray array = new JSONArray();
        try {
            synchronized (apps) {
                for (SimpleAppInfo info : apps.values()) {
                    JSONObject json = new JSONObject();
                    json.put("appId", info.getAppId());
                    json.put("name", info.getAppName());
                    json.put("icon", info.getAppIcon());
                    json.put("packageName", info.getPackageName());
                    json.put("versionCode", info.getVersionCode());
                    json.put("versionName", info.getVersionName());
                    json.put("apkSize", info.getApkSizeStr());
                    json.put("apkFileSize", info.getApkFileSizeLong());
                    json.put("owk", info.getOwkUrl());
                    json.put("apkMd5", info.getApkMd5());
                    json.put("status", info.getDownloadStatus() == null ? null : info.getDownloadStatus().name());
                    json.put("progress", info.getCompleteProgress());
                    array.put(json);
                }
            }
        } catch (Throwable t) {
        }
        prefs().edit().putString(KEY_APPS, array.toString()).apply();
    }

    private void loadStore() {
        try {
            JSONArray array = new JSONArray(prefs().getString(KEY_APPS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                AppDownloadTaskVo info = new AppDownloadTaskVo().newInstanceConstructor(json, context);
                if (info == null || TextUtils.isEmpty(info.getOwkUrl())) {
                    continue;
                }
                // A missing status reads as PAUSED; an unknown name makes valueOf throw, and the
                // outer catch then skips all remaining entries.
                DownloadStatus status = DownloadStatus.valueOf(json.optString("status", DownloadStatus.PAUSED.name()));
                // 上次没有下载完的任务暂停着, 等用户继续
                if (status == DownloadStatus.PENDING || status == DownloadStatus.DOWNLOADING) {
                    status = DownloadStatus.PAUSED;
                }
                info.setDownloadStatus(status);
                info.setCompleteProgress(json.optInt("progress", 0));
                // The destination path is recomputed from the URL rather than stored.
                info.setDestFilePath(getDestFile(info.getOwkUrl()).getAbsolutePath());
                synchronized (apps) {
                    apps.put(info.getOwkUrl(), info);
                }
                // Runs after the put, so the entry is already in apps when its status is
                // recomputed.
                info.initAppInfoStatus(context);
            }
        } catch (Throwable t) {
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
