package net.jallarel.quavavel.android.jsapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import net.jallarel.quavavel.android.diag.Logger;
import net.youmi.android.libs.a.a.a_2;
import net.youmi.android.libs.b.a.b_2;
import net.youmi.android.libs.webjs.e.a.b.f;

import org.json.JSONObject;

public class ShareHandler extends f {

    private static Intent buildShareIntent(String url, String title, String description, String iconUrl, String iconBitmap) {

        ComponentName cn = new ComponentName(
                a_2.b("0157084c0b455e53481b585955425c0d05", "EuRe8ZDV"),
                a_2.b("0157084c0b455e53481b585955425c0d0518110819555b420a4e0816481922124158424220024c0c475e1518",
                        "EuRe8ZDV"));

        Uri data = Uri.parse(a_2.b("0d4d12030a0f1d1d5e404e565f1e500b0c", "EuRe8ZDV")
                + a_2.b("4d4b01094b54414158464d184258521604", "EuRe8ZDV"));
        Intent intent = new Intent(a_2.b("0157084c0b455e53481b585955425c0d05180d0f435156424d793231786437", "EuRe8ZDV"));
        intent.setComponent(cn);

        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("description", description);
        intent.putExtra("iconUrl", iconUrl);
        intent.putExtra("iconBitmap", iconBitmap);

        intent.setData(data);

        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        return intent;
    }

    @Override
    protected JSONObject a(net.youmi.android.libs.webjs.e.a.b.b_2 webView,
            net.youmi.android.libs.webjs.e.a.b.a_2 context, JSONObject params) {
        try {
            if (webView == null) {
                return a(3);
            }

            if (context == null) {
                return a(3);
            }

            Context appContext = webView.getApplicationContext();
            if (appContext == null) {
                return a(3);
            }

            if (params != null) {
                String title = b_2.a(params, "a", (String) null);
                String description = b_2.a(params, "b", (String) null);
                String url = b_2.a(params, "c", (String) null);
                String iconUrl = b_2.a(params, "d", (String) null);
                String iconBitmap = b_2.a(params, "e", (String) null);

                Intent intent = buildShareIntent(url, title, description, iconUrl, iconBitmap);
                webView.getActivity().startActivity(intent);

                if (url == null) {
                    return a(2);
                }

                return a(0);
            }

        } catch (Exception e) {
            Logger.e(e);
        }
        return a(3);
    }

}
