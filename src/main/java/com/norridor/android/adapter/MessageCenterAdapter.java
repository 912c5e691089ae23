/*
 * Binds each message-center entry into a recycled list row: a comment or a like on a post, with
 * the sender's avatar, nick and time, the comment text or image, and a preview of the post.
 * getView keeps child views in a MessageViewHolder stored as the row's tag. It resets every
 * recycled view's state, because a row can be reused for a message of the other kind. Clicks on a
 * row or on a VIP nick return to onClick, which finds the message through a position tag and
 * passes it to the ItemClickListener. notifyDataSetChanged also recomputes the earliest creation
 * time that getLatestTime reports.
 */
package com.norridor.android.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norridor.android.Glide.ImageLoadListener;
import com.norridor.android.R;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.util.EventTracker;
import com.norridor.android.entity.deserializer.primitive.ListItem_Message;
import com.norridor.android.entity.primitive.ListItem_Picture;
import com.norridor.android.entity.primitive.ListItem_User;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.browser.BrowserCommonFragment;

import net.youmi.android.libs.common.util.ScreenInfo;

import java.util.List;

public class MessageCenterAdapter extends net.melvono.common.adapter.ListAdapter2<ListItem_Message> implements View.OnClickListener {

    /**
     * Holds the smallest getCreateTime among the items and is refreshed only in
     * notifyDataSetChanged; it stays 0 for an empty list.
     */
    private long latestTime;

    private Fragment fragment;
    private ItemClickListener<ListItem_Message> listener;
    /**
     * getView compares getType() only with TYPE_COMMENT, so any other type, not just TYPE_LIKE, is
     * drawn as a like.
     */
    private final int TYPE_COMMENT = 0;
    private final int TYPE_LIKE = 1;

    public MessageCenterAdapter(Fragment fragment, Context context, List<ListItem_Message> data, ItemClickListener<ListItem_Message> listener) {
        super(context, data);
        this.fragment = fragment;
        this.listener = listener;
    }

    /**
     * Drops the listener, then empties and nulls the inherited items list; getCount and getView
     * dereference items, so they must not run after this.
     */
    @Override
    public void release() {
        listener = null;
        if (items != null)
            items.clear();
        items = null;
    }

    /**
     * Only records a tracking event under the given key with empty extra values; it opens nothing
     * itself.
     */
    protected void openLink(Context ctx, String key) {
        EventTracker.onEvent(ctx, key, "", "", null);
    }

    public long getLatestTime() {
        return latestTime;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        MessageViewHolder viewHolder;
        if (v == null) {
            v = inflater.inflate(R.layout.listitem_message, null);
            viewHolder = new MessageViewHolder();
            viewHolder.avatarView = (ImageView) v.findViewById(R.id.iv_message_center_usrIcon);
            viewHolder.nameText = (TextView) v.findViewById(R.id.tv_message_center_usrName);
            viewHolder.timeText = (TextView) v.findViewById(R.id.tv_message_center_postTime);
            viewHolder.commentText = (TextView) v.findViewById(R.id.tv_message_center_commentContent);
            viewHolder.commentImage = (ImageView) v.findViewById(R.id.iv_message_center_comment);
            viewHolder.essayImage = (ImageView) v.findViewById(R.id.iv_message_center_essay_icon);
            viewHolder.essayText = (TextView) v.findViewById(R.id.tv_message_center_essayContent);
            v.setTag(viewHolder);
        } else {
            viewHolder = (MessageViewHolder) v.getTag();
        }

        ListItem_Message message = items.get(position);

        //设置发表时间
        viewHolder.timeText.setText(message.getCreateTimeStr());
        //用户信息
        ListItem_User userInfo = message.getUserInfo();
        if (userInfo != null) {


            //设置用户昵称
            viewHolder.nameText.setText(userInfo.getNick());

            //判断是否官方认证
            int isCertified = userInfo.getCertified();
            //是否为VIP用户
            int vipUserType = userInfo.getVip();

            // A recycled row may have been a VIP row with a click listener, so the nick is made
            // unclickable first and only the VIP branch attaches this adapter again.
            viewHolder.nameText.setOnClickListener(null);
            viewHolder.nameText.setClickable(false);
            // Certification is checked first, so a certified user who is also VIP gets the
            // certified tag and a nick that cannot be clicked.
            if (isCertified == 1) {
                viewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_gm_tag, 0);
            } else if (vipUserType == 1) {
                //设置VIP标签
                viewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.essay_vip, 0);
                viewHolder.nameText.setOnClickListener(this);
            } else {
                // Clears any tag icon left from the row's previous binding.
                viewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            //用户头像地址
            String userAvatar = userInfo.getUserImg();

            setLoadingImage(viewHolder.avatarView, userAvatar, R.drawable.ic_loading);
            //设置用户头像
            Glide.with(fragment).load(userAvatar).centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(viewHolder.avatarView);
        }


