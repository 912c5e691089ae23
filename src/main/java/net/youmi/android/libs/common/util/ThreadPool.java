/*
 * Lazily created process-wide singleton with two ways to run a Runnable: on a cached pool that
 * reuses idle threads and starts new ones on demand, or posted to UiThreadHandler.
 */
package net.youmi.android.libs.common.util;

import net.youmi.android.libs.base.ui.UiThreadHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * execute runs work on a background pool; post runs it on the UI thread.
 */
public class ThreadPool
{
	private static ThreadPool instance;

	private final ExecutorService executor = Executors.newCachedThreadPool();

	/**
	 * synchronized, so concurrent first calls create only one instance.
	 */
	public static synchronized ThreadPool getInstance()
	{
		if (instance == null)
		{
			instance = new ThreadPool();
		}
		return instance;
	}

	public void execute(Runnable runnable)
	{
		executor.execute(runnable);
	}

	public void post(Runnable runnable)
	{
		UiThreadHandler.getInstance().post(runnable);
	}
}
