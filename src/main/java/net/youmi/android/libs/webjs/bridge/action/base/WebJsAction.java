/*
 * Base class for JS API handlers: JsManager calls the final run, which only forwards to the
 * subclass's execute, and the JSONObject a handler returns is what the page's callback receives.
 */
package net.youmi.android.libs.webjs.bridge.action.base;

import org.json.JSONObject;

/**
 * JS API 处理器基类<br>
 * 结果代码：0 成功，2 参数错误，3 执行出错
 */
public abstract class WebJsAction {

  public static final String KEY_RESULT_CODE = "resultCode";

  protected abstract JSONObject execute(WebView webView, WebJsActionMessage message, JSONObject params);

  /**
   * 执行结果代码
   */
  protected JSONObject createResult(int resultCode) {
    JSONObject result = new JSONObject();
    // put declares a checked JSONException, which is swallowed so createResult never throws.
    try {
      result.put(KEY_RESULT_CODE, resultCode);
    } catch (Exception ignored) {
    }
    return result;
  }

  /**
   * JsManager 的调用入口
   */
  public final JSONObject run(WebView webView, WebJsActionMessage message, JSONObject params) {
    return execute(webView, message, params);
  }
}
