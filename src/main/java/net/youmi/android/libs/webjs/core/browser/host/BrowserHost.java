/*
 * Single-method contract giving access to the Activity that hosts the browser.
 */
package net.youmi.android.libs.webjs.core.browser.host;

import android.app.Activity;

/**
 * 浏览器的宿主（承载 BrowserView 的 Activity）
 */
public interface BrowserHost {

  Activity getActivity();
}
