/*
 * Base for the object injected into a page: call runs on the JavaScript thread, wraps its
 * arguments in a JsRequest and hands it to submit, while getHost supplies what JsManager passes to
 * handlers.
 */
package net.youmi.android.libs.webjs.core.js;

import android.webkit.JavascriptInterface;

import net.youmi.android.libs.webjs.bridge.action.base.WebView;

/**
 * 注入页面的 JS 接口对象。页面调用 call(name, params, callback)，请求交给 submit 处理；
 * 页面以 getId() 得到的ID作为异步回调的目标
 */
public abstract class JsObject {

  private final WebView host;

  private final String id;

  public JsObject(WebView host, String id) {
    this.host = host;
    this.id = id;
  }

  public WebView getHost() {
    return host;
  }

  @JavascriptInterface
  public String getId() {
    return id;
  }

  @JavascriptInterface
  public void call(String name, String params, String callback) {
    // A null name is dropped silently, so neither a request nor a callback follows.
    if (name != null) {
      submit(new JsRequest(name, params, callback));
    }
  }

  /**
   * 在 JS 线程上调用，实现者把请求转到UI线程执行
   */
  protected abstract void submit(JsRequest request);
}
