/*
 * Binds followed-user and fan rows into recycled views and handles their clicks. getView fills a
 * FollowUserHolder with avatar, a display name that includes the remark when there is one,
 * gender-styled tags and an optional frame image. It stores the row position under a fixed tag key
 * on the row and on the remark control. onClick reads that position back: the remark control opens
 * a FollowRemarkDialog and records an analytics event chosen by fromType, while any other view is
 * passed to the listener. release drops the listener and the item list.
 */
package com.norridor.android.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norridor.android.R;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.entity.UserTag;
import com.norridor.android.entity.primitive.ListItem_Follow_User;
import com.norridor.android.report.ErrorMessages;
import com.norridor.android.util.EventTracker;
import com.norridor.android.ui.activity.MainActivity;
import com.norridor.android.ui.dialog.FollowRemarkDialog;
import com.norridor.android.ui.widget.TagView;
import com.norridor.android.util.ToastUtils;

import net.melvono.common.adapter.ListAdapter2;

import java.util.ArrayList;
import java.util.List;

/**
 * 我关注的用户列表、我的粉丝列表
 */
public class FollowUserAdapter extends ListAdapter2<ListItem_Follow_User> implements View.OnClickListener {
    private Fragment fragment;
    private ItemClickListener<ListItem_Follow_User> listener;
    /**
     * Only controls visibility of the remark control; defaults to true and takes effect on the
     * next getView.
     */
    private boolean remarkVisible = true;
    /**
     * Handed to FollowRemarkDialog and used in onClick to pick the tracking event: 1 and 2 each
     * map to an event id, any other value tracks nothing.
     */
    private int fromType;

    public FollowUserAdapter(Fragment fragment,
                             Context context,
                             List<ListItem_Follow_User> objects,
                             ItemClickListener<ListItem_Follow_User> listener,
                             int fromType) {
        super(context, objects);
        this.fragment = fragment;
        this.listener = listener;
        this.fromType = fromType;
    }

    @Override
    public void release() {
        listener = null;
        if (items != null) {
            items.clear();
        }
        items = null;
    }

    /**
     * 埋点事件
     */
    protected void trackEvent(String eventId) {
        // Sends the event with the inherited context, empty labels and no extra map.
        EventTracker.onEvent(context, eventId, "", "", null);
    }

    public void setRemarkVisible(boolean visible) {
        this.remarkVisible = visible;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FollowUserHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_info_user, null);
            holder = new FollowUserHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_info_avatar);
            holder.nick = (TextView) convertView.findViewById(R.id.tv_info_nick);
            holder.frame = (ImageView) convertView.findViewById(R.id.iv_info_frame);
            holder.remarkText = (TextView) convertView.findViewById(R.id.tv_motify_remark);
            holder.tagView = (TagView) convertView.findViewById(R.id.tg_info);
            convertView.setTag(holder);
        } else {
            holder = (FollowUserHolder) convertView.getTag();
        }

        ListItem_Follow_User node = items.get(position);
        // The tag list is built from the node with the context before any binding.
        ArrayList<UserTag> tags = node.getUserTags(context);

        String avatarUrl = node.getUserImg();
        //用户名字
        String nick = node.getNick();
        //城市
        node.getCityText();
        //是否vip
        node.getVip();
        // 是否加V认证
        node.getCertified();
        // vip头像框
        String boxImgUrl = node.getImgBoxUrl();

        // The avatar request follows the fragment's lifecycle and caches the source image on disk.
        Glide.with(fragment)
                .load(avatarUrl)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(holder.avatar);

        holder.nick.measure(-1, -2);
        // With a non-empty remark the name is rendered as HTML from text_user_remark formatted
        // with nick and remark; otherwise the plain nick is shown.
        if (!TextUtils.isEmpty(node.getRemark())) {
            Spanned name = Html.fromHtml(context.getString(R.string.text_user_remark, nick, node.getRemark()));
            holder.nick.setText(name);
        } else {
            holder.nick.setText(nick);
        }
        // A TextView with marquee ellipsizing scrolls only while selected, so the state is set on
        // every bind.
        holder.nick.setSelected(true);
        node.getCityText();
        node.getGenderIconRes();
        node.getGenderBackgroundRes();
        // The tag view's load-more style takes the gender-specific background and text colour from
        // the node.
        int tagBgResId = node.getGenderTagBackgroundRes();
        int tagTextColor = node.getGenderTagTextColorId();
        holder.tagView.setLoadMoreBackgroundResId(tagBgResId);
        holder.tagView.setLoadMoreTextColor(tagTextColor);
        holder.tagView.setTags(tags);

        // Without a frame URL the frame view's pending Glide request is cleared and its drawable
        // removed, so a recycled row does not keep a previous user's frame.
        if (!TextUtils.isEmpty(boxImgUrl)) {
            Glide.with(context)
                    .load(boxImgUrl)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.frame);
        } else {
            Glide.clear(holder.frame);
            holder.frame.setImageDrawable(null);
        }
        // Same tag key as onClick reads; the remark control shares this adapter as click handler
        // with the row.
        holder.remarkText.setTag(-978637, position);
        holder.remarkText.setOnClickListener(this);
        holder.remarkText.setVisibility(remarkVisible ? View.VISIBLE : View.GONE);
        //设置view
        convertView.setTag(-978637, position);
        convertView.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Any exception in the click path, such as a bad index or a null items list after release,
        // is caught and dropped, so the click does nothing.
        try {
            Object sub = v.getTag(-978637);
            // A missing or non-Integer tag leaves position at 0, so such a click acts on the first
            // item.
            int position = 0;
            if (sub instanceof Integer) {
                position = (Integer) sub;
            }
            final ListItem_Follow_User node = items.get(position);
            switch (v.getId()) {
                case R.id.tv_motify_remark:
                    //点击修改备注
                    FollowRemarkDialog dialog = FollowRemarkDialog.newInstance(node, fromType);
                    dialog.setCallback(new FollowRemarkDialog.FollowRemarkCallback() {
                        @Override
                        public void onError(int code, String msg) {
                            ToastUtils.show(ErrorMessages.errorMessage(code, context.getString(R.string.modify_remark_failed, code, msg)));
                        }

                        @Override
                        public void onSuccess(String remark) {
                            if (node != null) {
                                node.setRemark(remark);
                            }

                            ToastUtils.show(context.getString(R.string.modify_remark_success));
                            refresh();
                        }

                    });
                    dialog.show(MainActivity.getInstance()
                            .getSupportFragmentManager(), "motify_remark");
                    // The event id depends on which list this adapter serves: fromType 1 and 2
                    // each have their own id.
                    switch (fromType) {
                        case 1:
                            trackEvent("040402");
                            break;
                        case 2:
                            trackEvent("040302");
                            break;
                    }
                    break;
                default:
                    // The listener is called only for a position below the list size and when a
                    // listener is set.
                    if (position < items.size() && listener != null) {
                        listener.onItemClick2(node, v, position);
                    }
                    break;
            }
        } catch (Throwable e) {

        }

    }


    /**
     * Holds the five child views of one inflated row, found once at inflation.
     */
    static class FollowUserHolder {
        TextView nick;
        ImageView avatar;
        TextView remarkText;
        ImageView frame;
        TagView tagView;
    }
}
