// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.IWXAPI), a share service that is not
// rebuilt here: the handle that WXAPIFactory creates.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    int getWXAppSupportAPI();

    boolean sendReq(SendMessageToWX.Req req);
}
