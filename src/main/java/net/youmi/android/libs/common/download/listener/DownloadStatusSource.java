/*
 * DownloadRunner asks isDownloaded before any request, completing at once when true, and asks
 * needsDownload on its first pass to drop a leftover partial file.
 */
package net.youmi.android.libs.common.download.listener;

import net.youmi.android.libs.common.download.task.DownloadTask;

/**
 * Tells whether a task's file is already complete, and whether it must be downloaded from the start
 * because nothing can verify a partial one.
 */
public interface DownloadStatusSource
{
	boolean isDownloaded(DownloadTask task);

	boolean needsDownload(DownloadTask task);
}
