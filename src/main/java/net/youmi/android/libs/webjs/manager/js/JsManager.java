/*
 * Shared registry of WebJsAction handlers keyed by API name. execute finds the handler and runs it
 * with the JsObject's host, a WebJsActionMessage and the parsed params. When the request names a
 * callback, execute sends the result to JsCallbackDispatcher under the JsObject's id, so it
 * reaches the page that asked.
 */
package net.youmi.android.libs.webjs.manager.js;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.youmi.android.libs.webjs.bridge.action.base.WebJsAction;
import net.youmi.android.libs.webjs.bridge.action.base.WebJsActionMessage;
import net.youmi.android.libs.webjs.bridge.dispatch.JsCallbackDispatcher;
import net.youmi.android.libs.webjs.core.js.JsObject;
import net.youmi.android.libs.webjs.core.js.JsRequest;

import org.json.JSONObject;

/**
 * JS API 分发：按接口名找到登记的处理器并执行，请求带回调函数名时把结果回传页面
 */
public class JsManager {

  private static JsManager instance;

  private final Map<String, WebJsAction> actions = new HashMap<>();

  /**
   * 处理器表全进程共用一份
   */
  public static synchronized JsManager getInstance(Context context) {
    if (instance == null) {
      instance = new JsManager();
    }
    return instance;
  }

  /**
   * Null names or handlers are ignored, and a second handler for the same name replaces the first.
   */
  public synchronized void register(String name, WebJsAction action) {
    if (name != null && action != null) {
      actions.put(name, action);
    }
  }

  public synchronized WebJsAction getAction(String name) {
    return actions.get(name);
  }

  /**
   * 未登记的接口名得到结果代码 3
   */
  public void execute(JsObject jsObject, JsRequest request) {
    if (jsObject == null || request == null) {
      return;
    }
    WebJsAction action = getAction(request.getName());
    JSONObject result;
    if (action == null) {
      result = new JSONObject();
      try {
        result.put(WebJsAction.KEY_RESULT_CODE, 3);
      } catch (Exception ignored) {
      }
    } else {
      result = action.run(jsObject.getHost(), new WebJsActionMessage(jsObject.getId(), request.getName()),
          request.getParams());
    }
    // Without a callback name, or when a handler returns null, the result is dropped; dispatch
    // also drops it when no browser is registered under the id.
    if (request.getCallback() != null && result != null) {
      // With callback "onDone" and result {"resultCode":0}, the URL is
      // javascript:onDone({"resultCode":0}).
      JsCallbackDispatcher.getInstance().dispatch(jsObject.getId(),
          "javascript:" + request.getCallback() + "(" + result + ")");
    }
  }
}
