/*
 * Manages download requests keyed by URL. enqueue either starts a download at once through the
 * shared DownloadNotifier, or, when needsUrlFetch asks for the real address to be probed, runs a
 * UrlFetchTask on a new thread; that task's onFetchSucceeded later resolves the file and starts
 * the download. Started tasks go into both the URL index and the active set. The notifier then
 * calls back onProgress and the dispatch methods, which pass each event first to the subclass hook
 * and then to every registered listener. Start, pause and progress reach listeners only while the
 * task is active, and each ending event first detaches the task, so only one ending event per
 * start gets through.
 */
package net.youmi.android.libs.download;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import net.youmi.android.libs.common.download.fetch.UrlFetchTask;
import net.youmi.android.libs.common.download.listener.DownloadCallback;
import net.youmi.android.libs.common.download.listener.DownloadEventListener;
import net.youmi.android.libs.common.download.listener.DownloadStatusSource;
import net.youmi.android.libs.common.download.naming.FileNamer;
import net.youmi.android.libs.common.download.storage.StorageLocator;
import net.youmi.android.libs.common.download.task.DownloadTask;
import net.youmi.android.libs.common.file.FileChecksum;
import net.youmi.android.libs.common.observer.ListenerManager;

/**
 * 抽象下载器
 * 
 * 
 */
