/*
 * Holds one page call for JsManager: the name picks the handler, params become its input, and a
 * non-null callback sends the result back to the page.
 */
package net.youmi.android.libs.webjs.core.js;

import net.youmi.android.libs.common.json.JsonUtils;

import org.json.JSONObject;

/**
 * 页面发起的一次 JS API 调用：接口名、参数及可选的回调函数名
 */
public class JsRequest {

  private final String name;

  private final JSONObject params;

  private final String callback;

  /**
   * 参数不是 JSON 对象时按无参数处理
   */
  public JsRequest(String name, String params, String callback) {
    this.name = name;
    // Null params stay null without calling JsonUtils.
    this.params = params == null ? null : JsonUtils.parse(params);
    this.callback = callback;
  }

  public String getName() {
    return name;
  }

  public JSONObject getParams() {
    return params;
  }

  public String getCallback() {
    return callback;
  }
}
