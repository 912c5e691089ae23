/*
 * Handles each incoming intent on the IntentService worker thread. It reads an app id from an
 * extra and requests app info for it through ApiClient with an AppInfoParser. When the response
 * data is an AppInfoResult, it passes the action, title, content, URL and app id to LaunchHandler
 * and records the id as shown in LaunchRecord. If the result carries a message, that message is
 * shown as a toast. The id is marked handled whenever the response has any data.
 */
package com.norridor.android;

import android.app.IntentService;
import android.content.Intent;

import com.norridor.android.model.AppInfoParser;
import com.norridor.android.model.AppInfoResult;
import com.norridor.android.model.LaunchHandler;
import com.norridor.android.util.ToastUtils;

import net.sdk.core.api.client.ApiClient;
import net.sdk.core.api.client.ApiData;
import net.sdk.core.api.client.ApiResponse;
import net.sdk.core.common.launch.LaunchRecord;
import net.sdk.core.common.util.StringUtils;

public class MyHandleService extends IntentService {
	
	/**
	 * The string passed to super names the IntentService worker thread.
	 */
	public MyHandleService() {
    	super("applaunchservice2");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			String appid = intent.getStringExtra("sGW5dZap");
			// A null or empty app id sends no request and records nothing.
			if (!StringUtils.isEmpty(appid)) {
				ApiResponse result = ApiClient.getInstance(this.getApplicationContext()).request(
						this.getApplicationContext(), appid, AppInfoParser.create());
				if (result != null) {
					ApiData error = result.getData();
					if (error != null) {
						if (error instanceof AppInfoResult) {
							AppInfoResult rs = (AppInfoResult) error;
							LaunchHandler.handle(
									this.getApplicationContext(),
									rs.getAction(),
									rs.getTitle(),
									rs.getContent(), rs.getUrl(),
									appid, false);
							// markShown has its own catch, so if it fails the toast and
							// markHandled still run.
							try
							{
								LaunchRecord.markShown(getApplicationContext(), appid);
							} catch (Throwable ex) {}
							// 获取显示信息
							String clipMsg = rs.getMessage();
							if (clipMsg != null) {
								try {
									// Shown from the service's worker thread with 10000 as the
									// duration argument; any failure is ignored.
									ToastUtils.showFromBackground(clipMsg, 10000);
								} catch (Throwable tx) {

								}
							}
						}
						// Reached for any non-null data, including data that is not an
						// AppInfoResult, so the id is marked handled even when LaunchHandler was
						// never called.
						LaunchRecord.markHandled(this.getApplicationContext(), appid);
					}
				}
			}
		} catch (Throwable tx) {

		}
	}

}
