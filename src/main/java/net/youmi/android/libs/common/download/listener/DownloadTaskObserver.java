/*
 * Observer callbacks for a download's lifecycle; unlike DownloadEventListener it has no deleted
 * event, and onProgress takes completed and total bytes before status and speed.
 */
package net.youmi.android.libs.common.download.listener;

import net.youmi.android.libs.common.download.task.DownloadTask;

/**
 * UI-facing download observer.
 */
public interface DownloadTaskObserver
{
	void onStarted(DownloadTask task);

	void onProgress(DownloadTask task, long completed, long total, int status, long speed);

	void onPaused(DownloadTask task);

	void onCompleted(DownloadTask task);

	void onCancelled(DownloadTask task);

	void onFailed(DownloadTask task);
}