public abstract class AbstractDownloadManager<T> extends ListenerManager<T> implements DownloadCallback, DownloadEventListener,
		DownloadStatusSource
{
	/**
	 * application context
	 */
	protected Context context;

	/**
	 * 文件名称策略类
	 * 
	 * @return
	 */
	abstract protected FileNamer getFileNamer();

	/**
	 * 文件存储策略类
	 */
	abstract protected StorageLocator getStorageLocator(DownloadTask task);

	/**
	 * 下载任务索引MAP，Key为任务Url, 用于判断一些业务逻辑
	 */
	private HashMap<String, DownloadTask> tasks;

	/**
	 * 已经发出请求但没有结果的URL
	 */
	private HashSet<UrlFetchTask> pendingFetches;

	/**
	 * 正在处理的下载任务集合
	 */
	private HashSet<DownloadTask> activeTasks;

	/**
	 * 构造
	 * 
	 * @param context
	 */
	public AbstractDownloadManager(Context context)
	{

		// Keeps the application context rather than the caller's, so this long-lived manager does
		// not hold a shorter-lived context such as an Activity.
		this.context = context.getApplicationContext();

		// Holds only tasks the notifier accepted, keyed by URL, so enqueue can answer a repeat
		// request without starting the download again.
		tasks = new HashMap<String, DownloadTask>();
		pendingFetches = new HashSet<UrlFetchTask>();
		// The notifier sends every task's events to every registered manager, so membership here
		// is what limits forwarding to this manager's own downloads.
		activeTasks = new HashSet<DownloadTask>();

		/**
		 * 注册到下载通知器中，用于接收下载相关的事件
		 */
		DownloadNotifier.getInstance().registerListener(this);
	}

	public Context getContext()
	{
		return context;
	}

	/**
	 * 找到相应的本地存储文件
	 * 
	 * @param task
	 * @return
	 */
	protected File resolveFile(DownloadTask task, String filename)
	{
		// Stays null if the namer or the locator throws, and the caller stores that null on the
		// task unchanged.
		File file = null;

		try
		{
			// The filename is the server-supplied name after a probe, or null on enqueue's direct
			// path; the locator chosen for this task maps the namer's result to a File.
			file = getStorageLocator(task).locate(getFileNamer().nameFor(task, filename));
		}
		catch (Throwable t)
		{
		}

		return file;
	}

	/**
	 * 用户需要实现的方法--开始事件的回调
	 * 
	 * @param task
	 */
	abstract protected void onStarted(DownloadTask task);

	/**
	 * 用户需要实现的方法--进度事件的回调
	 * 
	 * @param task
	 */
	abstract protected void notifyProgress(T listener, DownloadTask task, long completed, long total, int status,
			long speed);

	/**
	 * 用户需要实现的方法--开始事件的回调
	 * 
	 * @param task
	 */
	abstract protected void notifyStarted(T listener, DownloadTask task);

	/**
	 * 用户需要实现的方法--完成事件的回调
	 * 
	 * @param task
	 */
	abstract protected void notifyCompleted(T listener, DownloadTask task);

	/**
	 * 用户需要实现的方法--失败事件的回调
	 * 
	 * @param task
	 */
	abstract protected void notifyFailed(T listener, DownloadTask task);

	/**
	 * 用户需要实现的方法--暂停事件的回调
	 * 
	 * @param task
	 */
	abstract protected void notifyPaused(T listener, DownloadTask task);

	/**
	 * 用户需要实现的方法--删除事件的回调
	 * 
	 * @param task
	 */
	abstract protected void notifyDeleted(T listener, DownloadTask task);

	/**
	 * 用户需要实现的方法--取消事件的回调
	 * 
	 * @param task
	 */
	abstract protected void notifyCancelled(T listener, DownloadTask task);

	/**
	 * 用户需要实现的方法--完成事件的回调
	 * 
	 * @param task
	 */
	abstract protected void onCompleted(DownloadTask task);

	/**
	 * 用户需要实现的方法--暂停事件的回调
	 * 
	 * @param task
	 */
	abstract protected void onPaused(DownloadTask task);

	/**
	 * 用户需要实现的方法--删除事件的回调
	 * 
	 * @param task
	 */
	abstract protected void onDeleted(DownloadTask task);

	/**
	 * 用户需要实现的方法--取消事件的回调
	 * 
	 * @param task
	 */
	abstract protected void onCancelled(DownloadTask task);

	/**
	 * 用户需要实现的方法--失败事件的回调
	 * 
	 * @param task
	 */
	abstract protected void onFailed(DownloadTask task);

	/**
	 * 用户需要实现的方法--判断是否apk包地址
	 * 
	 * @param url
	 * @return
	 */
	abstract protected boolean isApkUrl(String url);

	/**
	 * 下载进度事件
	 * 
	 * @param task
	 * @param completed
	 * @param total
	 * @param status
	 * @param speed
	 */
	@Override
	public final void onProgress(DownloadTask task, long completed, long total, int status, long speed)
	{

		if (task == null)
		{
			return;
		}

		// Progress for a task this manager never started, or has already detached, is dropped
		// here; if the check itself throws, the event still goes through.
		try
		{
			//
			// 如果该任务不在活动队列中
			//
			if (!activeTasks.contains(task))
			{
				//
				// 不该回调该任务的相关事件
				//
				return;
			}
		}
		catch (Throwable t)
		{

		}

		// Progress has no subclass hook like onStarted and goes straight to notifyProgress; null
		// listeners are skipped, and one listener throwing does not stop the rest.
		List<T> listeners = getListeners();

		for (int i = 0; i < listeners.size(); i++)
		{
			try
			{
				T listener = listeners.get(i);

				if (listener == null)
				{
					continue;
				}

				//
				// 回调用AbstractDownloadManager方法
				//
				notifyProgress(listener, task, completed, total, status, speed);

			}
			catch (Throwable t)
			{
			}
		}

	}

	/**
	 * 移除Task
	 * 
	 * @param task
	 */
	@Override
	public void removePendingFetch(UrlFetchTask task)
	{
		if (pendingFetches == null)
		{
			return;
		}

		// A null probe is ignored, so only a real finished probe is removed from the pending set.
		if (task == null)
		{
			return;
		}

		pendingFetches.remove(task);
	}

	/**
	 * url 获取失败
	 * 
	 * @param task
	 * @param dTask
	 */
	@Override
	public void onFetchFailed(UrlFetchTask task, DownloadTask dTask)
	{
		if (pendingFetches == null)
		{
			return;
		}

		// Both the probe and the download task are needed below; a null probe ends the call before
		// any failure event is dispatched.
		if (task == null)
		{
			return;
		}

		//
		// detach里面已经进行Task是否活动的逻辑分析了
		//
		pendingFetches.remove(task);

		try
		{
			// dispatchFailed gates on detachTask, so listeners hear of this failure only if dTask
			// is in the index or the active set; a null dTask is dropped there.
			dispatchFailed(dTask);
		}
		catch (Throwable t)
		{
		}
	}

	@Override
	final public void onFetchSucceeded(UrlFetchTask fetchTask, DownloadTask task, String url, String filename,
			String contentDisposition)
	{
		try
		{
			// A null or invalid task is not started, but the probe is still removed below, because
			// that removal sits outside the try.
			if (task != null && task.isValid())
			{
				//
				// 给任务对象赋值文件对象
				//
				task.setFile(resolveFile(task, filename));

				//
				// 确定所有的关键信息获取完毕，开始下载
				//
				if (DownloadNotifier.getInstance().start(context, task, this))
				{
					// Recorded only when the notifier accepted the task, keyed by the task's own
					// getUrl().
					activeTasks.add(task);
					tasks.put(task.getUrl(), task);
				}
			}

		}
		catch (Throwable t)
		{
		}

		//
		// 移除Task
		//
		pendingFetches.remove(fetchTask);
	}

	/**
	 * 将一个实际的下载请求放入到队列中，如果不是APK 地址， 会去探测请求的真实地址
	 * 
	 * @param url
	 * @param preferredName
	 */
	public boolean enqueue(String url, String preferredName)
	{
		// Returns true when a probe was launched, when the URL is already indexed, or when a
		// direct download started, and false for null or blank input, a refused start, or any
		// exception.
		boolean ret = false;

		if (url == null)
		{
			return ret;
		}

		try
		{
			url = url.trim();

			if (url.length() <= 0)
				return false;

			//
			// 判断是否已经在任务队列中了
			//
			if (tasks.containsKey(url))
			{
				// Only started URLs are in the index, so a URL whose probe is still running is not
				// caught here and gets probed a second time.
				return true;
			}

			if (needsUrlFetch(url))
			{
				//
				// 如果没有APK包的后缀，我们尝试发起请求去探测请求的真实地址
				//
				UrlFetchTask subTask = new UrlFetchTask(context, this, url, preferredName);

				//
				// 将一个Url请求放入到队列中
				//
				pendingFetches.add(subTask);

				//
				// 在线程中去执行该Url的分析
				//
				try
				{
					// Returns true even if the thread fails to start; the probe then stays in the
					// pending set.
					Thread t = new Thread(subTask);
					t.start();
				}
				catch (Throwable t)
				{
				}

				ret = true;
			}
			else
			{
				//
				// 如果有APK包的后缀，我们尝试直接去下载
				//
				DownloadTask task = new DownloadTask(url, preferredName);

				//
				// 给任务对象赋值文件对象
				//
				task.setFile(resolveFile(task, null));

				//
				// 确定所有的关键信息获取完毕，开始下载
				//
				if (DownloadNotifier.getInstance().start(context, task, this))
				{
					// Only an accepted task is indexed and made active, so its events are
					// forwarded and a repeat enqueue short-circuits.
					activeTasks.add(task);
					tasks.put(url, task);
					ret = true;
				}
			}
		}
		catch (Throwable e)
		{
		}

		return ret;
	}

	public boolean enqueueUrl(String url)
	{
		// Same as enqueue with no preferred name.
		return enqueue(url, null);
	}

	/**
	 * 判断Url是否需要先去探测真实地址，只有不带参数的APK地址可以直接下载
	 * 
	 * @param url
	 * @return
	 */
	protected boolean needsUrlFetch(String url)
	{
		// Defaults to probing, so a URL that fails to parse is probed rather than downloaded
		// directly.
		boolean ret = true;

		try
		{
			/**
			 * 
			 * 分离出url的后缀
			 */
			Uri uri = Uri.parse(url);
			String fragment = uri.getFragment();
			String query = uri.getQuery();

			// For example, a URL ending "app.apk" goes straight to download, but "app.apk?v=2" has
			// a query and "app.apk#x" has a fragment, so both are probed first.
			if (fragment == null && query == null && isApkUrl(url))
			{
				// 不带参数的APK地址可以直接下载
				ret = false;
			}

		}
		catch (Throwable e)
		{
		}

		return ret;
	}

	/**
	 * 用来确定一个下载请求是否已经成功
	 */
	@Override
	public boolean isDownloaded(DownloadTask task)
	{
		// A checksum, when present, decides alone; otherwise the file must exist and its length
		// must equal a positive expected size, e.g. 1024 and 1024 gives true, while expected size
		// 0 gives false even for an empty file.
		boolean downloaded = false;

		if (task == null)
		{
			return downloaded;
		}

		try
		{
			File f = task.getFile();
			if (f != null && f.exists())
			{
				String checksum = task.getChecksum();

				if (checksum != null)
				{
					//
					// 如果task对象的checksum用来判断一个下载请求是否已经完成
					//
					downloaded = FileChecksum.matches(f, checksum);

				}
				else
				{
					long expectedSize = task.getExpectedSize();

					//
					// 如果task对象的文件大小用来判断一个下载请求是否已经完成
					//
					downloaded = (expectedSize > 0 && expectedSize == f.length());
				}

			}
		}
		catch (Throwable e)
		{
		}

		return downloaded;
	}

	/**
	 * 判断一个任务是否需要去下载
	 */
	@Override
	public boolean needsDownload(DownloadTask task)
	{
		// Returns false whenever the task carries a checksum; without one it is true only when the
		// expected size is zero or negative, e.g. -1 gives true and 2048 gives false; an exception
		// gives true.
		boolean needsDownload = false;

		if (task == null)
		{
			return needsDownload;
		}

		try
		{
			String checksum = task.getChecksum();

			if (checksum != null)
			{
				//
				// 如果task对象的checksum用来判断一个下载请求是否需要去下载
				//
				needsDownload = false;

			}
			else
			{
				//
				// 如果task对象的文件大小用来判断一个下载请求是否需要去下载
				//
				long expectedSize = task.getExpectedSize();
				needsDownload = !(expectedSize > 0);
			}
		}
		catch (Throwable e)
		{
			needsDownload = true;
		}

		return needsDownload;
	}

	/**
	 * 回调分析结束，从tasks和activeTasks移除该Task
	 * 
	 * 返回该任务是否曾在任务索引或活动集合中
	 * 
	 * @param task
	 * @return
	 */
	public boolean detachTask(DownloadTask task)
	{
		// Acts as the once-only gate for the ending events: the first call removes the task and
		// returns true, and later calls return false until it is started again; null returns
		// false.
		boolean result = false;

		if (task == null)
		{
			return false;
		}

		try
		{
			// Looked up by URL, so any index entry under the same URL is removed, even one holding
			// a different task object.
			if (tasks.containsKey(task.getUrl()))
			{
				//
				// 将task移除
				//
				tasks.remove(task.getUrl());
				result = true;
			}

			if (activeTasks.contains(task))
			{
				//
				// 将task移除
				//
				activeTasks.remove(task);
				result = true;
			}
		}
		catch (Throwable t)
		{
		}

		return result;
	}

	/**
	 * 基本的处理逻辑
	 */

	/**
	 * 下载开始事件
	 */
	@Override
	public final void dispatchStarted(DownloadTask task)
	{
		if (task == null)
		{
			return;
		}

		try
		{
			//
			// 如果该任务不在活动队列中
			//
			if (!activeTasks.contains(task))
			{
				//
				// 不该回调该任务的相关事件
				//
				return;
			}
		}
		catch (Throwable t)
		{

		}

		try
		{
			// The subclass hook runs before the listeners, and an exception in it does not keep
			// them from being notified.
			onStarted(task);
		}
		catch (Throwable t)
		{
		}

		List<T> listeners = getListeners();

		for (int i = 0; i < listeners.size(); i++)
		{
			try
			{
				T listener = listeners.get(i);

				if (listener == null)
				{
					continue;
				}

				//
				// 回调用AbstractDownloadManager方法
				//
				notifyStarted(listener, task);

			}
			catch (Throwable t)
			{
			}
		}

	}

	/**
	 * 暂停事件
	 */
	@Override
	public final void dispatchPaused(DownloadTask task)
	{
		if (task == null)
		{
			return;
		}

		try
		{
			//
			// 如果该任务不在活动队列中
			//
			if (!activeTasks.contains(task))
			{
				//
				// 不该回调该任务的相关事件
				//
				return;
			}
		}
		catch (Throwable t)
		{

		}

		try
		{
			// Pause leaves the task active, so later progress and start events for it are still
			// forwarded.
			onPaused(task);
		}
		catch (Throwable t)
		{
		}

		List<T> listeners = getListeners();

		for (int i = 0; i < listeners.size(); i++)
		{
			try
			{
				T listener = listeners.get(i);

				if (listener == null)
				{
					continue;
				}

				//
				// 回调用AbstractDownloadManager方法
				//
				notifyPaused(listener, task);

			}
			catch (Throwable t)
			{
			}
		}

	}

	/**
	 * 下载完成事件
	 */
	@Override
	public final void dispatchCompleted(DownloadTask task)
	{
		//
		// detach里面已经进行Task是否活动的逻辑分析了
		//
		if (!detachTask(task))
		{
			//
			// 不该回调该任务的相关事件
			//
			return;
		}

		// The task is already detached here, so a second completed, failed, cancelled or deleted
		// event for the same start is dropped above.
		try
		{
			onCompleted(task);
		}
		catch (Throwable t)
		{
		}

		List<T> listeners = getListeners();

		for (int i = 0; i < listeners.size(); i++)
		{
			try
			{
				T listener = listeners.get(i);

				if (listener == null)
				{
					continue;
				}

				//
				// 回调用AbstractDownloadManager方法
				//
				notifyCompleted(listener, task);

			}
			catch (Throwable t)
			{
			}
		}
	}

	/**
	 * 下载失败事件
	 */
	@Override
	public final void dispatchFailed(DownloadTask task)
	{
		//
		// detach里面已经进行Task是否活动的逻辑分析了
		//
		if (!detachTask(task))
		{
			//
			// 不该回调该任务的相关事件
			//
			return;
		}

		try
		{
			// Runs after detach, so inside onFailed the task is neither indexed nor active and a
			// re-enqueue of its URL starts fresh.
			onFailed(task);
		}
		catch (Throwable t)
		{
		}

		List<T> listeners = getListeners();

		for (int i = 0; i < listeners.size(); i++)
		{
			try
			{
				T listener = listeners.get(i);

				if (listener == null)
				{
					continue;
				}

				//
				// 回调用AbstractDownloadManager方法
				//
				notifyFailed(listener, task);

			}
			catch (Throwable t)
			{
			}
		}

	}

	/**
	 * 取消下载事件
	 */
	@Override
	public final void dispatchCancelled(DownloadTask task)
	{
		//
		// detach里面已经进行Task是否活动的逻辑分析了
		//
		if (!detachTask(task))
		{
			//
			// 不该回调该任务的相关事件
			//
			return;
		}

		try
		{
			// Same order as the other ending events: detach, then subclass hook, then each
			// listener.
			onCancelled(task);
		}
		catch (Throwable t)
		{
		}

		List<T> listeners = getListeners();

		for (int i = 0; i < listeners.size(); i++)
		{
			try
			{
				T listener = listeners.get(i);

				if (listener == null)
				{
					continue;
				}

				//
				// 回调用AbstractDownloadManager方法
				//
				notifyCancelled(listener, task);

			}
			catch (Throwable t)
			{
			}
		}

	}

	/**
	 * 删除任务事件
	 */
	@Override
	public final void dispatchDeleted(DownloadTask task)
	{
		//
		// detach里面已经进行Task是否活动的逻辑分析了
		//
		if (!detachTask(task))
		{
			//
			// 不该回调该任务的相关事件
			//
			return;
		}

		try
		{
			// Runs after the detach, like the other ending events.
			onDeleted(task);
		}
		catch (Throwable t)
		{
		}

		List<T> listeners = getListeners();

		for (int i = 0; i < listeners.size(); i++)
		{
			try
			{
				T listener = listeners.get(i);

				if (listener == null)
				{
					continue;
				}

				//
				// 回调用AbstractDownloadManager方法
				//
				notifyDeleted(listener, task);

			}
			catch (Throwable t)
			{
			}
		}
	}

}
