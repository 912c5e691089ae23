// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory). The handle it creates
// records every request it is asked to send in SENT (title, description, url and scene stay
// readable through each Req's message) and reports it sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {

    /** Every request sent through any handle, in order. */
    public static final List<SendMessageToWX.Req> SENT = Collections.synchronizedList(new ArrayList<SendMessageToWX.Req>());

    /** The API level the stand-in reports: one that supports sharing to the timeline. */
    static final int SUPPORTED_API = 0x21020001 + 1;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            private String registeredAppId;

            @Override
            public boolean registerApp(String appId) {
                registeredAppId = appId;
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                // Always true here, though the real SDK checks the device.
                return true;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return true;
            }

            @Override
            public int getWXAppSupportAPI() {
                return SUPPORTED_API;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                // The request is only kept in SENT, whereas the real SDK hands it on to the
                // installed app to share.
                if (registeredAppId == null || req == null || req.message == null) {
                    return false;
                }
                SENT.add(req);
                return true;
            }
        };
    }
}
