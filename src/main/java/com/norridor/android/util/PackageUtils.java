/*
 * Package-manager helpers for APK metadata, installed apps, file size text and file deletion, plus
 * a broadcast handshake with another app. getApkTaskInfo and getInstalledAppInfo both fill an
 * AppDownloadTaskVo with label, package name, version and icon, the first from an APK file on disk
 * and the second from an installed package. sendAccountChangeBroadcast records an AppRecord,
 * broadcasts to a target package and launches that package if no callback arrives before a
 * timeout. Several methods swallow failures and return null or nothing.
 */
package com.norridor.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;

import com.norridor.android.entity.deserializer.primitive.AppDownloadTaskVo;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.jallarel.quavavel.android.model.AppRecord;
import net.jallarel.quavavel.android.diag.Logger;
import net.jallarel.quavavel.android.manager.AccountManager2;
import net.jallarel.quavavel.android.manager.DeviceInfoHelper;

public class PackageUtils {

    /**
     * 根据apk文件的绝对路径返回PackageInfo信息
     */
    public static AppDownloadTaskVo getApkTaskInfo(String apkPath, Context context) {
        // Returns null when the file is not a parseable APK or any step throws, including for a
        // null context.
        PackageManager pm = null;

        try {
            pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                AppDownloadTaskVo task = new AppDownloadTaskVo();
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;

                // An archive's ApplicationInfo has no source path, so both paths are pointed at
                // the file; without them the label and icon lookups below cannot read the APK's
                // resources.
                applicationInfo.sourceDir = apkPath;
                applicationInfo.publicSourceDir = apkPath;

                // 获得程序的包名和版本号
                String appName = pm.getApplicationLabel(applicationInfo).toString();
                String packageName = applicationInfo.packageName;
                String versionName = packageInfo.versionName;
                int versionCode = packageInfo.versionCode;

                task.setAppName(appName);
                task.setPackageName(packageName);
                task.setVersionName(versionName);
                task.setVersionCode(versionCode);
                Drawable drawable = pm.getApplicationIcon(applicationInfo);
                task.setApkIconDrawable(drawable);
                task.setDestFilePath(apkPath);
                return task;
            }
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * 格式化文件大小
     *
     * @param fileSize 文件字节数
     * @return 含单位的文件大小
     */
    public static String formatFileSize(long fileSize) {
        // Thresholds are powers of 1024 and larger units keep two decimals, e.g. 1536 gives 1.50KB
        // and 5368709120 gives 5.00GB; bytes print as a plain integer, e.g. 500B.
        DecimalFormat formatKb = new DecimalFormat("#.00");
        if (fileSize < 1024) {
            return fileSize + "B";
        } else if (fileSize < 1024 * 1024) {
            return formatKb.format(fileSize * 1.0 / 1024) + "KB";
        } else if (fileSize < 1024 * 1024 * 1024) {
            return formatKb.format(fileSize * 1.0 / (1024 * 1024)) + "MB";
        } else {
            return formatKb.format(fileSize * 1.0 / (1024 * 1024 * 1024)) + "GB";
        }
    }

    /**
     * 记录已安装的软件列表
     */
    public static List<String> getUserInstalledPackages(Context context) {
        List<String> userPackageList = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        for (PackageInfo packageInfo : packageInfos) {
            // Only packages without FLAG_SYSTEM are kept, so preinstalled apps, including updated
            // ones that keep the flag, are left out.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                userPackageList.add(packageInfo.packageName);
            }
        }
        return userPackageList;
    }


