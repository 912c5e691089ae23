/*
 * Asks the browser for runtime permissions on Android M and later, first adding an optional
 * callback to the browser's shared callback list.
 */
package net.jallarel.quavavel.android.api;

import android.os.Build;

import java.util.ArrayList;

import net.jallarel.quavavel.android.diag.Logger;

class PermissionRequestTask implements Runnable {
    final QuavavelBrowser browser;
    final String[] permissions;
    final QuavavelBrowser.PermissionRequestCallback callback;

    PermissionRequestTask(QuavavelBrowser browser, String[] permissions, QuavavelBrowser.PermissionRequestCallback callback) {
        this.browser = browser;
        this.permissions = permissions;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // Below API 23, or with a null permission array, the task does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    permissions != null) {
                //动态权限申请
                if (browser.mRequestCallbackList == null) {
                    browser.mRequestCallbackList = new ArrayList<>();
                }
                // 105 is the request code when no callback is given; a callback supplies its own
                // code, and it is added to the list before the request.
                int reqCode = 105;
                if (callback != null) {
                    //自定义回调
                    browser.mRequestCallbackList.add(callback);
                    reqCode = callback.getRequestCode();
                }
                browser.requestPermissions(permissions, reqCode);
            }
        } catch (Throwable t) {
            // Any failure, including one from requestPermissions, is logged and swallowed.
            Logger.e(t);
        }
    }
}
