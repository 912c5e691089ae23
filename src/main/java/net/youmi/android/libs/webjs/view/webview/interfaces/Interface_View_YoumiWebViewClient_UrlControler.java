/*
 * Adds URL interception; returning true stops BrowserWebView from loading the URL itself.
 */
package net.youmi.android.libs.webjs.view.webview.interfaces;

import android.webkit.WebView;

/**
 * 页面加载状况及链接控制
 */
public interface Interface_View_YoumiWebViewClient_UrlControler extends Interface_View_YoumiWebViewClient {

  boolean shouldOverrideUrlLoading(WebView view, String url);
}
