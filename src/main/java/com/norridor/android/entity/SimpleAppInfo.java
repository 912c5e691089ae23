/*
 * Holds one downloadable app as the server describes it, plus transient download, install and
 * button state derived from it. initAppInfoStatus reads the package manager and the
 * DownloadManager's task for the same URL, copies that task's progress and file into this object,
 * and then derives mAppStatus. handleOnClick switches on mAppStatus and, after handing a download
 * action to the DownloadManager, recomputes the state. equals and hashCode key on the download
 * URL, or on the package name when there is no URL, so a list item and its task compare as the
 * same app. Subclasses fill the fields in newInstanceConstructor and call initAppInfoStatus at the
 * end.
 */
package com.norridor.android.entity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.norridor.android.AppInstance;
import com.norridor.android.download.DownloadManager;
import com.norridor.android.util.ActivityUtil;
import com.norridor.android.util.PackageUtils;

import java.io.File;
import java.io.Serializable;

import org.json.JSONObject;

/**
 * A downloadable app: the server fields every app, gift and banner item carries, its download
 * and install state, and the action its download button runs. The JSON keys are the ones the
 * hand-written parsers (ListItem_App.newInstanceConstructor) read.
 */
public class SimpleAppInfo<T> implements Serializable {

    @SerializedName("appId")
    protected int mAppId;
    @SerializedName("name")
    protected String mAppName;
    @SerializedName("icon")
    protected String mAppIcon;
    @SerializedName("packageName")
    protected String mPackageName;
    @SerializedName("versionCode")
    protected int mVersionCode;
    @SerializedName("versionName")
    protected String mVersionName;
    @SerializedName("apkSize")
    protected String mApkSizeStr;
    /**
     * Byte count; setApkFileSizeLong also rewrites mApkSizeStr from it, while a direct field
     * write, as in the parsers, leaves the two separate.
     */
    @SerializedName("apkFileSize")
    protected long mApkFileSizeLong;
    /**
     * The download URL; it identifies the download task.
     */
    @SerializedName("owk")
    protected String mOwkUrl;
    @SerializedName("apkMd5")
    protected String mApkMd5;
    /**
     * Starts as true; false forces AppStatus.DISABLE before anything else is checked.
     */
    @SerializedName("download")
    protected boolean mIsDownload = true;
    @SerializedName("buttonLabel")
    protected String mDownloadLabel;

    /**
     * Transient, rebuilt by initAppInfoStatus: a null mDownloadStatus means no task exists for the
     * URL, and a null mInstallStatus means the package is not installed or has no name.
     */
    protected transient DownloadStatus mDownloadStatus;
    protected transient InstallStatus mInstallStatus;
    protected transient AppStatus mAppStatus;
    /**
     * Cached File for mDestFilePath, created lazily by getDestFile; being transient, only the path
     * survives serialization and the File is rebuilt on demand.
     */
    protected transient File mDestFile;
    /**
     * Unlike the statuses, the path and progress are serialized, so a restored object keeps its
     * last known download file and progress.
     */
    protected String mDestFilePath;
    protected int mCompleteProgress;

    /**
     * Subclasses fill themselves from a server item and return themselves; the base has no
     * fields of its own to read beyond the common ones.
     */
    public T newInstanceConstructor(JSONObject jObj, Context context) {
        // The base returns null; only a subclass override fills and returns an object.
        return null;
    }

