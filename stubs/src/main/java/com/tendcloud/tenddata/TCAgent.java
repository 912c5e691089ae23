// Stand-in for TalkingData analytics (com.tendcloud.tenddata.TCAgent): analytics is not rebuilt
// here, so page starts and ends and events are not reported anywhere.
package com.tendcloud.tenddata;

import android.content.Context;

import java.util.Map;

public class TCAgent {

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }

    public static void onEvent(Context context, String eventId, String label, Map<String, String> extras) {
    }
}
