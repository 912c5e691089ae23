/*
 * This is not android.webkit.WebView; JsManager passes JsObject.getHost() to each handler through
 * this type.
 */
package net.youmi.android.libs.webjs.bridge.action.base;

import android.app.Activity;
import android.content.Context;

/**
 * JS 接口的宿主浏览器（JS API 处理器通过它拿到 Activity 与 Context）
 */
public interface WebView {

  Activity getActivity();

  Context getApplicationContext();
}
