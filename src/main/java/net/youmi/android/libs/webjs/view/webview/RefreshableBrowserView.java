/*
 * SwipeRefreshLayout holding one full-size BrowserWebView. It registers itself as the layout's
 * refresh listener and routes each pull either to the RefreshListener set through the overloaded
 * setOnRefreshListener or to reload.
 */
package net.youmi.android.libs.webjs.view.webview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;

import net.youmi.android.libs.webjs.core.browser.exit.BrowserExitHandler;
import net.youmi.android.libs.webjs.widget.refresh.RefreshListener;

/**
 * 可下拉刷新的浏览器：没有设置刷新监听器时，下拉即重新加载当前页面
 */
public class RefreshableBrowserView extends SwipeRefreshLayout implements SwipeRefreshLayout.OnRefreshListener {

  private final BrowserWebView webView;

  private RefreshListener<BrowserWebView> refreshListener;

  public RefreshableBrowserView(Context context, BrowserConfig config, BrowserExitHandler exitHandler) {
    super(context);
    webView = new BrowserWebView(context, config, exitHandler);
    addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    // super sends this registration to SwipeRefreshLayout's own listener slot, not to the
    // RefreshListener field.
    super.setOnRefreshListener(this);
  }

  public void setOnRefreshListener(RefreshListener<BrowserWebView> listener) {
    this.refreshListener = listener;
  }

  public BrowserWebView getRefreshableView() {
    return webView;
  }

  /**
   * The spinner shown by a pull is cleared only here, on both refresh paths.
   */
  public void onRefreshComplete() {
    setRefreshing(false);
  }

  @Override
  public void onRefresh() {
    if (refreshListener != null) {
      refreshListener.onRefresh(webView);
    } else {
      webView.reload();
    }
  }
}