    /**
     * Recomputes the install state from the package manager, the download state from the
     * DownloadManager's task for mOwkUrl, and from both the AppStatus the button shows.
     */
    public void initAppInfoStatus(Context context) {
        // Without a context nothing is recomputed and the previous statuses stay as they were.
        if (context == null) {
            return;
        }
        // Reset first so an uninstalled package, or a lookup that throws, leaves the install state
        // null, meaning not installed.
        mInstallStatus = null;
        if (!TextUtils.isEmpty(mPackageName)) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(mPackageName, 0);
                // Example: installed versionCode 5 against server mVersionCode 7 gives UPDATABLE;
                // 7 or higher gives INSTALLED. getPackageInfo throws NameNotFoundException for an
                // absent package, which the empty catch turns into a null state.
                mInstallStatus = info.versionCode < mVersionCode ? InstallStatus.UPDATABLE : InstallStatus.INSTALLED;
            } catch (Exception e) {
            }
        }
        // The DownloadManager may hold this very object as the task, or a different object that is
        // equal by URL.
        SimpleAppInfo task = TextUtils.isEmpty(mOwkUrl) ? null : DownloadManager.getInstance(context).getAppInfoByUrl(mOwkUrl);
        // No task: the download state is cleared, but progress and file path from an earlier task
        // are left as they were.
        if (task == null) {
            mDownloadStatus = null;
        } else if (task != this) {
            mDownloadStatus = task.mDownloadStatus;
            mCompleteProgress = task.mCompleteProgress;
            mDestFilePath = task.mDestFilePath;
            mDestFile = task.mDestFile;
        }
        // Derived last, because it reads both statuses and the file just copied.
        mAppStatus = computeAppStatus();
    }

    /**
     * Priority order: disabled, then installed, then the task state, then update versus download.
     * Example: an app installed at an older version with a PAUSED task gives RESUMABLE; the same
     * app with no task gives UPDATABLE.
     */
    private AppStatus computeAppStatus() {
        if (!mIsDownload) {
            return AppStatus.DISABLE;
        }
        // An installed current version is OPENABLE even while a download task for it still exists.
        if (mInstallStatus == InstallStatus.INSTALLED) {
            return AppStatus.OPENABLE;
        }
        if (mDownloadStatus != null) {
            switch (mDownloadStatus) {
                case PENDING:
                case DOWNLOADING:
                    return AppStatus.PAUSABLE;
                case PAUSED:
                    return AppStatus.RESUMABLE;
                case FAILED:
                    return AppStatus.RETRYABLE;
                case DISABLE:
                    return AppStatus.DISABLE;
                // A finished download counts only while its file exists; if the APK is gone the
                // switch falls through to the update or download choice below.
                case FINISHED:
                    File file = getDestFile();
                    if (file != null && file.exists()) {
                        return AppStatus.INSTALLABLE;
                    }
                    break;
            }
        }
        return mInstallStatus == InstallStatus.UPDATABLE ? AppStatus.UPDATABLE : AppStatus.DOWNLOADABLE;
    }

    /**
     * The download button's action for the current AppStatus: download, pause, resume, retry or
     * update go to the DownloadManager, an APK on disk is installed and an installed app opened.
     */
    public void handleOnClick(FragmentManager fragmentManager) {
        Context context = AppInstance.getInstance();
        // Computed on first click when no parse or refresh has set the status yet.
        if (mAppStatus == null) {
            initAppInfoStatus(context);
        }
        switch (mAppStatus) {
            case INSTALLABLE:
                ActivityUtil.installApk(context, this);
                break;
            case OPENABLE:
                ActivityUtil.launchByName(context, mPackageName);
                break;
            case DISABLE:
                break;
            // Download, pause, resume, retry and update all go through the same toggleDownload
            // call.
            default:
                DownloadManager.getInstance(context).toggleDownload(this);
                // Recomputed right away so getAppStatus reflects the task the toggle created or
                // changed.
                initAppInfoStatus(context);
                break;
        }
    }

    /**
     * Example: A (url u, package p) equals B (url u, package q), but C (no url, package p) does
     * not equal A; the package name decides only when neither side has a URL.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SimpleAppInfo)) {
            return false;
        }
        SimpleAppInfo other = (SimpleAppInfo) o;
        if (!TextUtils.isEmpty(mOwkUrl)) {
            return mOwkUrl.equals(other.mOwkUrl);
        }
        return TextUtils.isEmpty(other.mOwkUrl) && TextUtils.equals(mPackageName, other.mPackageName);
    }

    /**
     * Hashes the same key equals compares, so equal items share a hash; a null key hashes to 0.
     */
    @Override
    public int hashCode() {
        String key = !TextUtils.isEmpty(mOwkUrl) ? mOwkUrl : mPackageName;
        return key == null ? 0 : key.hashCode();
    }

    public int getAppId() {
        return mAppId;
    }

    public void setAppId(int appId) {
        mAppId = appId;
    }

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public String getAppIcon() {
        return mAppIcon;
    }

    public void setAppIcon(String appIcon) {
        mAppIcon = appIcon;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public void setVersionCode(int versionCode) {
        mVersionCode = versionCode;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public void setVersionName(String versionName) {
        mVersionName = versionName;
    }

    public String getApkSizeStr() {
        return mApkSizeStr;
    }

    public void setApkSizeStr(String apkSizeStr) {
        mApkSizeStr = apkSizeStr;
    }

    public long getApkFileSizeLong() {
        return mApkFileSizeLong;
    }

    /**
     * Keeps the display string in step with the byte count; a later setApkSizeStr can still
     * overwrite it.
     */
    public void setApkFileSizeLong(long apkFileSizeLong) {
        mApkFileSizeLong = apkFileSizeLong;
        mApkSizeStr = PackageUtils.formatFileSize(apkFileSizeLong);
    }

    public String getOwkUrl() {
        return mOwkUrl;
    }

    public void setOwkUrl(String owkUrl) {
        mOwkUrl = owkUrl;
    }

    public String getApkMd5() {
        return mApkMd5;
    }

    public void setApkMd5(String apkMd5) {
        mApkMd5 = apkMd5;
    }

    public boolean isDownload() {
        return mIsDownload;
    }

    public void setDownload(boolean download) {
        mIsDownload = download;
    }

    public String getDownloadLabel() {
        return mDownloadLabel;
    }

    public void setDownloadLabel(String downloadLabel) {
        mDownloadLabel = downloadLabel;
    }

    public DownloadStatus getDownloadStatus() {
        return mDownloadStatus;
    }

    public void setDownloadStatus(DownloadStatus downloadStatus) {
        mDownloadStatus = downloadStatus;
    }

    public AppStatus getAppStatus() {
        return mAppStatus;
    }

    public int getCompleteProgress() {
        return mCompleteProgress;
    }

    public void setCompleteProgress(int completeProgress) {
        mCompleteProgress = completeProgress;
    }

    /**
     * Builds the File from the path on first use and caches it; returns null when no path is set.
     */
    public File getDestFile() {
        if (mDestFile == null && !TextUtils.isEmpty(mDestFilePath)) {
            mDestFile = new File(mDestFilePath);
        }
        return mDestFile;
    }

    public String getDestFilePath() {
        return mDestFilePath;
    }

    /**
     * Drops the cached File so the next getDestFile builds it from the new path.
     */
    public void setDestFilePath(String destFilePath) {
        mDestFilePath = destFilePath;
        mDestFile = null;
    }
}
