/*
 * Page start, finish and error events, forwarded by BrowserWebView only when the config has a URL
 * controller.
 */
package net.youmi.android.libs.webjs.view.webview.interfaces;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * 页面加载状况
 */
public interface Interface_View_YoumiWebViewClient {

  void onWebPageStarted(WebView view, String url, Bitmap favicon);

  void onWebPageFinished(WebView view, String url);

  void onWebReceivedError(WebView view, int errorCode, String description, String failingUrl);
}
