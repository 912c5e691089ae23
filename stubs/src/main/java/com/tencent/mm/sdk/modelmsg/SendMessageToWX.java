// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelmsg.SendMessageToWX): the share request.
package com.tencent.mm.sdk.modelmsg;

public final class SendMessageToWX {

    public static class Req {
        public String transaction;
        public WXMediaMessage message;
        /** 0 sends to a chat, 1 to the timeline (moments). */
        public int scene;
    }
}
