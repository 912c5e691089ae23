/*
 * Browser control contract implemented by BrowserWebView, mostly through methods it inherits from
 * android.webkit.WebView; JsCallbackDispatcher keeps targets of this type and runs callbacks
 * through loadUrl.
 */
package net.youmi.android.libs.webjs.view.webview.interfaces;

import android.content.Context;
import android.view.View;

/**
 * 浏览器控件
 */
public interface Interface_View_WebView {

  boolean canGoBack();

  boolean canGoForward();

  void clearHistory();

  void destroyBrowser();

  void exitBrowser();

  Context getContext();

  /**
   * 浏览器当前显示的View
   */
  View getCurrentView();

  String getUserAgentString();

  void setUserAgentString(String ua);

  boolean goToBack();

  boolean goToForward();

  void loadUrl(String url);

  void postUrl(String url, byte[] postData);

  void reload();

  void pause();

  void resume();

  /**
   * 为页面注入 JS 接口对象
   */
  void addJavascriptInterface(Object object, String name);
}
