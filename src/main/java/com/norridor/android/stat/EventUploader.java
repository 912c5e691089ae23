/*
 * Lazily creates a single shared EventUploader; getInstance is synchronized so that concurrent
 * first calls get the same object, and its context argument is not used. flush has an empty body,
 * so a call sends nothing.
 */
package com.norridor.android.stat;

import android.content.Context;

/**
 * Sends the analytics events that wait to be sent. EventTracker hands each event to TalkingData
 * as it happens, so in this version none waits and flush has nothing to send.
 */
public class EventUploader {

    private static EventUploader instance;

    public static synchronized EventUploader getInstance(Context context) {
        if (instance == null) {
            instance = new EventUploader();
        }
        return instance;
    }

    public void flush() {
    }
}
