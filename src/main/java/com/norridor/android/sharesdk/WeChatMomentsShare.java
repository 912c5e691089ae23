/*
 * A share option that posts a web page message to the WeChat timeline with scene 1. A bitmap from
 * the caller is used directly. Otherwise Glide loads iconUrl at 150x150, the result is
 * centre-cropped to a square and then sent, and a failed load sends with a bundled drawable
 * instead. shareWebpage sends nothing unless isTimelineSupported passes, and it drops every
 * exception.
 */
package com.norridor.android.sharesdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.norridor.android.R;
import com.norridor.android.sharesdk.base.ShareItem;
import com.norridor.android.util.BitmapLoader;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public class WeChatMomentsShare extends ShareItem {

    /**
     * The API handle created by ShareHelper; this item only uses it.
     */
    private com.tencent.mm.sdk.openapi.IWXAPI wxApi;

    public WeChatMomentsShare(Context context, com.tencent.mm.sdk.openapi.IWXAPI wxApi) {
        super(context, R.drawable.ic_share_mm_moments, context.getString(R.string.share_mm_moments));
        this.wxApi = wxApi;
    }

    @Override
    public ShareType getType() {
        return ShareType.WX_MM;
    }

    /**
     * Called directly for a supplied bitmap, otherwise from Glide's result or failure callback.
     */
    public void shareWebpage(String title, String description, String url, Bitmap bitmap) {
        try {
            if (isTimelineSupported()) {
                // A null bitmap, as the Glide failure path passes, is replaced by a bundled
                // drawable so a thumbnail is always attached.
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_superman);
                }
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = url;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = description;
                msg.description = description;
                msg.setThumbImage(BitmapLoader.resize(bitmap, 150, 150));
                com.tencent.mm.sdk.modelmsg.SendMessageToWX.Req req = new com.tencent.mm.sdk.modelmsg.SendMessageToWX.Req();
                // buildTransaction is inherited from ShareItem and is given "text" here.
                req.transaction = buildTransaction("text");
                req.message = msg;
                // 1 表示分享到朋友圈
                req.scene = 1;
                this.wxApi.sendReq(req);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void share(final String title, final String description, final String url, final String iconUrl,
                      Bitmap bitmap) {
        // A supplied bitmap skips the network load entirely.
        if (bitmap != null) {
            shareWebpage(title, description, url, bitmap);
        } else {
            Glide
                    .with(context)
                    .load(iconUrl)
                    .asBitmap()
                    .fitCenter()
                    .listener(new RequestListener<String, Bitmap>() {

                        @Override
                        public boolean onResourceReady(Bitmap bitmap, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean
                                isFirstResource) {
                            // Returning false lets Glide carry on normally, so a successful load
                            // still reaches the SimpleTarget below.
                            return false;
                        }

                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                            // On failure, for example a null or unreachable iconUrl, the share
                            // still goes out with the fallback thumbnail.
                            shareWebpage(title, description, url, null);

                            return false;
                        }
                    })
                    .override(150, 150)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // 从中间截取正方形的缩略图
                            int old_width = resource.getWidth();
                            int old_height = resource.getHeight();
                            // Centre-crop to a square. A 150x100 result gives edge 100, an x
                            // offset of 25 and a y offset of 0.
                            int edge = Math.min(old_width, old_height);
                            Bitmap sq_bitmap = Bitmap.createBitmap(resource, (old_width - edge) / 2, (old_height - edge) /
                                    2, edge, edge);
                            shareWebpage(title, description, url, sq_bitmap);
                        }
                    });
        }
    }

    /**
     * 判断微信是否可用且版本支持分享到朋友圈
     */
    public boolean isTimelineSupported() {
        // Both checks must pass: WeChat must be installed, and its reported API level must be
        // strictly greater than the fixed threshold.
        boolean result = this.wxApi.isWXAppInstalled();
        int wxSdkVersion = this.wxApi.getWXAppSupportAPI();
        return result && wxSdkVersion > 553779201;
    }
}