    /**
     * Does nothing for a null context or empty package name. When DeviceInfoHelper reports support
     * it saves an AppRecord and starts the handshake below; otherwise it launches the target
     * package at once. The method is synchronized on the class and every Throwable is swallowed.
     */
    public static synchronized void sendAccountChangeBroadcast(final Context context, final String packageName, long timeoutMillis) {
        if (context != null && !TextUtils.isEmpty(packageName)) {
            try {
                if (DeviceInfoHelper.getInstance(context).isSupported()) {
                    long currentTimeMillis = System.currentTimeMillis();
                    // The record ties the target package to this app's package, its channel and
                    // the current time, plus label, version code and description from the
                    // DeviceInfoHelper config.
                    AppRecord record = new AppRecord(packageName, context.getPackageName(),
                            net.youmi.android.libs.common.app.ChannelHelper.getChannel(context), currentTimeMillis);
                    record.setLabel(DeviceInfoHelper.getInstance(context).getConfig().getLabel());
                    record.setVersionCode(DeviceInfoHelper.getInstance(context).getConfig().getVersionCode());
                    record.setDescription(DeviceInfoHelper.getInstance(context).getConfig().getDescription());
                    AccountManager2.getInstance(context).saveRecord(record, 0);

                    // Explicit broadcast limited to the target package; it carries this app's
                    // package name and an action_callback extra whose value is the action the
                    // receiver below listens for.
                    Intent intent = new Intent();
                    intent.setAction("net.jallarel.quavavel.android.account.change");
                    intent.setPackage(packageName);
                    intent.putExtra("src_packagename", context.getApplicationInfo().packageName);
                    intent.putExtra("action_callback", "action_callback");
                    intent.putExtra("dest_activity_reorder_to_front", true);

                    // The receiver unregisters itself on whichever of its two actions arrives
                    // first. On action_callback it does nothing else; on the timeout action it
                    // launches the target package. A callback that arrives first thus prevents the
                    // launch.
                    final BroadcastReceiver receiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(final Context context, Intent intent) {
                            try {
                                String action = intent.getAction();
                                if ("action_callback".equalsIgnoreCase(action)) {
                                    // 收到第三方通知，不需要进行处理
                                    context.unregisterReceiver(this);
                                } else if ("action_account_change_timeout".equalsIgnoreCase(action)) {
                                    // 获取超时
                                    net.youmi.android.libs.common.util.AppInfoUtils.launch(context, packageName);
                                    context.unregisterReceiver(this);
                                }
                            } catch (Throwable t) {
                                Logger.log(t);
                            }
                        }
                    };

                    IntentFilter filter = new IntentFilter();
                    filter.addAction("action_callback");
                    filter.addAction("action_account_change_timeout");
                    context.sendBroadcast(intent);
                    context.registerReceiver(receiver, filter);
                    // 超时后向自身发送超时广播
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The timeout broadcast goes out after timeoutMillis even if the
                            // callback already came; by then the receiver is unregistered, so
                            // nothing is launched.
                            try {
                                Intent intent2 = new Intent();
                                intent2.setAction("action_account_change_timeout");
                                intent2.setPackage(context.getPackageName());
                                context.sendBroadcast(intent2);
                            } catch (Throwable t) {
                            }
                        }
                    }, timeoutMillis);
                } else {
                    net.youmi.android.libs.common.util.AppInfoUtils.launch(context, packageName);
                }
            } catch (Throwable t) {
            }
        }
    }

    /**
     * 删除文件
     */
    public static boolean deleteFile(String filePath) {
        // Returns false both when the file does not exist and when deletion fails.
        File file = new File(filePath);
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * Returns null for an empty name or a package that is not installed; mContext must be
     * non-null.
     */
    public static AppDownloadTaskVo getInstalledAppInfo(String packageNamel, Context mContext) {
        if (TextUtils.isEmpty(packageNamel))
            return null;
        AppDownloadTaskVo myVo = null;
        PackageManager pm = mContext.getPackageManager();
        PackageInfo pInfo;
        try {
            pInfo = pm.getPackageInfo(packageNamel, PackageManager.GET_ACTIVITIES);
            if (pInfo != null) {
                myVo = new AppDownloadTaskVo();
                ApplicationInfo applicationInfo = pInfo.applicationInfo;
                // 获得程序的包名和版本号
                String app_name = pm.getApplicationLabel(applicationInfo).toString();
                String package_name = applicationInfo.packageName;
                String version_name = pInfo.versionName;
                int version_Code = pInfo.versionCode;
                myVo.setAppName(app_name);
                myVo.setPackageName(package_name);
                myVo.setVersionName(version_name);
                myVo.setVersionCode(version_Code);
                Drawable drawable = pm.getApplicationIcon(applicationInfo);
                myVo.setApkIconDrawable(drawable);
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return myVo;
    }

    /*
    *获取应用的Icon
    * */
    public static Drawable getAppIcon(String packageNamel, Context mContext) {
        // Returns null for an empty name, a null context, a missing package or any lookup failure.
        if (TextUtils.isEmpty(packageNamel) || mContext == null)
            return null;
        Drawable drawable = null;
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(packageNamel, PackageManager.GET_ACTIVITIES);
            if (pInfo != null) {
                drawable = pm.getApplicationIcon(pInfo.applicationInfo);
            }
        } catch (Throwable t) {
        }
        return drawable;
    }

}
