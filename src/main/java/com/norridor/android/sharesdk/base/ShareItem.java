/*
 * Base for one entry of the share dialog: it keeps the icon and label the dialog shows, while each
 * subclass names its channel and does the sharing.
 */
package com.norridor.android.sharesdk.base;

import android.content.Context;
import android.graphics.Bitmap;

import com.norridor.android.sharesdk.ShareType;

/**
 * 分享对话框中的一项: 图标、名称和分享动作
 */
public abstract class ShareItem {

    protected Context context;
    private int iconResId;
    private String label;

    public ShareItem(Context context, int iconResId, String label) {
        this.context = context;
        this.iconResId = iconResId;
        this.label = label;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getLabel() {
        return label;
    }

    public abstract ShareType getType();

    public abstract void share(String title, String description, String url, String iconUrl, Bitmap bitmap);

    /**
     * 微信请求的唯一标识
     */
    protected String buildTransaction(String type) {
        // A null type gives the bare time in milliseconds; otherwise the type is put in front, so
        // "img" at 1500 ms gives "img1500". Two calls within one millisecond give equal strings.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
