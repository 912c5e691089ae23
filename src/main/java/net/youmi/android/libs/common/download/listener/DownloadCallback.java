/*
 * Callbacks the manager gives URL probes and download runners; through DownloadStatusSource it
 * also answers whether a task is already downloaded or must restart from zero.
 */
package net.youmi.android.libs.common.download.listener;

import net.youmi.android.libs.common.download.fetch.UrlFetchTask;
import net.youmi.android.libs.common.download.task.DownloadTask;

/**
 * The manager as URL probes and runners see it.
 */
public interface DownloadCallback extends DownloadStatusSource
{
	void removePendingFetch(UrlFetchTask task);

	void onFetchFailed(UrlFetchTask task, DownloadTask dTask);

	void onFetchSucceeded(UrlFetchTask fetchTask, DownloadTask task, String url, String filename,
			String contentDisposition);
}
