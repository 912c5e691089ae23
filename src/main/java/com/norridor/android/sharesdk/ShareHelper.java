/*
 * A process-wide singleton that owns the WeChat API handle and shows the share dialog. The first
 * getInstance call must supply a Context, because the constructor decodes the app id resource,
 * creates the WeChat API and registers the app with it. Both dialog methods build a fixed list of
 * ShareItem objects and place them in a RecyclerDialogFragment through a ShareAdapter. On a click
 * they dismiss the dialog and then call the item's share method. The default dialog supplies fixed
 * invitation text and link, while the listener variant forwards the caller's content and reports
 * the clicked item.
 */
package com.norridor.android.sharesdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentManager;
import android.util.Base64;
import android.view.View;

import com.norridor.android.R;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.adapter2.ShareAdapter;
import com.norridor.android.sharesdk.base.ShareItem;
import com.norridor.android.ui.dialog.RecyclerDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享帮助类
 */
public class ShareHelper {

    /**
     * 分享项被点击后的回调
     */
    public interface ShareCompleteListener {
        void onShared(ShareItem share);
    }

    /**
     * This holds the application context, so the singleton does not keep alive the activity that
     * first called getInstance.
     */
    private Context context;
    /**
     * Created and registered once, then shared by every WeChat share item.
     */
    private com.tencent.mm.sdk.openapi.IWXAPI wxApi;
    private static ShareHelper instance;

    private ShareHelper(Context context) {
        this.context = context.getApplicationContext();
        // The resource is Base64-decoded into the app id, and the same id is used both to create
        // the API and to register it.
        String appId = new String(Base64.decode(context.getString(R.string.key_mm_Id).getBytes(), Base64.DEFAULT));
        this.wxApi = com.tencent.mm.sdk.openapi.WXAPIFactory.createWXAPI(this.context, appId);
        this.wxApi.registerApp(appId);
    }

    /**
     * Lazy initialisation is synchronized. The first caller's Context builds the instance, and
     * later contexts are ignored.
     */
    public static synchronized ShareHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ShareHelper(context);
        }
        return instance;
    }

    public com.tencent.mm.sdk.openapi.IWXAPI getWxApi() {
        return wxApi;
    }

    /**
     * Shows three items (moments, session, QQ zone) with no clipboard option. Any exception while
     * building or showing the dialog is swallowed, so nothing appears.
     */
    public void showDefaultShareDialog(final FragmentManager fragmentManager) {
        try {
            List<ShareItem> shareItems = new ArrayList<>();
            shareItems.add(new WeChatMomentsShare(context, wxApi));    // 微信朋友圈
            shareItems.add(new WeChatSessionShare(context, wxApi));    // 微信好友
            shareItems.add(new QQZoneShare(context)); // QQ空间

            final RecyclerDialogFragment dialogFragment = RecyclerDialogFragment.newInstance(context.getString(R.string.share_norridor));
            ShareAdapter shareAdapter = new ShareAdapter(shareItems, new ItemClickListener<ShareItem>() {
                @Override
                public void onItemClick2(ShareItem share, View view, int position) {
                    String title = context.getString(R.string.invite_you_to_jallarel);
                    String description = null;
                    // A local drawable is always passed as the bitmap, so the WeChat items share
                    // it directly and never need an icon URL, which is null here.
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_share_def);

                    // Moments get a different description from the other targets. A type not
                    // listed, such as MORE, keeps description null.
                    switch (share.getType()) {
                        case WX_MM:     // 朋友圈
                            description = context.getString(R.string.share_norridor_description_2);
                            break;
                        case WX_FRIENDS:    // 微信
                        case QQ_FRIENDS:    // QQ好友
                        case QQ_ZONE:       // QQ空间
                            description = context.getString(R.string.share_norridor_description_1);
                            break;
                    }

                    // Dismissing with state loss allowed avoids an IllegalStateException when the
                    // click arrives after the host has saved its state.
                    dialogFragment.dismissAllowingStateLoss();
                    share.share(title, description,
                            "http://app.example/?pack_chn=110",
                            null, bitmap);
                }
            });
            dialogFragment.setAdapter(shareAdapter);
            dialogFragment.show(fragmentManager, "share");
        } catch (Exception e) {
        }
    }


    /**
     * The same dialog with no completion listener.
     */
    public void showShareDialog(FragmentManager fragmentManager, String title, String description, String url, String iconUrl, Bitmap bitmap) {
        showShareDialogWithListener(fragmentManager, title, description, url, iconUrl, bitmap, null);
    }

    /**
     * 显示分享窗口
     *
     * @param fragmentManager fragment的manager
     * @param title           分享的title
     * @param description     分享的描述信息
     * @param url             分享的跳转链接
     * @param iconUrl         分享显示的图标
     * @param bitmap          分享的本地图片
     */
    public void showShareDialogWithListener(FragmentManager fragmentManager, String title, String description, String url, String iconUrl, Bitmap bitmap, final ShareCompleteListener listener) {
        try {
            // Final copies let the anonymous click listener capture the arguments.
            final String finalTitle = title;
            final String finalDescription = description;
            final String finalUrl = url;
            final String finalIconUrl = iconUrl;
            final Bitmap finalBitmap = bitmap;

            List<ShareItem> shareItems = new ArrayList<ShareItem>();
            shareItems.add(new WeChatMomentsShare(this.context, wxApi));    // 微信朋友圈
            shareItems.add(new WeChatSessionShare(this.context, wxApi));    // 微信好友
            shareItems.add(new QQZoneShare(this.context));                  // QQ空间
            // Unlike the default dialog, this list ends with MoreShare, the clipboard option.
            shareItems.add(new MoreShare(this.context));                    // 其他

            // The share title doubles as the dialog title.
            final RecyclerDialogFragment dialogFragment = RecyclerDialogFragment.newInstance(title);
            ShareAdapter shareAdapter = new ShareAdapter(shareItems, new ItemClickListener<ShareItem>() {
                @Override
                public void onItemClick2(ShareItem item, View view, int position) {
                    dialogFragment.dismissAllowingStateLoss();
                    item.share(finalTitle, finalDescription, finalUrl, finalIconUrl, finalBitmap);
                    // The listener fires right after share is started. For WeChat items without a
                    // bitmap the send happens later, once Glide loads the icon, so onShared does
                    // not mean the share has finished.
                    if (listener != null) {
                        listener.onShared(item);
                    }
                }
            });
            dialogFragment.setAdapter(shareAdapter);
            dialogFragment.show(fragmentManager, "share");
        } catch (Exception e) {
        }
    }
}
