/*
 * Starts a share screen in another app from a JavaScript request. execute reads title,
 * description, url, icon url and icon bitmap from keys "a" to "e". It requires a url, passes the
 * fields to buildShareIntent, and starts the intent from the hosting activity. A missing url gives
 * code 2, a null params object or any exception gives code 3, and a started intent gives code 0.
 */
package net.jallarel.quavavel.android.jsapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import net.jallarel.quavavel.android.diag.Logger;
import net.youmi.android.libs.core.codec.StringCodec;
import net.youmi.android.libs.common.json.JsonUtils;
import net.youmi.android.libs.webjs.bridge.action.base.WebJsAction;
import net.youmi.android.libs.webjs.bridge.action.base.WebJsActionMessage;
import net.youmi.android.libs.webjs.bridge.action.base.WebView;

import org.json.JSONObject;

public class ShareHandler extends WebJsAction {

    /**
     * Builds an explicit intent whose package, class, action and data URI are all decoded at run
     * time with StringCodec and the same key. The five share fields travel as string extras named
     * "url", "title", "description", "iconUrl" and "iconBitmap"; null values are put in as null
     * extras.
     */
    private static Intent buildShareIntent(String url, String title, String description, String iconUrl, String iconBitmap) {

        // The component fixes which app and activity receive the intent, so only that target is
        // started and no app chooser appears.
        ComponentName cn = new ComponentName(
                StringCodec.decode("0157084c0b455e53481b585955425c0d05", "EuRe8ZDV"),
                StringCodec.decode("0157084c0b455e53481b585955425c0d0518110819555b420a4e0816481922124158424220024c0c475e1518",
                        "EuRe8ZDV"));

        // The data URI is built by joining two separately decoded parts before parsing.
        Uri data = Uri.parse(StringCodec.decode("0d4d12030a0f1d1d5e404e565f1e500b0c", "EuRe8ZDV")
                + StringCodec.decode("4d4b01094b54414158464d184258521604", "EuRe8ZDV"));
        Intent intent = new Intent(StringCodec.decode("0157084c0b455e53481b585955425c0d05180d0f435156424d793231786437", "EuRe8ZDV"));
        intent.setComponent(cn);

        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("description", description);
        intent.putExtra("iconUrl", iconUrl);
        intent.putExtra("iconBitmap", iconBitmap);

        intent.setData(data);

        // With SINGLE_TOP, an instance of the target already on top of its task receives the
        // intent through onNewIntent instead of a new instance being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        return intent;
    }

    @Override
    protected JSONObject execute(WebView webView,
            WebJsActionMessage context, JSONObject params) {
        try {
            if (webView == null) {
                return createResult(3);
            }

            if (context == null) {
                return createResult(3);
            }

            Context appContext = webView.getApplicationContext();
            if (appContext == null) {
                return createResult(3);
            }

            if (params != null) {
                String title = JsonUtils.getValue(params, "a", (String) null);
                String description = JsonUtils.getValue(params, "b", (String) null);
                String url = JsonUtils.getValue(params, "c", (String) null);
                String iconUrl = JsonUtils.getValue(params, "d", (String) null);
                String iconBitmap = JsonUtils.getValue(params, "e", (String) null);

                // 没有分享链接时不启动分享
                if (url == null) {
                    return createResult(2);
                }

                Intent intent = buildShareIntent(url, title, description, iconUrl, iconBitmap);
                // The intent is started from the activity rather than the application context, so
                // no FLAG_ACTIVITY_NEW_TASK is needed.
                webView.getActivity().startActivity(intent);

                return createResult(0);
            }

        } catch (Exception e) {
            Logger.e(e);
        }
        return createResult(3);
    }

}
