/*
 * Starts an AsyncTask on the shared parallel pool; each AsyncTask instance can run only once.
 */
package net.youmi.android.libs.common.task;

import android.os.AsyncTask;

/**
 * Runs AsyncTasks in parallel on the platform's thread pool instead of the serial default.
 */
public class TaskExecutor
{
	@SafeVarargs
	public static <P> void execute(AsyncTask<P, ?, ?> task, P... params)
	{
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
