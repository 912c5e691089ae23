/*
 * Wraps a web view in a RelativeLayout along with a centred loading-percent label and a full-size
 * error page, and stands in front of that web view for loading, navigation and page callbacks. The
 * constructor picks a plain BrowserWebView or a pull-to-refresh wrapper by the flag bits. It
 * passes the web view a BrowserConfig naming this object as task handler, chrome client and URL
 * controller. In local-assets mode, load, post and reload calls made before the asset manager
 * reports finished are kept in pendingTask, then replayed through PendingTaskRunner from
 * onLoadLocalWebAssetsFinish. Page start, finish and error callbacks drive the progress timer, the
 * error page and the loading and errorOccurred flags before going on to webViewClient.
 */
package net.youmi.android.libs.webjs.view.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import java.util.Timer;

import net.youmi.android.libs.common.util.StringUtils;
import net.youmi.android.libs.base.ui.SystemSettingsLauncher;
import net.youmi.android.libs.base.ui.UiThreadHandler;
import net.youmi.android.libs.webjs.core.browser.exit.BrowserExitHandler;
import net.youmi.android.libs.webjs.core.browser.host.BrowserHost;
import net.youmi.android.libs.webjs.core.browser.host.BrowserTaskHandler;
import net.youmi.android.libs.webjs.core.identity.AppIdProvider;
import net.youmi.android.libs.webjs.core.title.WebTitleListener;
import net.youmi.android.libs.webjs.res.BrowserStrings;
import net.youmi.android.libs.webjs.view.webview.interfaces.Interface_LocalWebAssetsLoadingListener;
import net.youmi.android.libs.webjs.view.webview.interfaces.Interface_View_WebView;
import net.youmi.android.libs.webjs.view.webview.interfaces.Interface_View_YoumiWebChromeClient;
import net.youmi.android.libs.webjs.view.webview.interfaces.Interface_View_YoumiWebViewClient;
import net.youmi.android.libs.webjs.view.webview.interfaces.Interface_View_YoumiWebViewClient_UrlControler;
import net.youmi.android.libs.webjs.view.webview.interfaces.LocalWebAssetsLoadingListenerManager;
import net.youmi.android.libs.webjs.widget.refresh.RefreshListener;

/**
 * WebView 浏览器对象，用于作为SDK 的浏览器。
 */
