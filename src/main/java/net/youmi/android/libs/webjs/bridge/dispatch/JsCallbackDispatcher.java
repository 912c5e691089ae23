/*
 * Process-wide registry mapping browser ids to Interface_View_WebView targets. JsManager calls
 * dispatch with a JsObject's id and a javascript: URL, and the matching target loads it on the UI
 * thread.
 */
package net.youmi.android.libs.webjs.bridge.dispatch;

import java.util.HashMap;
import java.util.Map;

import net.youmi.android.libs.base.ui.UiThreadHandler;
import net.youmi.android.libs.webjs.view.webview.interfaces.Interface_View_WebView;

/**
 * 把 "javascript:..." 回调交给以ID登记的浏览器，在UI线程执行
 */
public class JsCallbackDispatcher {

  private static JsCallbackDispatcher instance;

  private final Map<String, Interface_View_WebView> targets = new HashMap<>();

  public static synchronized JsCallbackDispatcher getInstance() {
    if (instance == null) {
      instance = new JsCallbackDispatcher();
    }
    return instance;
  }

  /**
   * Null ids or targets are ignored, and registering an id again replaces the earlier target.
   */
  public synchronized void register(String targetId, Interface_View_WebView target) {
    if (targetId != null && target != null) {
      targets.put(targetId, target);
    }
  }

  public synchronized void unregister(String targetId) {
    targets.remove(targetId);
  }

  /**
   * 没有以 targetId 登记的浏览器时什么也不做
   */
  public void dispatch(String targetId, final String jsUrl) {
    final Interface_View_WebView target;
    // Only the lookup holds the lock, so loadUrl later runs without the dispatcher's lock held.
    synchronized (this) {
      target = targetId == null ? null : targets.get(targetId);
    }
    if (target == null || jsUrl == null) {
      return;
    }
    UiThreadHandler.getInstance().post(new Runnable() {
      @Override
      public void run() {
        // Any throwable from loadUrl is swallowed so it never reaches the UI thread's loop.
        try {
          target.loadUrl(jsUrl);
        } catch (Throwable e) {
        }
      }
    });
  }
}
