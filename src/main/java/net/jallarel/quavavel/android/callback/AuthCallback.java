/*
 * Receives the real-name submission result, posted on the UI thread.
 */
package net.jallarel.quavavel.android.callback;

import net.jallarel.quavavel.android.model.result.RealNameResult;

/**
 * 实名认证结果回调
 */
public interface AuthCallback {
    void onRealNameResult(RealNameResult result);
}
