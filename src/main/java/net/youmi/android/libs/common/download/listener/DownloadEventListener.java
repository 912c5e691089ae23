/*
 * Sink for download outcomes, one method per outcome; its onProgress takes completed and total
 * before status and speed, the reverse of DownloadEventSource.fireProgress.
 */
package net.youmi.android.libs.common.download.listener;

import net.youmi.android.libs.common.download.task.DownloadTask;

/**
 * Receives the events of the download runners.
 */
public interface DownloadEventListener
{
	void onProgress(DownloadTask task, long completed, long total, int status, long speed);

	void dispatchStarted(DownloadTask task);

	void dispatchPaused(DownloadTask task);

	void dispatchCompleted(DownloadTask task);

	void dispatchFailed(DownloadTask task);

	void dispatchCancelled(DownloadTask task);

	void dispatchDeleted(DownloadTask task);
}
