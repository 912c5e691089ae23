/*
 * DownloadRunner reports here: fireStarted when a pass begins, fireProgress while bytes arrive and
 * once at the end, then a paused, completed, failed, cancelled or deleted event.
 */
package net.youmi.android.libs.common.download.listener;

import net.youmi.android.libs.common.download.task.DownloadTask;

/**
 * Where a download runner reports its events.
 */
public interface DownloadEventSource
{
	void fireStarted(DownloadTask task);

	/**
	 * Note the order: status and speed come before completed and total bytes.
	 */
	void fireProgress(DownloadTask task, int status, long speed, long completed, long total);

	void firePaused(DownloadTask task);

	void fireCompleted(DownloadTask task);

	void fireFailed(DownloadTask task);

	void fireCancelled(DownloadTask task);

	void fireDeleted(DownloadTask task);
}
