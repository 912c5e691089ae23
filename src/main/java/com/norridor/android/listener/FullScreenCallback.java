/*
 * Carries no result; the implementer only learns that the page closed.
 */
package com.norridor.android.listener;

/**
 * 全屏页面（FullScreenActivity）的关闭回调
 */
public interface FullScreenCallback {

    void onFullScreen();
}
