/*
 * Process-wide singleton that starts each download task once on DownloadExecutor and rebroadcasts
 * the runner's events to every registered DownloadEventListener, such as each
 * AbstractDownloadManager, which registers itself when built. The runners map, guarded by
 * synchronizing on itself, ties each task to its runner. Entries are removed after completed,
 * failed, deleted and cancelled broadcasts, but not after started or paused. Each broadcast
 * catches and logs per listener, so one failing listener does not block the others.
 */
package net.youmi.android.libs.download;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

import net.youmi.android.libs.common.download.listener.DownloadCallback;
import net.youmi.android.libs.common.download.listener.DownloadEventListener;
import net.youmi.android.libs.common.download.listener.DownloadEventSource;
import net.youmi.android.libs.common.download.runner.DownloadExecutor;
import net.youmi.android.libs.common.download.runner.DownloadRunner;
import net.youmi.android.libs.common.download.task.DownloadTask;
import net.youmi.android.libs.common.log.Logger;
import net.youmi.android.libs.common.observer.ListenerManager;

class DownloadNotifier extends ListenerManager<DownloadEventListener> implements DownloadEventSource
{
	private int instanceId = 0;
	private static DownloadNotifier instance;
	private static int instanceCount = 0;

	/**
	 * Synchronized, so concurrent first calls create only one instance; returns null if
	 * construction throws.
	 */
	public static synchronized DownloadNotifier getInstance()
	{
		try
		{
			if (instance == null)
			{
				instance = new DownloadNotifier();
			}
		}
		catch (Throwable t)
		{
		}

		return instance;
	}

	private DownloadNotifier()
	{
		instanceCount++;
		instanceId = instanceCount;
	}

	/**
	 * One runner per task key; start consults it so the same task is not submitted twice while an
	 * entry exists.
	 */
	private HashMap<DownloadTask, DownloadRunner> runners = new HashMap<DownloadTask, DownloadRunner>();

	@Override
	public void firePaused(DownloadTask task)
	{
		try
		{
			List<DownloadEventListener> listeners = getListeners();

			if (listeners == null || listeners.isEmpty())
			{
				return;
			}

			int count = listeners.size();

			for (int i = 0; i < count; i++)
			{
				try
				{
					listeners.get(i).dispatchPaused(task);
				}
				catch (Throwable t)
				{
					Logger.error("download_", this, t);

				}
			}
		}
		catch (Throwable t)
		{
		}
	}

	@Override
	public void fireProgress(DownloadTask task, int status, long speed, long completed, long total)
	{
		try
		{
			List<DownloadEventListener> listeners = getListeners();

			if (listeners == null || listeners.isEmpty())
			{
				return;
			}

			int count = listeners.size();

			for (int i = 0; i < count; i++)
			{
				try
				{
					// The parameters arrive as status, speed, completed, total and are reordered
					// to the listener's completed, total, status, speed.
					listeners.get(i).onProgress(task, completed, total, status, speed);
				}
				catch (Throwable t)
				{
					Logger.error("download_", this, t);

				}
			}
		}
		catch (Throwable t)
		{
		}
	}

	/**
	 * Returns false for a null or invalid task, true if a runner is already recorded or a new one
	 * is submitted, and false if creating or submitting the runner throws.
	 */
	public boolean start(Context context, DownloadTask task, DownloadCallback callback)
	{
		boolean started = false;
		try
		{
			if (task == null || !task.isValid())
			{
				return started;
			}

			synchronized (runners)
			{
				// A task that is paused still has its entry, so starting it again returns true
				// without a new runner.
				if (runners.containsKey(task))
				{
					return true;
				}

				// The runner is recorded before execution inside the lock, so a concurrent start
				// for the same task sees it and does not submit a second one.
				DownloadRunner runner = new DownloadRunner(context, task, callback, this);
				runners.put(task, runner);
				DownloadExecutor.execute(runner);
			}
			started = true;
		}
		catch (Throwable t)
		{
			started = false;
		}

		return started;
	}

	@Override
	public void fireCompleted(DownloadTask task)
	{
		try
		{
			task.getFile();
			List<DownloadEventListener> listeners = getListeners();

			if (listeners != null && !listeners.isEmpty())
			{
				int count = listeners.size();

				for (int i = 0; i < count; i++)
				{
					try
					{
						listeners.get(i).dispatchCompleted(task);

					}
					catch (Throwable t)
					{
						Logger.error("download_", this, t);

					}
				}
			}

			// Removed only after every listener has been told, so a start call made from inside
			// those callbacks still finds the old runner and returns true.
			synchronized (runners)
			{
				runners.remove(task);
			}

		}
		catch (Throwable e)
		{
		}
	}

	@Override
	public void fireFailed(DownloadTask task)
	{
		try
		{

			List<DownloadEventListener> listeners = getListeners();

			if (listeners != null && !listeners.isEmpty())
			{
				int count = listeners.size();

				for (int i = 0; i < count; i++)
				{
					try
					{
						listeners.get(i).dispatchFailed(task);

					}
					catch (Throwable t)
					{
						Logger.error("download_", this, t);

					}
				}
			}

			// Same cleanup as completion: the task can be submitted again once this entry is gone.
			synchronized (runners)
			{
				runners.remove(task);
			}

		}
		catch (Throwable e)
		{
		}
	}

	@Override
	public void fireDeleted(DownloadTask task)
	{
		try
		{

			task.getFile();
			List<DownloadEventListener> listeners = getListeners();

			if (listeners != null && !listeners.isEmpty())
			{
				int count = listeners.size();

				for (int i = 0; i < count; i++)
				{
					try
					{
						listeners.get(i).dispatchDeleted(task);

					}
					catch (Throwable t)
					{
						Logger.error("download_", this, t);

					}
				}
			}

			synchronized (runners)
			{
				runners.remove(task);
			}
		}
		catch (Throwable e)
		{
		}
	}

	@Override
	public void fireCancelled(DownloadTask task)
	{

		try
		{

			List<DownloadEventListener> listeners = getListeners();

			if (listeners != null && !listeners.isEmpty())
			{
				int count = listeners.size();

				for (int i = 0; i < count; i++)
				{
					try
					{
						listeners.get(i).dispatchCancelled(task);

					}
					catch (Throwable t)
					{
						Logger.error("download_", this, t);

					}
				}
			}

			// Cancellation frees the task's entry as well, so a later start creates a new runner.
			synchronized (runners)
			{
				runners.remove(task);
			}
		}
		catch (Throwable e)
		{
		}
	}

	@Override
	public void fireStarted(DownloadTask task)
	{

		try
		{

			List<DownloadEventListener> listeners = getListeners();

			if (listeners == null || listeners.isEmpty())
			{
				return;
			}

			int count = listeners.size();

			for (int i = 0; i < count; i++)
			{
				try
				{
					// Started events leave the runner entry in place, since the download is still
					// running.
					listeners.get(i).dispatchStarted(task);

				}
				catch (Throwable t)
				{
					Logger.error("download_", this, t);

				}
			}

		}
		catch (Throwable e)
		{
		}
	}

}
