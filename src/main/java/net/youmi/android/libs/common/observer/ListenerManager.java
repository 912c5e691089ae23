/*
 * Holds listeners in registration order without duplicates, judged by equals, with every access
 * under the list's own lock.
 */
package net.youmi.android.libs.common.observer;

import java.util.ArrayList;
import java.util.List;

/**
 * Thread-safe listener list. getListeners hands out a copy, so listeners may register or leave
 * while an event is being delivered.
 */
public class ListenerManager<T>
{
	private final List<T> listeners = new ArrayList<T>();

	/**
	 * Adds the listener once; false for null or one already registered.
	 */
	public boolean registerListener(T listener)
	{
		synchronized (listeners)
		{
			if (listener == null || listeners.contains(listener))
			{
				return false;
			}
			return listeners.add(listener);
		}
	}

	public boolean unregisterListener(T listener)
	{
		synchronized (listeners)
		{
			// Returns false when the listener was not registered, null included.
			return listeners.remove(listener);
		}
	}

	public List<T> getListeners()
	{
		synchronized (listeners)
		{
			return new ArrayList<T>(listeners);
		}
	}
}
