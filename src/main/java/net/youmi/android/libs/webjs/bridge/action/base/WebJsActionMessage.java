/*
 * Immutable pair that JsManager builds for each call; sourceId is the calling JsObject's id, the
 * same key JsCallbackDispatcher uses to find the browser.
 */
package net.youmi.android.libs.webjs.bridge.action.base;

/**
 * 一次 JS 调用的来源：发起调用的浏览器ID及接口名
 */
public class WebJsActionMessage {

  private final String sourceId;

  private final String actionName;

  public WebJsActionMessage(String sourceId, String actionName) {
    this.sourceId = sourceId;
    this.actionName = actionName;
  }

  public String getSourceId() {
    return sourceId;
  }

  public String getActionName() {
    return actionName;
  }
}
