/*
 * Builds the common parameter list sent with SDK requests. It reads the current account from
 * DeviceInfoHelper, adds the package name, uid, session id, a timestamp in Unix seconds and the
 * target URL, and appends an MD5 signature over those five values.
 */
package net.jallarel.quavavel.android.params;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.jallarel.quavavel.android.manager.DeviceInfoHelper;
import net.jallarel.quavavel.android.model.AccountInfo;
import net.youmi.android.libs.common.coder.Md5Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * SDK 请求参数：应用、当前账号会话、时间戳及签名。返回的列表可继续添加参数
 */
public class QuavavelParams {

    public static List<NameValuePair> buildParams(Context context, String requestUrl) {
        AccountInfo account = DeviceInfoHelper.getInstance(context).getCurrentAccount();
        String pkg = context.getPackageName();
        // A missing account gives an empty uid and sid, and a missing session id gives an empty
        // sid, so the signature input is always defined.
        String uid = account == null ? "" : String.valueOf(account.getUid());
        String sid = account == null || account.getSessionId() == null ? "" : account.getSessionId();
        // Whole seconds, not milliseconds: 12345678 ms becomes "12345".
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        String url = requestUrl == null ? "" : requestUrl;

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("pkg", pkg));
        params.add(new BasicNameValuePair("uid", uid));
        params.add(new BasicNameValuePair("sid", sid));
        params.add(new BasicNameValuePair("t", time));
        params.add(new BasicNameValuePair("url", url));
        // The values are joined with no separator in the order pkg, uid, sid, t, url, so the
        // verifier must join them the same way; parameters that callers add to the returned list
        // are not covered by sign.
        params.add(new BasicNameValuePair("sign", Md5Utils.md5(pkg + uid + sid + time + url)));
        return params;
    }
}
