/*
 * Scans every storage root from StorageDirs for APK archives on the background thread and streams
 * each readable one to the callback as an unchecked PackageClearModel. onPreExecute loads the
 * ignore filter and sets running. doInBackground then runs scanAll, which recurses through
 * scanPath into checkApk and loadApkInfo, and each hit goes through publishProgress to
 * onModelFound and callback.onPackageCleared. onPostExecute clears running and calls onClear.
 * Calling stop() from any thread ends every directory loop at its next entry, and ignoreFilter
 * must be set before scanning begins.
 */
package com.norridor.android.task;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.norridor.android.entity.PackageClearModel;
import com.norridor.android.entity.deserializer.primitive.AppDownloadTaskVo;
import com.norridor.android.task.callback.PackageClearCallback;
import com.norridor.android.util.PackageUtils;
import com.norridor.android.util.PathFilter;
import com.norridor.android.util.StorageDirs;

import java.io.File;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApkScanTask extends AsyncTask {

    /**
     * Checked before each directory entry. Clearing it stops the walk at the next entry, but the
     * archive currently being parsed still finishes and is published.
     */
    private boolean running;
    /**
     * Overwritten for every file and used only as a test of whether PackageManager can parse the
     * archive.
     */
    private PackageInfo packageInfo;
    private Context context;
    private PathFilter ignoreFilter;
    private PackageManager packageManager;
    /**
     * Needs at least one character before a lower-case ".apk" at the very end of the full path, so
     * "/sdcard/a.apk" matches while "/sdcard/a.APK" and "/sdcard/a.apk.bak" do not.
     */
    private final String apkSuffixRegex = ".+\\.apk$";
    private final Pattern apkPattern = Pattern.compile(apkSuffixRegex);

    private PackageClearCallback callback;

    public ApkScanTask(Context context, PackageClearCallback callback) {
        // The application context is kept so that a long scan does not hold on to the caller's
        // context.
        this.context = context.getApplicationContext();
        packageManager = this.context.getPackageManager();
        this.callback = callback;
    }

    /**
     * Returns null when PackageManager cannot parse the file or PackageUtils yields no task info.
     * Otherwise the task info gets the file's current length in bytes and the model starts
     * unchecked.
     */
    private PackageClearModel loadApkInfo(String filePath) {
        PackageClearModel clearModel = new PackageClearModel();
        packageInfo = packageManager.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
        if (packageInfo == null) {
            return null;
        } else {
            AppDownloadTaskVo task = PackageUtils.getApkTaskInfo(filePath, context);
            // 读取安装包信息失败时跳过该文件
            if (task == null) {
                return null;
            }
            File f = new File(filePath);
            task.setApkFileSizeLong(f.length());
            clearModel.setInfo(task);
            clearModel.setChecked(false);
        }
        return clearModel;
    }

    private void scanPath(File path) {
        // Inside the app's download folder, where ApkUnzipTask moves its APKs, every direct child
        // is parsed regardless of suffix, without recursion and without the ignore filter;
        // children that fail to parse are skipped.
        if (path.getPath().contains("/gamecenter/download")) {
            File[] files = path.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (!running) {
                        break;
                    }
                    File file = files[i];
                    PackageClearModel packageClearModel = loadApkInfo(file.getPath());
                    if (packageClearModel != null) {
                        publishProgress(new PackageClearModel[]{packageClearModel});
                    }
                }
            }
        } else {
            // Plain files are filtered by suffix, and directories are descended into unless their
            // bare name is excluded.
            if (!path.isDirectory()) {
                checkApk(path);
            } else {
                if (!isIgnored(path)) {
                    File[] files = path.listFiles();
                    if (files != null) {
                        for (int i = 0; i < files.length; i++) {
                            if (!running) {
                                break;
                            }
                            File file = files[i];
                            scanPath(file);
                        }
                    }
                }
            }
        }

    }

    /**
     * Only directories can be ignored, and only by their own name rather than their full path, so
     * a plain file always returns false.
     */
    private boolean isIgnored(File path) {
        boolean ignored = false;
        if (path.isDirectory()) {
            String name = path.getName();
            if (ignoreFilter.isExcluded(name)) {
                return true;
            }
        }
        return ignored;
    }

    private void checkApk(File file) {
        Matcher matcher = apkPattern.matcher(file.getPath());
        if (matcher.matches()) {
            PackageClearModel packageClearModel = loadApkInfo(file.getPath());
            if (packageClearModel == null) {
                return;
            }
            publishProgress(new PackageClearModel[]{packageClearModel});
        }
    }

    protected Void scanAll(Object... args) {
        Set<Entry<String, File>> entries = StorageDirs.getDirs().entrySet();
        for (Entry<String, File> entry : entries) {
            // The ignore filter is for the folders found under a storage root, not the root itself
            // (e.g. "0" of /storage/emulated/0)
            File[] files = entry.getValue().listFiles();
            // An unreadable root gives a null listing and is skipped by the loop condition.
            for (int i = 0; files != null && i < files.length; i++) {
                scanPath(files[i]);
            }
        }
        return null;
    }

    /**
     * Clearing running here makes isRunning report false once the scan has ended normally, before
     * the callback hears of it.
     */
    protected void onScanFinished(Void result) {
        super.onPostExecute(result);
        stop();
        if (callback != null) {
            callback.onClear();
        }
    }

    protected void onModelFound(PackageClearModel... result) {
        super.onProgressUpdate(result);
        if (callback != null) {
            // Each publishProgress call in this class carries exactly one model, so only index 0
            // is read.
            callback.onPackageCleared(result[0]);
        }
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return scanAll(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        // scanAll always returns null, so this passes null through.
        onScanFinished((Void) result);
    }

    @Override
    protected void onPreExecute() {
        // The filter is fetched on the UI thread before doInBackground starts, and isIgnored
        // depends on it being non-null.
        ignoreFilter = PathFilter.getInstance();
        start();
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        // The cast holds because every publishProgress call here passes a PackageClearModel array,
        // which arrives as the same array.
        onModelFound((PackageClearModel[]) values);
    }
}
