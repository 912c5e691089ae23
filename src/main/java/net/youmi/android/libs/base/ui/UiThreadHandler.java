/*
 * Process-wide Handler bound to the main Looper and created lazily; as an Executor it queues each
 * command on the main thread.
 */
package net.youmi.android.libs.base.ui;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Handler on the main thread; as an Executor it runs each command on the main thread too.
 */
public class UiThreadHandler extends Handler implements Executor
{
	private static UiThreadHandler instance;

	/**
	 * Synchronized so concurrent first calls create only one instance; any thread may call it,
	 * since the Looper is always the main one.
	 */
	public static synchronized UiThreadHandler getInstance()
	{
		if (instance == null)
		{
			instance = new UiThreadHandler();
		}
		return instance;
	}

	private UiThreadHandler()
	{
		super(Looper.getMainLooper());
	}

	@Override
	public void execute(Runnable command)
	{
		// Always queues the command, even on the main thread, so it never runs inside this call.
		post(command);
	}
}
