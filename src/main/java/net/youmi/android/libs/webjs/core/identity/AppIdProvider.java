/*
 * Static process-wide app id; setAppId stores null as an empty string, so getAppId never returns
 * null.
 */
package net.youmi.android.libs.webjs.core.identity;

/**
 * SDK 应用ID，本地资源模式下用于补全排队的请求地址
 */
public class AppIdProvider {

  private static String appId = "";

  public static String getAppId() {
    return appId;
  }

  public static void setAppId(String value) {
    appId = value == null ? "" : value;
  }
}
