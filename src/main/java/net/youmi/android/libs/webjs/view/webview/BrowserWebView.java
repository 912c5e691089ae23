/*
 * Android WebView that implements Interface_View_WebView, taking canGoBack, loadUrl, reload,
 * addJavascriptInterface and the other matching methods straight from android.webkit.WebView. The
 * constructor enables JavaScript and DOM storage and applies the zoom flag and user agent from
 * BrowserConfig. It then installs two inner clients that forward page events to the config's URL
 * controller and Chrome client. Exit requests go to the BrowserExitHandler given at construction.
 */
package net.youmi.android.libs.webjs.view.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.youmi.android.libs.webjs.core.browser.exit.BrowserExitHandler;
import net.youmi.android.libs.webjs.view.webview.interfaces.Interface_View_WebView;
import net.youmi.android.libs.webjs.view.webview.interfaces.Interface_View_YoumiWebChromeClient;
import net.youmi.android.libs.webjs.view.webview.interfaces.Interface_View_YoumiWebViewClient_UrlControler;

/**
 * 系统 WebView 的封装：页面事件转发给配置中的链接控制器及浏览器监听器
 */
public class BrowserWebView extends WebView implements Interface_View_WebView {

  /**
   * Read on every page event: the controller and the Chrome client are fetched from it each time,
   * not cached.
   */
  private final BrowserConfig config;

  private final BrowserExitHandler exitHandler;

  public BrowserWebView(Context context, BrowserConfig config, BrowserExitHandler exitHandler) {
    super(context);
    this.config = config;
    this.exitHandler = exitHandler;
    WebSettings settings = getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setDomStorageEnabled(true);
    // Bit test on the config flags: zoom support and the built-in zoom controls both follow
    // FLAG_SUPPORT_ZOOM.
    boolean zoom = (config.getFlags() & Flags_Browser_Config.FLAG_SUPPORT_ZOOM) != 0;
    settings.setSupportZoom(zoom);
    settings.setBuiltInZoomControls(zoom);
    // Without a configured user agent, the WebView keeps its default one.
    if (config.getUserAgent() != null) {
      settings.setUserAgentString(config.getUserAgent());
    }
    setWebViewClient(new ForwardingClient());
    setWebChromeClient(new ForwardingChromeClient());
  }

  private class ForwardingClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      Interface_View_YoumiWebViewClient_UrlControler controller = config.getUrlController();
      // With no controller this returns false, letting the WebView load the URL itself.
      return controller != null && controller.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      // Page events are forwarded only when a controller is set; otherwise they are ignored.
      if (config.getUrlController() != null) {
        config.getUrlController().onWebPageStarted(view, url, favicon);
      }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      if (config.getUrlController() != null) {
        config.getUrlController().onWebPageFinished(view, url);
      }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      if (config.getUrlController() != null) {
        config.getUrlController().onWebReceivedError(view, errorCode, description, failingUrl);
      }
    }
  }

  private class ForwardingChromeClient extends WebChromeClient {

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
      Interface_View_YoumiWebChromeClient client = config.getChromeClient();
      if (client != null) {
        client.onWebProgressChanged(view, newProgress);
      }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
      Interface_View_YoumiWebChromeClient client = config.getChromeClient();
      if (client != null) {
        client.onWebTitleChange(view, title);
      }
    }
  }

  @Override
  public void destroyBrowser() {
    // Current loading is stopped first, then the WebView is destroyed.
    stopLoading();
    destroy();
  }

  @Override
  public void exitBrowser() {
    if (exitHandler != null) {
      exitHandler.onBrowserExit();
    }
  }

  @Override
  public View getCurrentView() {
    return this;
  }

  @Override
  public String getUserAgentString() {
    return getSettings().getUserAgentString();
  }

  @Override
  public void setUserAgentString(String ua) {
    getSettings().setUserAgentString(ua);
  }

  @Override
  public boolean goToBack() {
    // Returns whether it navigated; it returns false when the history has no earlier page.
    if (canGoBack()) {
      goBack();
      return true;
    }
    return false;
  }

  @Override
  public boolean goToForward() {
    if (canGoForward()) {
      goForward();
      return true;
    }
    return false;
  }

  @Override
  public void pause() {
    // pause and resume map onto the WebView's own onPause and onResume.
    onPause();
  }

  @Override
  public void resume() {
    onResume();
  }
}
