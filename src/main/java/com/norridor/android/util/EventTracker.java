/*
 * Thin wrappers over TCAgent.onEvent. The overloads build the label and all end in the
 * four-argument form, which catches every Throwable from the analytics call so tracking cannot
 * break the caller.
 */
package com.norridor.android.util;

import android.content.Context;

import com.norridor.android.entity.AppStatus;
import com.tendcloud.tenddata.TCAgent;

import java.util.Map;

/**
 * Custom analytics events (TalkingData): an event id, a label and optional extra values.
 */
public class EventTracker {

    public static void onEvent(Context context, String eventId, String label, Map<String, String> extras) {
        try {
            // A null label is sent as "".
            TCAgent.onEvent(context, eventId, label == null ? "" : label, extras);
        } catch (Throwable t) {
        }
    }

    /**
     * An event whose label has two parts, such as the page and what was clicked on it.
     */
    public static void onEvent(Context context, String eventId, String label, String subLabel, Map<String, String> extras) {
        String text = label == null ? "" : label;
        if (subLabel != null && subLabel.length() > 0) {
            // A hyphen is added only when both parts are non-empty. ("home","install") gives
            // "home-install", (null,"install") gives "install", and ("home","") gives "home".
            text = text.length() > 0 ? text + "-" + subLabel : subLabel;
        }
        onEvent(context, eventId, text, extras);
    }

    /**
     * A click on an app's download button on the given page, labelled with what the button
     * offered.
     */
    public static void trackAppAction(Context context, String page, AppStatus status) {
        // The page is used as the event id, and String.valueOf gives the label, so a null status
        // is sent as "null".
        onEvent(context, page, String.valueOf(status), null);
    }

    public static void trackAppAction(Context context, String eventId, String page, AppStatus status) {
        // Here the page and the status form a two-part label, for example "detail-OPENABLE".
        onEvent(context, eventId, page, String.valueOf(status), null);
    }
}
