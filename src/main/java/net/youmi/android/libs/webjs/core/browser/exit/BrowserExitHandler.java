/*
 * BrowserWebView.exitBrowser calls this; when the handler is null, exit does nothing.
 */
package net.youmi.android.libs.webjs.core.browser.exit;

/**
 * 浏览器退出处理（例如关闭承载浏览器的 Activity）
 */
public interface BrowserExitHandler {

  void onBrowserExit();
}
