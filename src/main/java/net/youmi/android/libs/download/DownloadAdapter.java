/*
 * Fixes the listener type to DownloadTaskObserver. Each notify call from the base class goes
 * through an overridable deliver method to the matching observer callback, while the final
 * on-hooks forward to abstract handle methods that subclasses supply. APK URLs are recognised by a
 * case-insensitive ".apk" suffix after trimming.
 */
package net.youmi.android.libs.download;

import android.content.Context;

import net.youmi.android.libs.common.download.listener.DownloadTaskObserver;
import net.youmi.android.libs.common.download.task.DownloadTask;

public abstract class DownloadAdapter extends AbstractDownloadManager{

	public DownloadAdapter(Context context) {
		super(context);

	}

	/**
	 * The base class is used raw, so listeners arrive as Object; a listener that is not a
	 * DownloadTaskObserver makes the cast throw, and the base class's per-listener catch swallows
	 * it.
	 */
	@Override
	protected void notifyCompleted(Object callback, DownloadTask task)
	{
		//
		//回调到真实的DownloadTaskObserver
		//
		deliverCompleted(((DownloadTaskObserver)callback), task);
	}
	
	@Override
	protected void notifyDeleted(Object callback, DownloadTask task)
	{		
		deliverDeleted(((DownloadTaskObserver)callback), task);
	}
	
	@Override
	protected void notifyCancelled(Object callback,DownloadTask task)
	{		
		deliverCancelled(((DownloadTaskObserver)callback), task);
	}
	
	@Override
	protected void notifyFailed(Object callback, DownloadTask task)
	{		
		deliverFailed(((DownloadTaskObserver)callback), task);
	}
	
	@Override
	protected void notifyPaused(Object callback, DownloadTask task)
	{		
		deliverPaused(((DownloadTaskObserver)callback), task);
	}
	
	@Override
	protected void notifyProgress(Object callback, DownloadTask task,long completed,
			long total,int status,long speed)
	{		
		deliverProgress(((DownloadTaskObserver)callback), task,completed,total,status,speed);
	}

	@Override
	protected void notifyStarted(Object callback,DownloadTask task)
	{		
		deliverStarted(((DownloadTaskObserver)callback), task);
	}
	
	/**
	 * 下面的继承在特定的时机进行回调
	 * 
	 * @param callback
	 * @param task
	 */
	protected void deliverCompleted(DownloadTaskObserver callback, DownloadTask task)
	{
		callback.onCompleted(task);
	}
	
	/**
	 * Observers cannot tell a deletion from a completion unless a subclass overrides this.
	 */
	protected void deliverDeleted(DownloadTaskObserver callback,DownloadTask task)
	{
		// 删除事件同样通过onCompleted回调
		callback.onCompleted(task);
	}
	
	protected void deliverCancelled(DownloadTaskObserver callback, DownloadTask task)
	{
		callback.onCancelled(task);
	}
	
	protected void deliverFailed(DownloadTaskObserver callback, DownloadTask task)
	{
		callback.onFailed(task);
	}
	
	protected void deliverPaused(DownloadTaskObserver callback, DownloadTask task)
	{
		callback.onPaused(task);
	}
	
	protected void deliverStarted(DownloadTaskObserver callback, DownloadTask task)
	{
		callback.onStarted(task);
	}
	
	protected void deliverProgress(DownloadTaskObserver callback, DownloadTask task,long completed,
			long total,int status,long speed)
	{
		// Argument order matches the base class's onProgress: completed, total, status, speed.
		callback.onProgress(task,completed,total,status,speed);
	}
	
	/**
	 * 判断是否apk包文件
	 * 
	 * @param url
	 * @return
	 */
	@Override
	protected boolean isApkUrl(String url)
	{
		boolean ret = false;
		
		try
		{
			// For example, " App.APK " trims and lowercases to a match; a null URL throws, is
			// caught, and gives false.
			ret = url.trim().toLowerCase().endsWith(".apk");
		}
		catch (Throwable t)
		{
			
		}
		
		return ret;
	}
	
	/**
	 * Final, so subclasses react to lifecycle events only through the handle methods below.
	 */
	@Override
	final protected void onCompleted(DownloadTask task)
	{	
		handleCompleted(task);
	}

	@Override
	final protected void onStarted(DownloadTask task)
	{
		handleStarted(task);
	}
	
	protected abstract void handleCompleted(DownloadTask task);
	
	protected abstract void handleStarted(DownloadTask task);

	@Override
	final protected void onCancelled(DownloadTask task)
	{
		handleCancelled(task);
	}

	@Override
	final protected void onFailed(DownloadTask task)
	{
		handleFailed(task);
	}

	@Override
	final protected void onPaused(DownloadTask task)
	{
		handlePaused(task);
	}
	
	@Override
	final protected void onDeleted(DownloadTask task)
	{
		
		handleDeleted(task);
	}
	
	protected abstract void handlePaused(DownloadTask task);
	protected abstract void handleCancelled(DownloadTask task);
	protected abstract void handleDeleted(DownloadTask task);
	protected abstract void handleFailed(DownloadTask task);
}