        //如果当前消息为评论消息
        if (message.getType() == TYPE_COMMENT) {
            //设置评论内容
            SpannableString commentStr = message.getSpannableCommentContent();
            viewHolder.commentText.setText(commentStr);
            if (TextUtils.isEmpty(commentStr))
                viewHolder.commentText.setVisibility(View.GONE);
            else
                viewHolder.commentText.setVisibility(View.VISIBLE);

            //如果当前评论有图片
            List<ListItem_Picture> commentImgList = message.getCommentImgList();
            if (commentImgList != null && commentImgList.size() > 0) {
                //获得图片链接
                String imgUrl = commentImgList.get(0).getImgUrl();

                //判断当前ImageView是否为新图片, -61167为图片路径的tag键
                String tag = (String) viewHolder.commentImage.getTag(-61167);
                // The tag holds the URL last requested for this view. When it differs, the pending
                // load is cleared and the loading drawable is shown, so the previous message's
                // image is not left visible while the new one arrives. A null tag, as on a fresh
                // row or after a like row cleared it, skips this step.
                if (tag != null && !tag.equals(imgUrl)) {
                    Glide.clear(viewHolder.commentImage);
                    viewHolder.commentImage.setImageResource(R.drawable.ic_loading);
                }


                // The image is requested as a square whose side is the screen width, e.g. 1080 x
                // 1080 on a 1080-pixel-wide screen, then center-cropped.
                int size = ScreenInfo.getInstance(context).getScreenWidth();
                // Recording the URL before the load starts lets the next bind of this view detect
                // a change; ImageLoadListener receives the same URL and key.
                viewHolder.commentImage.setTag(-61167, imgUrl);
                Glide.with(fragment).load(imgUrl).override(size, size).centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new ImageLoadListener(viewHolder.commentImage, imgUrl, -61167));

                ///显示当前图片
                viewHolder.commentImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.commentImage.setVisibility(View.GONE);
            }
        } else {
            // Cancels any comment-image load and forgets its URL, so a pending request cannot
            // overwrite the like icon and a later comment bind on this view skips the URL
            // comparison.
            Glide.clear(viewHolder.commentImage);
            viewHolder.commentImage.setTag(-61167, null);
            //显示点赞图片
            viewHolder.commentImage.setVisibility(View.VISIBLE);
            //不显示文本
            viewHolder.commentText.setVisibility(View.GONE);
            //设置点赞图片
            viewHolder.commentImage.setImageResource(R.drawable.ic_like);
        }


        //设置帖子预览图
        List<ListItem_Picture> previewImgList = message.getEssayImgList();
        //如果有预览图
        if (previewImgList != null && previewImgList.size() > 0) {
            //显示帖子预览图
            viewHolder.essayImage.setVisibility(View.VISIBLE);
            //不显示文本
            viewHolder.essayText.setVisibility(View.GONE);


            //获得图片路径
            String imgUrl = previewImgList.get(0).getImgUrl();

            setLoadingImage(viewHolder.essayImage, imgUrl, R.drawable.ic_loading);

            //设置帖子预览图
            Glide.with(fragment).load(imgUrl).centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.ic_loading).into(viewHolder.essayImage);

        } else {
            //不显示预览图
            viewHolder.essayImage.setVisibility(View.GONE);
            //显示摘要文本
            viewHolder.essayText.setVisibility(View.VISIBLE);

            SpannableString digest = message.getSpannableEssayContent();
            // A null or empty digest falls back to the no-title string resource.
            if (TextUtils.isEmpty(digest))
                viewHolder.essayText.setText(R.string.message_center_no_title);
            else
                viewHolder.essayText.setText(digest);
        }

        //-978637为位置的tag键
        v.setTag(-978637, position);
        // The whole row takes clicks, and onClick's default branch reads the position stored just
        // above.
        v.setOnClickListener(this);
        return v;
    }

    /**
     * Calls the superclass first, then scans every item and keeps the smallest creation time: for
     * times 300, 100, 200 the value goes 300, then 100, and stays 100.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        //记录列表中最早的创建时间
        latestTime = 0L;
        for (ListItem_Message msg : items) {
            // The == 0L test lets the first message seed the minimum.
            if (latestTime > msg.getCreateTime() || latestTime == 0L) {
                latestTime = msg.getCreateTime();
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Any Throwable raised while handling the click is caught and dropped.
        try {
            int viewId = v.getId();
            // Only the VIP nick has its own id branch; every other view using this listener, here
            // the row, falls through to default.
            switch (viewId) {
                //VIP用户
                case R.id.tv_message_center_usrName: {

                    //跳转至VIP介绍
                    MainActivity.getInstance().showFragment(BrowserCommonFragment.newInstance(v.getContext().getString(R.string.tag_vip_introduction), "http://pay.service.example/page/vip.html"));

                    //发送统计数据
                    openLink(v.getContext(), "040007");
                }
                break;
                default: {
                    // The position comes from the tag set in getView and is checked against
                    // getCount, because the list may have shrunk since the row was bound.
                    Object tag = v.getTag(-978637);
                    if (tag instanceof Integer) {
                        int position = (int) tag;
                        if (position < getCount()) {
                            ListItem_Message item = getItem(position);
                            if (listener != null) {
                                listener.onItemClick2(item, v, position);
                            }
                        }
                    }
                }
                break;
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Child views of one row, found once at inflation and reused for every later binding.
     */
    static class MessageViewHolder {
        ImageView avatarView;
        TextView nameText;
        TextView timeText;
        ImageView commentImage;
        TextView commentText;
        TextView essayText;
        ImageView essayImage;
    }
}
