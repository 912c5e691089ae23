/*
 * Shows a splash image, then opens Main after a fixed delay. onCreate starts LogoTask and
 * ConfigTask, begins the AppSession and resets two AppInstance flags. The LogoTask result arrives
 * in onSuccess, and loadLogo swaps in a downloaded logo when the response code is 0 and the URL is
 * non-empty. A ConfigListener offer is repacked into DownloadManagerActivity extras and started.
 * The back key is ignored while the splash shows.
 */
package com.norridor.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.a.a.a.n;
import com.norridor.android.AppInstance;
import com.norridor.android.DownloadManagerActivity;
import com.norridor.android.R;
import com.norridor.android.common.Api;
import com.norridor.android.common.AppSession;
import com.norridor.android.model.AppResource;
import com.norridor.android.model.DownloadTask;
import com.norridor.android.task.ConfigTask;
import com.norridor.android.task.LogoTask;
import com.norridor.android.task.TaskListener;
import com.norridor.android.task.listener.ConfigListener;
import com.norridor.android.ui.Main;
import com.tendcloud.tenddata.TCAgent;

import net.sdk.core.common.util.JsonUtils;

import org.json.JSONObject;

/**
 * 启动图片 Activity
 */
public class SplashActivity extends Activity implements ConfigListener, TaskListener {

	private ImageView logoView;
	/**
	 * Milliseconds before goMain runs, counted from onCreate whether or not either task has
	 * finished.
	 */
	private int splashDelay = 2000;

	/**
	 * finish removes the splash, so pressing back in Main does not return to it.
	 */
	final void goMain() {
		Main.launch(this);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_image_full);
		logoView = (ImageView) findViewById(R.id.image);
		logoView.setImageResource(R.drawable.splash);
		// 获取启动Logo
		LogoTask task = new LogoTask(this, Api.SPLASH_LOGO, null, this, true, false);
		task.execute();
		AppSession.getInstance().begin();
		// 加载配置
		try
		{
			ConfigTask configTask = new ConfigTask(this, this);
			configTask.execute();
		} catch (Throwable tx) {

		}
		// Both flags are reset to false each time the splash is created.
		AppInstance.getInstance().setUpdateChecked(false);
		AppInstance.getInstance().setNoticeShown(false);
		// Posting on the decor view runs goMain on the UI thread after splashDelay; any exception
		// it throws is swallowed.
		this.getWindow().getDecorView().postDelayed(new Runnable() {
			@Override
			public void run()
			{
				try
				{
					goMain();
				}catch (Throwable tx) {
				}
			}
		}, splashDelay);
	}

	@Override
	public void onSuccess(Object success) {
		// Expects the result to be a JSONObject; another type throws ClassCastException here,
		// outside loadLogo's catch.
		JSONObject jsonObject = (JSONObject) success;
		loadLogo(jsonObject);
	}

	@Override
	public void onFailure() {
	}

	@Override
	public void onCancel() {
	}

	public void loadLogo(JSONObject jsonObject) {
		try {
			if (jsonObject == null) {
				return;
			}
			// Example: {"c":0,"d":"<logo url>"} loads the image. A missing "c" reads as -1 and
			// returns; a missing or empty "d" also returns.
			int code = JsonUtils.getInt(jsonObject, "c", -1);
			if (code != 0) {
				// 没有Logo
				return;
			}
			// 加载Logo
			String logoUrl = JsonUtils.getString(jsonObject, "d", "");
			if (TextUtils.isEmpty(logoUrl)) {
				return;
			}
			// The view is nulled in onDestroy, so a late response after destruction does nothing.
			if (logoView != null) {
				com.a.a.b.g.a().a(logoUrl, logoView);
			}
		} catch (Exception ex) {
		}
	}

	@Override
	public void onUpdateChecked(Boolean hasNew) {

	}

	@Override
	public void onOfferResource(AppResource resource) {
		// 开启下载
		try {
			// Each key matches an extra that DownloadManagerActivity.dispatchDownloadIntent reads.
			// The extra set to true below makes that activity show the install option.
			Intent intent = DownloadManagerActivity.createIntent(this);
			DownloadTask downloadTask = resource.getDownloadTask();
			intent.putExtra("rsd", downloadTask.getRsd());
			intent.putExtra("e", downloadTask.getExtra());
			intent.putExtra("appid", downloadTask.getAppId());
			intent.putExtra("name", resource.getName());
			intent.putExtra("pn", resource.getPackageName());
			intent.putExtra("siu", resource.getIconUrl());
			intent.putExtra("alertTips", downloadTask.getAlertTips());
			intent.putExtra("size", resource.getSize());
			intent.putExtra("url", resource.getDownloadUrl());
			intent.putExtra("md5", resource.getMd5());
			intent.putExtra("wadid", downloadTask.getWadId());
			intent.putExtra("pvc", resource.getVersionCode());
			intent.putExtra("RgwJ5sjF", true);
			startActivity(intent);
		} catch (Throwable tx) {

		}
	}

	/**
	 * The empty override disables back navigation during the splash.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		logoView = null;
	}

	/**
	 * The TCAgent pause and resume calls are paired with the lifecycle, and any failure in them is
	 * ignored.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		try
		{
			TCAgent.onPause(this);
		} catch (Throwable tx) {

		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		try
		{
			TCAgent.onResume(this);
		} catch (Throwable tx) {

		}
	}

	/**
	 * n.a() is called with a on start and b in onStop, each guarded so a failure cannot break the
	 * lifecycle.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		try
		{
			n.a().a(this);
		} catch (Throwable tx) {

		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		try
		{
			n.a().b(this);
		} catch (Throwable tx) {

		}
	}

}
