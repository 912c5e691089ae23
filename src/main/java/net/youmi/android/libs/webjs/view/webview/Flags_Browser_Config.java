/*
 * Option bits for the browser, each a distinct power of two from 1 to 256 so they can be ORed into
 * one int; BrowserView tests FLAG_SUPPORT_PULL_TO_REFRESH and FLAG_NATIVE_MODEL with a bitwise
 * AND.
 */
package net.youmi.android.libs.webjs.view.webview;

public interface Flags_Browser_Config {

    public static final int FLAG_USE_YOUMI_JS_INTERFACES = 1;

    public static final int FLAG_SUPPORT_ZOOM = 1 << 1;

    public static final int FLAG_AUTO_CHANGE_TITLE = 1 << 2;

    public static final int FLAG_ENABLE_BOTTOM_BAR = 1 << 3;

    public static final int FLAG_ENABLE_TOP_TITLE = 1 << 4;

    public static final int FLAG_SUPPORT_PULL_TO_REFRESH = 1 << 5;

    public static final int FLAG_NATIVE_MODEL = 1 << 6;

    public static final int FLAG_SUPPORT_CUSTOM_CONFIRM = 1 << 7;

    public static final int FLAG_SUPPORT_CUSTOM_ALERT = 1 << 8;

}
