/*
 * Strategy for naming a task's local file from the name the URL probe found.
 */
package net.youmi.android.libs.common.download.naming;

import net.youmi.android.libs.common.download.task.DownloadTask;

/**
 * Names the local file of a task; filename is the name the server gave, or null.
 */
public interface FileNamer
{
	String nameFor(DownloadTask task, String filename);
}
