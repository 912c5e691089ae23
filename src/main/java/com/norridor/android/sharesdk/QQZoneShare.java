/*
 * A share option that forwards title, description, url, iconUrl and a fixed type of 2 to
 * QQ_EntryActivity, which performs the actual sharing. The bitmap argument is ignored.
 */
package com.norridor.android.sharesdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.norridor.android.R;
import com.norridor.android.sharesdk.activity.QQ_EntryActivity;
import com.norridor.android.sharesdk.base.ShareItem;

/**
 * QQ空间分享
 */
public class QQZoneShare extends ShareItem {

    public QQZoneShare(Context context) {
        super(context, R.drawable.ic_share_qzone, context.getString(R.string.qq_zone));
    }

    @Override
    public ShareType getType() {
        return ShareType.QQ_ZONE;
    }

    @Override
    public void share(String title, String description, String url, String iconUrl, Bitmap bitmap) {
        Intent qqIntent = new Intent(context, QQ_EntryActivity.class);
        qqIntent.putExtra("title", title);
        qqIntent.putExtra("description", description);
        qqIntent.putExtra("url", url);
        qqIntent.putExtra("iconUrl", iconUrl);
        qqIntent.putExtra("type", 2);
        // NEW_TASK is needed because the context may not be an activity; ShareHelper passes the
        // application context.
        qqIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(qqIntent);
    }
}
