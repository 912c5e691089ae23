/*
 * Unpacks a downloaded bundle, found at appInfo.getDestFile(), into a timestamped temp folder
 * under the storage root. The bundle must hold an APK, a text file naming a data directory, and a
 * data zip. The zip is extracted into root/<name>, the APK is moved into gamecenter/download under
 * an MD5-derived name, and that APK is then installed. Progress steps 5, 10, 20, 35, 50, 90 and
 * 100 go to DownloadStatusReporter through publishProgress. resultPath is written on the
 * background thread only on success and read in onUnpackFinished to start the install.
 */
package com.norridor.android.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.norridor.android.download.DownloadStatusReporter;
import com.norridor.android.entity.SimpleAppInfo;
import com.norridor.android.task.callback.ResultCallback;
import com.norridor.android.util.ToastUtils;
import com.norridor.android.j.cache.FileUtils;

import java.io.File;
import java.io.IOException;

import net.youmi.android.libs.common.coder.Md5Utils;
import net.youmi.android.libs.common.system.ApkUtils;
import net.youmi.android.libs.common.system.SdCardUtils;

/**
 * Apk包解压任务
 */
public class ApkUnzipTask extends AsyncTask {

    Context context;
    SimpleAppInfo appInfo;
    String tempDir;
    String resultPath;
    ResultCallback<Boolean> callback;

    public ApkUnzipTask(Context context, SimpleAppInfo appInfo) {
        this.context = context;
        this.appInfo = appInfo;
    }

    /**
     * Deletes the top-level entries of tempDir and then the folder itself, so it relies on
     * unpackApk having set tempDir first.
     */
    private void clearTempDir() {

        File tmpDir = new File(tempDir);
        if (tmpDir.exists() && tmpDir.isDirectory()) {
            File[] tmpFiles = tmpDir.listFiles();
            for (File tmpFile : tmpFiles) {
                tmpFile.delete();
            }
            tmpDir.delete();
        }

    }

    /**
     * Every failure path, including any Throwable caught at the end, yields false, and only a
     * completed move of the APK yields true.
     */
    protected Boolean unpackApk(Object... args) {
        try {

            if (!SdCardUtils.isAvailable(context)) {
                return false;
            }
            String zipFilePath = appInfo.getDestFile().getAbsolutePath();

            publishProgress(new Integer[]{10});
            // 临时文件夹路径
            tempDir = SdCardUtils.getRootPath() + "/gamecenter/tmps/" + System.currentTimeMillis();

            // 检测临时文件夹是否存在,如果存在,则删除掉,不存在,则创建它
            File tempDirFile = new File(tempDir);
            if (tempDirFile.exists()) {

                clearTempDir();

            } else {
                tempDirFile.mkdirs();
            }

            publishProgress(new Integer[]{20});

            // Extracts the outer bundle, whose top-level files are then classified by suffix.
            com.norridor.android.util.FileUtils.extract(zipFilePath, tempDirFile.getAbsolutePath());

            publishProgress(new Integer[]{35});

            if (tempDirFile.exists()) {
                File[] files = tempDirFile.listFiles();
                File apk = null;
                File txt = null;
                File zip = null;
                // Suffixes are matched without the dot, so "xapk" counts as an APK. When two files
                // share a suffix, the one listed later wins.
                for (File file : files) {
                    String filePath = file.getAbsolutePath();
                    if (filePath.endsWith("apk")) {
                        apk = file;
                    }
                    if (filePath.endsWith("txt")) {
                        txt = file;
                    }
                    if (filePath.endsWith("zip")) {
                        zip = file;
                    }
                }
                if (txt == null) {
                    return false;
                }
                // The file's text is used verbatim as a path relative to the storage root.
                String dirName = FileUtils.readFile(txt.getAbsolutePath());
                // 没有数据包目录名时不解压, 否则会解压到存储卡根目录
                if (TextUtils.isEmpty(dirName)) {
                    return false;
                }
                // The data zip is extracted before the APK's presence is checked, so a bundle
                // without an APK still unpacks its data and then returns false.
                if (zip == null) {
                    return false;
                } else {
                    try {
                        String rootPath = SdCardUtils.getRootPath();
                        String destDir = rootPath + "/" + dirName;
                        // For example, with root /storage/emulated/0 and a name of "../1", the
                        // canonical target is /storage/emulated/1, which lacks the
                        // "/storage/emulated/0/" prefix, so nothing is extracted.
                        if (!isInsideDir(new File(rootPath), new File(destDir))) {
                            return false;
                        }
                        publishProgress(new Integer[]{50});
                        com.norridor.android.util.FileUtils.extract(zip.getAbsolutePath(), destDir);
                        publishProgress(new Integer[]{90});
                    } catch (Exception e) {
                        return false;
                    }
                }
                if (apk == null) {
                    return false;
                } else {

                    boolean result = false;
                    File downloadFile = null;
                    try {
                        String downloadPath = SdCardUtils.getRootPath() + "/gamecenter/download/";
                        // Hashing the bundle's path means the same bundle path always maps to the
                        // same APK name in the download folder.
                        String name = Md5Utils.md5(zipFilePath) + ".apk";
                        downloadFile = new File(downloadPath, name);
                        new File(downloadPath).mkdirs();
                        // renameTo reports failure by returning false rather than throwing, for
                        // example when the move crosses filesystems.
                        result = apk.renameTo(downloadFile);
                    } catch (Exception e) {
                        result = false;
                    }

                    // The file's existence is checked as well as the rename's result before its
                    // path is handed to the installer.
                    if (result && downloadFile != null && downloadFile.exists()) {
                        resultPath = downloadFile.getAbsolutePath();
                    } else {
                        clearTempDir();
                        return false;
                    }

                    publishProgress(new Integer[]{100});
                    clearTempDir();
                    return true;
                }
            }
        } catch (Throwable tir) {

        }
        return false;
    }

    /**
     * Canonical paths resolve ".." and symlinks before comparing. The separator is appended so
     * that /sdcard0 is not taken as being inside /sdcard, while the base itself counts as inside.
     */
    private static boolean isInsideDir(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    protected void onUnpackFinished(Boolean result) {
        super.onPostExecute(result);
        try {
            if (callback != null) {
                callback.onSuccess(result);
            }
            // Progress is reported as 100 and finished whatever the outcome, before the branch
            // decides between installing and reporting failure.
            DownloadStatusReporter.reportProgress(context, appInfo, 100, true);
            // Guards against the null a failed cast or an unset result would give.
            if (result != null && result) {

                ToastUtils.show("解压成功, 即将进行安装.");
                ApkUtils.install(context, resultPath);

            } else {

                ToastUtils.show("哎呀，数据包解压失败了...");
                DownloadStatusReporter.reportFailure(context, appInfo);

            }
        } catch (Throwable e) {
        }
    }

    protected void onUnpackProgress(Integer... result) {
        super.onProgressUpdate(result);
        try {
            // Each publishProgress call here passes one percentage, and reporter errors are
            // swallowed so a progress step cannot stop the task.
            DownloadStatusReporter.reportProgress(context, appInfo, result[0], false);
        } catch (Exception e) {

        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        return unpackApk(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onUnpackFinished((Boolean) result);
    }

    @Override
    protected void onPreExecute() {
        try {
            // The first progress step, reported on the UI thread before any background work.
            DownloadStatusReporter.reportProgress(context, appInfo, 5, false);
        } catch (Throwable e) {
        }
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        onUnpackProgress((Integer[]) values);
    }
}
