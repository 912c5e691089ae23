/*
 * Runnable that loads one URL into a WebView when run, doing nothing if the view or the URL is
 * null and swallowing any Throwable the load throws.
 */
package net.youmi.android.libs.webjs.view.webview;

import android.webkit.WebView;

/**
 * 加载Url的任务
 */
public class LoadUrlTask implements Runnable {

  /**
   * web 对象
   */
  private WebView webView;

  private String url;

  public LoadUrlTask(WebView webView, String url) {
    this.webView = webView;
    this.url = url;
  }

  @Override
  public void run() {
    try {
      if (webView != null && url != null) {
        webView.loadUrl(url);
      }
    } catch (Throwable e) {
    }
  }
}
