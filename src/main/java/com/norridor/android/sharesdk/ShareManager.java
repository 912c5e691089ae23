/*
 * Fetches a share icon URL from a config endpoint once, then hands share content to a registered
 * callback. share uses the cached iconUrl when it is non-empty. Otherwise it enqueues a request
 * through HttpManager, stores the returned icon, and calls back only if an icon arrived.
 * setCallback must come first, because with a null callback share has no visible effect. The
 * singleton keeps the cached icon, the last call and the callback for the life of the process.
 */
package com.norridor.android.sharesdk;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.norridor.android.request2.ApiUrls;
import com.norridor.android.entity.json.JsonBaseImpl;

import net.melvono.common.http.HttpManager;
import net.melvono.common.http.RequestConfig;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 分享信息的管理
 */
public class ShareManager {

    private static ShareManager instance;
    /**
     * The previous request handle, passed back into HttpManager.enqueue and replaced by its result
     * on every fetch.
     */
    private Call call;
    private ShareCallback callback;

    /**
     * 已从服务端获取的分享图标地址，为空时需要先请求配置
     */
    public String iconUrl = "";

    public interface ShareCallback {
        void onShare(String title, String description, String url, String iconUrl, int type);
    }

    public static class ShareConfigResponse extends JsonBaseImpl<ShareConfigData> {

    }

    public static class ShareConfigData {
        @SerializedName("icon")
        private String icon;

        public String getIcon() {
            return icon;
        }
    }

    public static synchronized ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    /**
     * context is not used here.
     */
    public void share(Context context, final String title, final String description, final String url, final int type) {
        if (!TextUtils.isEmpty(iconUrl)) {
            if (callback != null) {
                callback.onShare(title, description, url, iconUrl, type);
            }
        } else {
            RequestConfig<ShareConfigResponse> config = new RequestConfig<>(
                    "http://api.example/client/nativeShareConfig/?key=YOUR_API_KEY", ShareConfigResponse.class);
            call = HttpManager.getInstance().enqueue(true, call, config, new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // A parse failure, a network failure, or a null icon leaves iconUrl empty
                        // or null. TextUtils.isEmpty treats both the same, so the next share
                        // repeats the request.
                        ShareConfigResponse shareResponse = ApiUrls.parseResponse(response, ShareConfigResponse.class);
                        if (shareResponse != null) {
                            ShareConfigData data = shareResponse.getData();
                            if (data != null) {
                                iconUrl = data.getIcon();
                            }
                            // The callback receives the same arguments as the original call, but
                            // only once a non-empty icon has been stored.
                            if (callback != null && !TextUtils.isEmpty(iconUrl)) {
                                callback.onShare(title, description, url, iconUrl, type);
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                }
            });
        }
    }

    public void setCallback(ShareCallback callback) {
        this.callback = callback;
    }

}
