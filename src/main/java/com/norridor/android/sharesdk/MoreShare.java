/*
 * A share option that launches no app. It copies the description and URL, joined by a space, to
 * the clipboard under the title as label.
 */
package com.norridor.android.sharesdk;

import android.content.Context;
import android.graphics.Bitmap;

import com.norridor.android.R;
import com.norridor.android.sharesdk.base.ShareItem;
import net.melvono.common.util.ClipboardUtils;

/**
 * 更多的分享信息
 */
public class MoreShare extends ShareItem {

    public MoreShare(Context context) {
        super(context, R.drawable.ic_share_more, context.getString(R.string.share_more));
    }

    @Override
    public ShareType getType() {
        return ShareType.MORE;
    }

    @Override
    public void share(String title, String description, String url, String iconUrl, Bitmap bitmap) {
        // A null description or url appears as the text "null", so description null with url x
        // gives "null x". iconUrl and bitmap are ignored.
        String content = description + " " + url;
        ClipboardUtils.copyWithLabel(context, title, content);
    }
}
