/*
 * Carries the settings a BrowserView builds in its constructor: the flag bits, user agent and base
 * URL, plus the task handler, host, chrome client and URL controller objects. BrowserView sets the
 * task handler, chrome client and URL controller to itself. The same instance is handed to the web
 * view it creates, which reads its options and callbacks through these getters. Every field stays
 * unset (null, or 0 for flags) until its setter is called.
 */
package net.youmi.android.libs.webjs.view.webview;

import android.app.Activity;

import net.youmi.android.libs.webjs.core.browser.host.BrowserHost;
import net.youmi.android.libs.webjs.core.browser.host.BrowserTaskHandler;
import net.youmi.android.libs.webjs.view.webview.interfaces.Interface_View_YoumiWebChromeClient;
import net.youmi.android.libs.webjs.view.webview.interfaces.Interface_View_YoumiWebViewClient_UrlControler;

/**
 * 浏览器配置对象
 */
public class BrowserConfig {
  /**
   * 配置
   */
  private int flags = 0;

  /**
   * 用户代理
   */
  private String userAgent;

  /**
   * 基础Url
   */
  private String baseUrl;

  /**
   * 任务处理器
   */
  private BrowserTaskHandler listener;

  /**
   * 容器
   */
  private BrowserHost host;

  /**
   * 浏览器
   */
  private Interface_View_YoumiWebChromeClient chromeClient;

  /**
   * 链接控制器
   */
  private Interface_View_YoumiWebViewClient_UrlControler urlController;

  /**
   * 配置
   */
  public int getFlags() {
    return flags;
  }

  /**
   * 基础Url
   */
  public String getBaseUrl() {
    return baseUrl;
  }

  /**
   * 用户代理
   */
  public String getUserAgent() {
    return userAgent;
  }

  /**
   * 浏览器
   */
  public Interface_View_YoumiWebChromeClient getChromeClient() {
    return chromeClient;
  }

  /**
   * 链接控制器
   */
  public Interface_View_YoumiWebViewClient_UrlControler getUrlController() {
    return urlController;
  }

  /**
   * 配置
   */
  public void setFlags(int value) {
    this.flags = value;
  }

  /**
   * 基础Url
   */
  public void setBaseUrl(String value) {
    baseUrl = value;
  }

  public BrowserTaskHandler getListener() {
    return listener;
  }

  /**
   * 容器
   */
  public BrowserHost getHost() {
    return host;
  }

  /**
   * 活动
   */
  public Activity getActivity() {
    // Returns null when no host is set, or when the host's getActivity throws, since any Throwable
    // is caught and dropped.
    Activity activity = null;
    try {
      if (host != null) {
        activity = host.getActivity();
      }
    } catch (Throwable e) {
    }
    return activity;
  }

  public void setListener(BrowserTaskHandler value) {
    this.listener = value;
  }

  /**
   * 容器
   */
  public void setHost(BrowserHost value) {
    this.host = value;
  }

  /**
   * 浏览器
   */
  public void setChromeClient(Interface_View_YoumiWebChromeClient value) {
    this.chromeClient = value;
  }

  /**
   * 链接控制器
   */
  public void setUrlController(Interface_View_YoumiWebViewClient_UrlControler value) {
    this.urlController = value;
  }

  /**
   * 用户代理
   */

  public void setUserAgent(String value) {
    this.userAgent = value;
  }

}
