/*
 * Fixed Chinese UI texts returned as literals; ErrorPageView uses the error, retry and settings
 * texts.
 */
package net.youmi.android.libs.webjs.res;

/**
 * 浏览器界面文字
 */
public class BrowserStrings {

  public static String getLoadingText() {
    return "正在加载";
  }

  public static String getErrorText() {
    return "网络不给力，页面加载失败";
  }

  public static String getRetryText() {
    return "重试";
  }

  public static String getSettingsText() {
    return "设置网络";
  }
}
