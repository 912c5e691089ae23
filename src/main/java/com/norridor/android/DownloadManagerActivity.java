/*
 * Hosts the download list screen and can start one download described by the launching intent's
 * extras. onCreate compares the database file version stored in SharedPreferences with
 * DbVersionProvider's version, and either runs DbUpdateTask first or adds the list fragment at
 * once. When DbUpdateTask runs, the saved state goes to DbUpdateCallback instead. Adding the
 * fragment reuses one restored by tag after recreation; otherwise it creates a new one, commits it
 * and then calls dispatchDownloadIntent. That method turns the extras into a DownloadInfo and a
 * DownloadTask and passes them to DownloadDispatcher only when both are valid.
 */
package com.norridor.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.norridor.android.common.DownloadSource;
import com.norridor.android.database.DbVersionProvider;
import com.norridor.android.download.DownloadDispatcher;
import com.norridor.android.fragment.DownloadListFragment;
import com.norridor.android.model.DownloadInfo;
import com.norridor.android.model.DownloadTask;
import com.norridor.android.task.DbUpdateTask;
import com.norridor.android.ui.BaseActivity;

/**
 * 下载任务管理 Activity，提供下载管理功能
 */
public class DownloadManagerActivity extends BaseActivity {

	/**
	 * Null until addDownloadFragment runs, which may wait for the database update, so callers such
	 * as refreshFragment must check it.
	 */
	private DownloadListFragment downloadFragment;

	/**
	 * REORDER_TO_FRONT brings an existing instance of this activity forward instead of stacking a
	 * new one on top of it.
	 */
	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, DownloadManagerActivity.class);
		intent.putExtra("KEY_STYLE", 1);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 主界面
		setContentView(R.layout.activity_main);
		// Any Throwable from the version check or the fragment setup is swallowed, leaving the
		// layout shown without the list fragment.
		try {
			// 确认数据库是否升级
			SharedPreferences sp = this.getSharedPreferences("dbFilePrefs",
					Context.MODE_PRIVATE);
			// A missing key reads as 0, so with no stored version the update runs whenever the
			// provider reports a version above 0.
			int dbFileVer = sp.getInt("dbFileVer", 0);
			DbVersionProvider dbProvider = DbVersionProvider.getInstance(this);
			// Example: stored 2 and provider 3 starts DbUpdateTask, and the fragment is not added
			// here; stored 3 and provider 3 adds it straight away.
			if (dbFileVer < dbProvider.getVersion()) {
				new DbUpdateTask(this, new DbUpdateCallback(this, savedInstanceState)).execute();
			} else {
				addDownloadFragment(savedInstanceState);
			}
		} catch (Throwable tx) {
		}
	}
	
	private void addDownloadFragment(Bundle savedInstanceState) {
		// After recreation the fragment manager restores the fragment itself, so finding it by tag
		// avoids adding a second copy. The early return also skips dispatchDownloadIntent, so a
		// download is started only on a fresh creation.
		if (savedInstanceState != null) {
			DownloadListFragment restored = (DownloadListFragment) this.getSupportFragmentManager()
					.findFragmentByTag("1pAAKOkjr8SWTiA0nGRWgb");
			if (restored != null) {
				downloadFragment = restored;
				return;
			}
		}
		FragmentTransaction ft = this.getSupportFragmentManager()
				.beginTransaction();
		downloadFragment = new DownloadListFragment();
		// 判断是否要显示安装选项
		boolean showInstall = this.getIntent().getBooleanExtra("RgwJ5sjF", false);
		downloadFragment.setShowInstall(showInstall);
		ft.add(R.id.rl_group, downloadFragment, "1pAAKOkjr8SWTiA0nGRWgb");
		// commitAllowingStateLoss still commits if the activity state was already saved, where
		// commit would throw IllegalStateException.
		ft.commitAllowingStateLoss();
		try {
			// The fragment is committed before the download is dispatched.
			dispatchDownloadIntent();
		} catch (Throwable tx) {

		}
	}
	
	public void refreshFragment() {
		if (downloadFragment != null) {
			downloadFragment.refresh();
		}
	}

	/**
	 * 处理唤醒意图
	 */
	void dispatchDownloadIntent()
	{
		try
		{
			Intent intent = this.getIntent();
			// The package name extra gates the whole method, and an intent without it starts
			// nothing. The keys read here match the ones SplashActivity.onOfferResource writes.
			String strPkg = intent.getStringExtra("pn");
			if (strPkg != null)
			{
				String strUrl = intent.getStringExtra("rsd");
				String strExtra = intent.getStringExtra("e");
				String strAppId = intent.getStringExtra("appid");
				// Defaults apply when an extra is absent: -1 for wadid and 1 for the version code.
				int windowAction = intent.getIntExtra("wadid", -1);
				String strName = intent.getStringExtra("name");
				int pkgVersionCode = intent.getIntExtra("pvc", 1);
				String strIcon = intent.getStringExtra("siu");
				String strMsg = intent.getStringExtra("alertTips");
				String size = intent.getStringExtra("size");
				String downloadUrl = intent.getStringExtra("url");
				String md5 = intent.getStringExtra("md5");
				DownloadInfo downloadInfo = new DownloadInfo();
				downloadInfo.setName(strName);
				downloadInfo.setPackageName(strPkg);
				downloadInfo.setIconUrl(strIcon);
				downloadInfo.setDownloadUrl(downloadUrl);
				downloadInfo.setMd5(md5);
				downloadInfo.setVersionCode(pkgVersionCode);
				downloadInfo.setSize(size);
				DownloadTask downloadTask = new DownloadTask(strPkg);
				downloadTask.setRsd(strUrl);
				downloadTask.setExtra(strExtra);
				downloadTask.setAppId(strAppId);
				downloadTask.setWadId(windowAction);
				downloadTask.setAlertTips(strMsg);
				// Both objects must pass isValid; the source is set to OFFER only on this path,
				// just before the dispatcher takes them.
				if (downloadTask.isValid() && downloadInfo.isValid())
				{
					downloadInfo.setSource(DownloadSource.OFFER);
					DownloadDispatcher.getInstance(this).startDownload(downloadTask, downloadInfo);
				}
			}
		}
		catch (Throwable tx)
		{

		}
	}

}
