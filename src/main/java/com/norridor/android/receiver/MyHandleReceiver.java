/*
 * Reacts to package install and removal broadcasts. On removal it only notifies PackageMonitor. On
 * an install it parses the package name from the intent data, hands it to MyHandleService, reports
 * an INSTALL event when the package matches a stored download record, and then refreshes
 * PackageMonitor. Each of these steps sits in its own try block, so a failure in one does not stop
 * the ones after it.
 */
package com.norridor.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norridor.android.AppInstance;
import com.norridor.android.MyHandleService;
import com.norridor.android.common.DownloadSource;
import com.norridor.android.common.EventReporter;
import com.norridor.android.common.EventType;
import com.norridor.android.db.DbVersionProvider;
import com.norridor.android.helper.AppInfoHelper;
import com.norridor.android.model.DownloadInfo;
import com.norridor.android.monitor.PackageMonitor;

import net.framework.base.util.text.PackageNameUtils;

public class MyHandleReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String pkgName = null;
		try {
			// an installed package starts MyHandleService
			String action = intent.getAction();
			// Any action other than added or removed ends here, so pkgName is non-null for every
			// step below.
			if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				Uri uri = intent.getData();
				String path = uri.getSchemeSpecificPart();
				pkgName = PackageNameUtils.parse(path);
				if (pkgName == null) {
					return;
				}
			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
				PackageMonitor.getInstance().onPackageRemoved();
				return;
			} else {
				return;
			}
		} catch (Throwable t) {
			return;
		}
		try {
			Intent i = new Intent(context, MyHandleService.class);
			i.putExtra("sGW5dZap", pkgName);
			context.startService(i);
		} catch (Throwable t) {
		}
		try {
			DownloadInfo info = AppInfoHelper.getDownloadInfo(pkgName, context);
			if (info != null) {
				String packageName = info.getPackageName();
				DownloadInfo fromDb = DbVersionProvider.getInstance(context).findByPackage(packageName);
				if (fromDb != null) {
					// Source precedence: a stored offer record wins, then the push setting;
					// otherwise DEF is reported.
					DownloadSource from = DownloadSource.DEF;
					if (fromDb.isOffer()) {
						from = DownloadSource.OFFER;
					} else if (AppInstance.getInstance().isPushEnabled()) {
						from = DownloadSource.PUSH;
					}
					EventReporter.getInstance().report(info.getAppId(), EventType.INSTALL, from);
				}
			}
		} catch (Throwable t) {
		}
		try {
			PackageMonitor.getInstance().refresh();
		} catch (Throwable t) {
		}
	}
}
