/*
 * A fixed pool of three threads runs DownloadRunner passes; a runner resubmitted while its earlier
 * pass still runs blocks a pool thread on the runner's lock.
 */
package net.youmi.android.libs.common.download.runner;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The download thread pool: at most three downloads run at once, the rest wait their turn.
 */
public class DownloadExecutor
{
	private static final ExecutorService pool = Executors.newFixedThreadPool(3);

	public static void execute(DownloadRunner runner)
	{
		pool.execute(runner);
	}
}
