// Stand-in for the QQ Connect SDK (com.tencent.tauth.Tencent), a sign-in and share service that is
// not rebuilt here. A login completes with the identity that a test or run gave through
// setNextLoginForTest, and is cancelled when none was given. A share is recorded in SHARED (the
// Bundle it was asked to send) and completes. Callbacks arrive on the main thread, as the SDK's do.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tencent {

    /** Every share request, in order: the Bundle passed to shareToQQ or shareToQzone. */
    public static final List<Bundle> SHARED = Collections.synchronizedList(new ArrayList<Bundle>());

    private static JSONObject nextLogin;

    private String accessToken;
    private String expiresIn;
    private String openId;

    /**
     * appId and context are ignored here, whereas the real SDK ties the instance to the app
     * registered under appId.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** Gives the identity the next login completes with; null makes logins cancel again. */
    public static void setNextLoginForTest(String openId, String accessToken, String expiresIn) {
        if (openId == null) {
            nextLogin = null;
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("ret", 0);
            json.put("openid", openId);
            json.put("access_token", accessToken);
            json.put("expires_in", expiresIn);
            nextLogin = json;
        } catch (Exception e) {
            nextLogin = null;
        }
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        return login(listener);
    }

    public int login(android.support.v4.app.Fragment fragment, String scope, IUiListener listener) {
        return login(listener);
    }

    /**
     * The activity or fragment and the scope are ignored and no sign-in screen opens here, whereas
     * the real SDK starts a sign-in that asks for the scope's permissions.
     */
    private int login(final IUiListener listener) {
        final JSONObject identity = nextLogin;
        nextLogin = null;
        if (identity != null) {
            try {
                accessToken = identity.getString("access_token");
                expiresIn = identity.getString("expires_in");
                openId = identity.getString("openid");
            } catch (Exception ignored) {
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (identity != null) {
                    listener.onComplete(identity);
                } else {
                    listener.onCancel();
                }
            }
        });
        return 0;
    }

    /** The stand-in answers each request at once, so no activity result is pending. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    private void share(Bundle params, final IUiListener listener) {
        SHARED.add(new Bundle(params));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(new JSONObject());
            }
        });
    }
}
