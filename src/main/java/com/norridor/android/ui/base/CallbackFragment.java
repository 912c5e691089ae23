/*
 * Keeps the host activity when it implements FullScreenCallback; notifyListener forwards to its
 * onFullScreen and does nothing when the host does not implement it.
 */
package com.norridor.android.ui.base;

import android.app.Activity;

import com.norridor.android.listener.FullScreenCallback;

/**
 * 通过Activity回调通知的fragment基类
 *
 */
public abstract class CallbackFragment extends TrackedFragment {

    private FullScreenCallback listener;

    protected void notifyListener() {
        if (listener != null) {
            listener.onFullScreen();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof FullScreenCallback) {
            listener = (FullScreenCallback) activity;
        }
    }
}
