/*
 * Receives progress and title changes that BrowserWebView forwards when the config supplies a
 * Chrome client.
 */
package net.youmi.android.libs.webjs.view.webview.interfaces;

import android.webkit.WebView;

/**
 * 页面进度及标题变化
 */
public interface Interface_View_YoumiWebChromeClient {

  void onWebProgressChanged(WebView view, int newProgress);

  void onWebTitleChange(WebView view, String title);
}
