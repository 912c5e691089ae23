/*
 * Process-wide singleton pairing a listener list with a finished flag. notifyStart clears the flag
 * and notifyFinish sets it, each before telling the listeners, so a listener that calls
 * isFinishTask from its callback already sees the new state.
 */
package net.youmi.android.libs.webjs.view.webview.interfaces;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地资源包加载监听器管理：记录加载是否完成，并通知已注册的监听器
 */
public class LocalWebAssetsLoadingListenerManager {

  private static LocalWebAssetsLoadingListenerManager instance;

  private final List<Interface_LocalWebAssetsLoadingListener> listeners = new ArrayList<>();

  /**
   * volatile, so a flag set by a notify call on one thread is seen by isFinishTask on another
   * without locking.
   */
  private volatile boolean finished = false;

  public static synchronized LocalWebAssetsLoadingListenerManager getInstance() {
    if (instance == null) {
      instance = new LocalWebAssetsLoadingListenerManager();
    }
    return instance;
  }

  public synchronized void registerListener(Interface_LocalWebAssetsLoadingListener listener) {
    // contains compares with equals, so a listener already present is not added twice.
    if (listener != null && !listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  public synchronized void unregisterListener(Interface_LocalWebAssetsLoadingListener listener) {
    listeners.remove(listener);
  }

  /**
   * 本地资源是否已加载完成
   */
  public boolean isFinishTask() {
    return finished;
  }

  /**
   * 本地资源开始加载
   */
  public void notifyStart() {
    finished = false;
    for (Interface_LocalWebAssetsLoadingListener listener : snapshot()) {
      listener.onLoadLocalWebAssetsStart();
    }
  }

  /**
   * 本地资源加载完成，排队的请求随之重放
   */
  public void notifyFinish() {
    finished = true;
    for (Interface_LocalWebAssetsLoadingListener listener : snapshot()) {
      listener.onLoadLocalWebAssetsFinish();
    }
  }

  /**
   * Listeners are called on a copy taken under the lock, so they run without the lock held and may
   * register or unregister during a callback.
   */
  private synchronized List<Interface_LocalWebAssetsLoadingListener> snapshot() {
    return new ArrayList<>(listeners);
  }
}
