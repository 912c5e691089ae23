/*
 * Reacts to package-added and package-removed broadcasts for apps other than this one. When an
 * added package matches an app tracked by DownloadManager, it reports the install and, if
 * auto-delete is enabled, deletes the downloaded file and shows a toast with the app name and the
 * size freed. It then sends an INSTALL stat. Every qualifying broadcast ends with a half-second
 * delayed package-changed notice to AppStatusNotifier.
 */
package com.norridor.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.norridor.android.AppInstance;
import com.norridor.android.R;
import com.norridor.android.download.AppStatusNotifier;
import com.norridor.android.download.DownloadManager;
import com.norridor.android.download.DownloadStatusReporter;
import com.norridor.android.entity.SimpleAppInfo;
import com.norridor.android.report.StatsReporter;
import com.norridor.android.util.PackageUtils;
import com.norridor.android.util.ToastUtils;

import java.io.File;

import net.youmi.android.libs.common.util.StringUtils;

/**
 * 监听应用安装和卸载状态的广播
 */
public class PackageInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            String action = intent.getAction();
            final String packageName = StringUtils.normalize(intent.getData().getSchemeSpecificPart());
            if (packageName != null && !packageName.equalsIgnoreCase(context.getPackageName())) {
                if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                    // Packages not installed through DownloadManager return null and go straight
                    // to the delayed notice.
                    SimpleAppInfo simpleAppInfo = DownloadManager.getInstance(context).getAppInfoByPackage(packageName);
                    if (simpleAppInfo != null) {
                        try {
                            DownloadStatusReporter.onAppInstalled(context, simpleAppInfo.getOwkUrl());
                            // 安装完成后删除已下载的安装包
                            if (AppInstance.getInstance().isAutoDeleteApk()) {
                                simpleAppInfo.initAppInfoStatus(context);
                                File file = simpleAppInfo.getDestFile();
                                if (file != null && file.exists()) {
                                    // The toast text is built before deleting because
                                    // file.length() reports 0 once the file is gone.
                                    String string = context.getString(R.string.toast_package_delete_save,
                                            simpleAppInfo.getAppName(), PackageUtils.formatFileSize(file.length()));
                                    if (file.delete()) {
                                        ToastUtils.show(string);
                                        // The status is re-initialised after a successful delete,
                                        // so the info is re-read with the file removed.
                                        simpleAppInfo.initAppInfoStatus(context);
                                    }
                                }
                            }
                            // This is reached only if the install report and the optional delete
                            // did not throw. A failure is caught locally, so the delayed notice
                            // below still runs.
                            StatsReporter.getInstance().report(simpleAppInfo.getAppId(), StatsReporter.ReportAction.INSTALL);
                        } catch (Throwable t) {
                        }
                    }
                }
                if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                }

                // The notice runs 500 ms later on a Handler tied to the receiving thread's looper,
                // for added and removed packages alike.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppStatusNotifier.getInstance().notifyPackageChanged(context, packageName);
                    }
                }, 500);
            }
        } catch (Throwable t) {
            // swallow the exception
        }
    }

}