public class BrowserView implements OnClickListener, BrowserTaskHandler, Interface_LocalWebAssetsLoadingListener,
    Interface_View_WebView, Interface_View_YoumiWebChromeClient, Interface_View_YoumiWebViewClient_UrlControler {

  /**
   * 浏览器控件
   */
  private Interface_View_WebView webView;

  /**
   * 容器
   */
  private RelativeLayout container;

  /**
   * 标题监听器
   */
  private WebTitleListener titleListener;

  /**
   * 刷新组件
   */
  private RefreshableBrowserView refreshLayout;

  /**
   * Only set when pull-to-refresh is on and a listener is passed to the constructor.
   */
  private RefreshListener<BrowserWebView> refreshListener;

  /**
   * 上下文
   */
  private Context context;

  /**
   * 错误界面
   */
  private ErrorPageView errorView;

  /**
   * 加载进度
   */
  LoadingProgressView loadingView;

  private Interface_View_YoumiWebViewClient webViewClient;

  /**
   * Set by onWebReceivedError and cleared at the start of every load, post or reload that goes to
   * the web view.
   */
  boolean errorOccurred = false;

  /**
   * True from onWebPageStarted until the page finishes or fails; also cleared before each request
   * is sent.
   */
  boolean loading = false;

  /**
   * 最近请求的地址
   */
  String lastUrl;

  /**
   * Created anew on each startProgress and cancelled by stopProgress; progressRunning keeps a
   * second start from stacking timers.
   */
  private Timer progressTimer;

  boolean progressRunning = false;

  /**
   * Taken from FLAG_NATIVE_MODEL in the constructor; when true, requests wait for the local asset
   * manager.
   */
  private boolean localAssetsMode = false;

  public BrowserView(Context context, BrowserHost host, int flags, WebTitleListener titleListener, String baseUrl,
      String userAgent) {
    // Each shorter constructor fills in 0 for the top bar icon, then null for the exit handler and
    // the refresh listener.
    this(context, host, flags, titleListener, baseUrl, userAgent, 0);
  }

  public BrowserView(Context context, BrowserHost host, int flags, WebTitleListener titleListener, String baseUrl,
      String userAgent, int topbarIconId) {
    this(context, host, flags, titleListener, baseUrl, userAgent, topbarIconId, null);
  }

  public BrowserView(Context context, BrowserHost host, int flags, WebTitleListener titleListener, String baseUrl,
      String userAgent, int topbarIconId, BrowserExitHandler exitImpl) {
    this(context, host, flags, titleListener, baseUrl, userAgent, topbarIconId, exitImpl, null);
  }

  /**
   * 创建容器、网页控件、加载进度及错误界面
   */
  public BrowserView(Context context, BrowserHost host, int flags, WebTitleListener titleListener, String baseUrl,
      String userAgent, int topbarIconId, BrowserExitHandler exitImpl, RefreshListener<BrowserWebView> listener) {
    this.context = context;
    this.titleListener = titleListener;
    container = new RelativeLayout(context);
    // -1 is MATCH_PARENT, so the container and the web view fill their parent; -2 below is
    // WRAP_CONTENT.
    container.setLayoutParams(new LayoutParams(-1, -1));
    // The config names this object as task handler, chrome client and URL controller, so the web
    // view created below reports back here.
    BrowserConfig config = new BrowserConfig();
    config.setFlags(flags);
    config.setListener(this);
    config.setChromeClient(this);
    config.setUrlController(this);
    config.setBaseUrl(baseUrl);
    config.setUserAgent(userAgent);
    config.setHost(host);
    RelativeLayout.LayoutParams params = new LayoutParams(-1, -1);
    // 本地资源模式
    if ((flags & Flags_Browser_Config.FLAG_NATIVE_MODEL) != 0) {
      // Registers so onLoadLocalWebAssetsFinish is called later; destroyBrowser unregisters it.
      localAssetsMode = true;
      // 注册本地资源包加载监听器
      LocalWebAssetsLoadingListenerManager.getInstance().registerListener(this);
    } else {
      localAssetsMode = false;
    }

    if ((flags & Flags_Browser_Config.FLAG_SUPPORT_PULL_TO_REFRESH) != 0) {
      refreshLayout = new RefreshableBrowserView(this.context, config, exitImpl);
      if (listener != null) {
        this.refreshListener = listener;
        refreshLayout.setOnRefreshListener(refreshListener);
      }
      this.webView = (Interface_View_WebView) refreshLayout.getRefreshableView();
      container.addView(refreshLayout, params);
      // The refreshable wrapper owns the web view; it is added hidden and made visible by the
      // first load, post or reload sent to the web view.
      refreshLayout.setVisibility(View.GONE);
    } else {
      // Without pull-to-refresh the web view is added directly, and cookies are turned on only in
      // this branch.
      this.webView = new BrowserWebView(this.context, config, exitImpl);
      // 开启cookie
      CookieManager cookieManager = CookieManager.getInstance();
      cookieManager.setAcceptCookie(true);
      container.addView(webView.getCurrentView(), params);
    }

    // The label starts at 0% and is centred; it is brought to the front so it sits over the web
    // view.
    loadingView = new LoadingProgressView(this.context);
    loadingView
        .setText(BrowserStrings.getLoadingText() + " " + 0 + "%");
    RelativeLayout.LayoutParams loadlp = new LayoutParams(-2, -2);
    loadlp.addRule(RelativeLayout.CENTER_IN_PARENT);
    container.addView(loadingView, loadlp);
    loadingView.bringToFront();

    // Added last and brought to front so it covers the web view and the label, then hidden until a
    // load error; both its buttons go to onClick.
    errorView = new ErrorPageView(context);
    container.addView(errorView, new LayoutParams(-1, -1));
    errorView.getRetryButton().setOnClickListener(this);
    errorView.getSettingsButton().setOnClickListener(this);
    errorView.bringToFront();
    errorView.setVisibility(View.GONE);
  }

  @Override
  public boolean submitTask(Runnable task) {
    // Posts the task to the UI thread; returns false for a null task or when posting throws,
    // otherwise whatever post returns.
    if (task != null) {
      try {
        return UiThreadHandler.getInstance()
            .post(task);
      } catch (Throwable e) {
      }
    }
    return false;
  }

  /**
   * 开始刷新进度
   */
  private void startProgress() {
    // Does nothing while already running, so repeated page starts keep one timer. Any leftover
    // timer is cancelled before a new one ticks every 30 ms from now. Each start makes a new
    // ProgressTimerTask, so the percent restarts from 0.
    if (loadingView != null && !progressRunning) {
      loadingView.setVisibility(View.VISIBLE);
      if (progressTimer != null) {
        progressTimer.cancel();
        progressTimer.purge();
        progressTimer = null;
      }
      if (progressTimer == null) {
        progressTimer = new Timer();
      }
      progressRunning = true;
      progressTimer.schedule(new ProgressTimerTask(this), 0, 30);
    }
  }

  /**
   * 停止刷新进度
   */
  private void stopProgress() {
    // Cancelling also drops ticks still queued on the timer; clearing progressRunning lets the
    // next startProgress run again.
    if (loadingView != null) {
      if (progressTimer != null) {
        progressTimer.cancel();
        progressTimer.purge();
        progressTimer = null;
      }
      loadingView.setVisibility(View.GONE);
      progressRunning = false;
    }
  }

  /**
   * 设置页面状况监听器
   */
  public void setWebViewClient(Interface_View_YoumiWebViewClient client) {
    this.webViewClient = client;
  }

  /**
   * 浏览器是否可以回退
   */
  @Override
  public boolean canGoBack() {
    // Navigation calls here and below pass straight to the wrapped web view, ignoring the
    // local-assets queue.
    return webView.canGoBack();
  }

  /**
   * 浏览器是否可以前进
   */
  @Override
  public boolean canGoForward() {
    return webView.canGoForward();
  }

  @Override
  public void clearHistory() {
    webView.clearHistory();
  }

  /**
   * 销毁浏览器
   */
  @Override
  public void destroyBrowser() {
    // Stops the timer first so no more label updates are posted, unregisters from the asset
    // manager, clears the container, then destroys the web view.
    stopProgress();
    LocalWebAssetsLoadingListenerManager.getInstance().unregisterListener(this);
    if (container != null) {
      container.removeAllViews();
    }
    webView.destroyBrowser();
  }

  /**
   * 浏览器退出
   */
  @Override
  public void exitBrowser() {
    webView.exitBrowser();
  }

  /**
   * 获得上下文
   */
  @Override
  public Context getContext() {
    return context;
  }

  /**
   * 浏览器当前显示的View
   */
  @Override
  public View getCurrentView() {
    // Returns the container, not the web view, so callers get the label and error page along with
    // it.
    return container;
  }

  /**
   * 获取浏览器默认的用户代理
   */
  @Override
  public String getUserAgentString() {
    return webView.getUserAgentString();
  }

  /**
   * 浏览器回退
   */
  @Override
  public boolean goToBack() {
    return webView.goToBack();
  }

  /**
   * 浏览器前进
   */
  @Override
  public boolean goToForward() {
    return webView.goToForward();
  }

  /**
   * 浏览器访问Url
   */
  @Override
  public void loadUrl(String url) {
    // While local assets are still loading, only the progress is started and the request stored. A
    // later call overwrites it, so only the last request survives: loadUrl(a) then postUrl(b, d)
    // replays just the post of b.
    if (localAssetsMode && !LocalWebAssetsLoadingListenerManager.getInstance().isFinishTask()) {
      startProgress();
      if (pendingTask == null) {
        pendingTask = new LastTaskInfo(this);
      }
      pendingTask.url = url;
      pendingTask.type = LastTaskInfo.TYPE_LOAD_URL;
    } else {
      try {
        if (this.refreshLayout != null) {
          this.refreshLayout.setVisibility(View.VISIBLE);
        }
        // A null URL is ignored; otherwise the state flags are reset and the URL kept in lastUrl
        // before loading.
        if (url != null && webView != null) {
          loading = false;
          errorOccurred = false;
          lastUrl = url;
          webView.loadUrl(lastUrl);
        }
      } catch (Throwable e) {
      }
    }

  }

  /**
   * Single queued request, created on first need and reused; its fields are overwritten by each
   * queued call.
   */
  LastTaskInfo pendingTask;

  @Override
  public void onClick(View v) {
    try {
      // Retry reloads the web view directly, bypassing this class's reload and its queue, and
      // swaps the error page back for the web view.
      if (v == errorView.getRetryButton()) {
        // 重试
        this.webView.reload();
        this.errorView.setVisibility(View.GONE);
        this.webView.getCurrentView().setVisibility(View.VISIBLE);
      } else if (v == errorView.getSettingsButton()) {
        // 设置
        SystemSettingsLauncher.launch(context);
      }
    } catch (Throwable e) {
    }
  }

  /**
   * 准备启动本地资源加载的任务
   * 
   */
  @Override
  public void onLoadLocalWebAssetsStart() {
    if (localAssetsMode) {
    }
  }

  @Override
  public void onLoadLocalWebAssetsFinish() {
    // Acts only when a request was queued. Any "null" text in its URL is replaced by the app id,
    // then the replay is posted to the UI thread.
    if (localAssetsMode && pendingTask != null) {
      String url = pendingTask.url;
      if (!StringUtils.isEmpty(pendingTask.url) && pendingTask.url.contains("null")) {
        url = pendingTask.url.replace("null", AppIdProvider.getAppId());
      }
      UiThreadHandler.getInstance()
          .post(new PendingTaskRunner(this, url));
    }
  }

  /**
   * 页面结束加载
   */
  @Override
  public void onWebPageFinished(WebView view, String url) {
    // 结束下拉刷新
    if (refreshLayout != null) {
      refreshLayout.onRefreshComplete();
    }
    // Each step has its own try, so a failure in one still lets the page event reach
    // webViewClient.
    try {
      stopProgress();
      loading = false;
    } catch (Throwable e) {
    }
    try {
      if (webViewClient != null) {
        webViewClient.onWebPageFinished(view, url);
      }
    } catch (Throwable e) {
    }
  }

  /**
   * 页面开始加载
   */
  @Override
  public void onWebPageStarted(WebView view, String url, Bitmap favicon) {
    try {
      // In local-assets mode page starts do not show the label; only queued loadUrl and postUrl
      // calls do.
      if (!localAssetsMode) {
        startProgress();
      }
      loading = true;
    } catch (Throwable e) {
    }
    try {
      if (webViewClient != null) {
        webViewClient.onWebPageStarted(view, url, favicon);
      }
    } catch (Throwable e) {
    }

  }

  /**
   * 页面进度变化
   */
  @Override
  public void onWebProgressChanged(WebView view, int newProgress) {
  }

  /**
   * 页面一些请求错误的回调
   */
  @Override
  public void onWebReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    if (refreshLayout != null) {
      refreshLayout.onRefreshComplete();
    }
    try {
      stopProgress();
      loading = false;
      errorOccurred = true;
    } catch (Throwable e) {
    }
    try {
      errorView
          .setMessage(BrowserStrings.getErrorText());

      // Hides the web view and shows the error page with the fixed error text; the retry button in
      // onClick reverses this.
      webView.getCurrentView().setVisibility(View.GONE);
      this.errorView.setVisibility(View.VISIBLE);
    } catch (Throwable e) {
    }
    try {
      if (webViewClient != null) {
        webViewClient.onWebReceivedError(view, errorCode, description, failingUrl);
      }
    } catch (Throwable e) {
    }
  }

  /**
   * 页面标题变化
   */
  @Override
  public void onWebTitleChange(WebView view, String title) {
    if (titleListener != null) {
      titleListener.setWebTitle(title);
    }
  }

  @Override
  public void pause() {
    webView.pause();
  }

  @Override
  public void postUrl(String url, byte[] postData) {
    // Queues like loadUrl, and also keeps postData for the replay.
    if (localAssetsMode && !LocalWebAssetsLoadingListenerManager.getInstance().isFinishTask()) {
      startProgress();
      if (pendingTask == null) {
        pendingTask = new LastTaskInfo(this);
      }
      pendingTask.url = url;
      pendingTask.type = LastTaskInfo.TYPE_POST_URL;
      pendingTask.postData = postData;
    } else {
      try {
        if (this.refreshLayout != null) {
          this.refreshLayout.setVisibility(View.VISIBLE);
        }
        if (url != null && webView != null) {
          loading = false;
          errorOccurred = false;
          lastUrl = url;
          webView.postUrl(lastUrl, postData);
        }
      } catch (Throwable e) {
      }
    }
  }

  @Override
  public void reload() {
    // A queued reload only changes the type, keeps any earlier URL, and does not start the
    // progress label.
    if (localAssetsMode && !LocalWebAssetsLoadingListenerManager.getInstance().isFinishTask()) {
      if (pendingTask == null) {
        pendingTask = new LastTaskInfo(this);
      }
      pendingTask.type = LastTaskInfo.TYPE_RELOAD_URL;
    } else {
      try {
        if (this.refreshLayout != null) {
          this.refreshLayout.setVisibility(View.VISIBLE);
        }
        if (webView != null) {
          loading = false;
          errorOccurred = false;
          webView.reload();
        }
      } catch (Throwable e) {
      }
    }
  }

  @Override
  public void resume() {
    webView.resume();
  }

  /**
   * 设置浏览器默认的用户代理
   */
  @Override
  public void setUserAgentString(String ua) {
    webView.setUserAgentString(ua);
  }

  /**
   * 为页面注入 JS 接口对象
   */
  @Override
  public void addJavascriptInterface(Object object, String name) {
    webView.addJavascriptInterface(object, name);
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView webview, String url) {
    return false;
  }
}
