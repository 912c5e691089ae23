package com.norridor.android.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norridor.android.R;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.entity.primitive.IndexCommunityItem;
import net.melvono.common.adapter.ListAdapter2;
import net.youmi.android.libs.common.util.ScreenInfo;

import java.util.List;

/**
 * 首页 - 关注社区适配器
 */
public class CommunityAdapter2 extends ListAdapter2<IndexCommunityItem> implements View.OnClickListener {

    private Fragment fragment;
    private ItemClickListener<IndexCommunityItem> listener;
    /**
     * This is the same Context that is passed to super.
     */
    private Context context;

    public CommunityAdapter2(Fragment fragment, Context context, List<IndexCommunityItem> list, ItemClickListener<IndexCommunityItem> listener) {
        super(context, list);
        this.fragment = fragment;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommunityViewHolder holder;
        if (convertView == null) {
            holder = new CommunityViewHolder();
            convertView = inflater.inflate(R.layout.listitem_index_community, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_listitem_index_community_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_listitem_index_community_name);
            holder.unreadView = (TextView) convertView.findViewById(R.id.tv_community_unread);
            holder.signinsView = (TextView) convertView.findViewById(R.id.tv_today_signins_count);
            holder.commentsView = (TextView) convertView.findViewById(R.id.tv_today_comments_count);
            holder.essaysView = (TextView) convertView.findViewById(R.id.tv_today_essays_count);
            holder.levelView = (TextView) convertView.findViewById(R.id.tv_community_level);
            convertView.setTag(holder);
        } else {
            holder = (CommunityViewHolder) convertView.getTag();
        }

        IndexCommunityItem communityInfo = items.get(position);
        String icon = communityInfo.getIcon();
        setLoadingImage(holder.icon, icon, R.drawable.ic_loading);
        Glide.with(fragment).load(icon).centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.icon);

        String communityName = communityInfo.getAppName();
        holder.nameView.setText(communityName);

        // 发帖数
        Spanned essayText = Html.fromHtml(this.context.getString(R.string.text_today_essays_count, communityInfo.getEssaysCount()));
        holder.essaysView.setText(essayText);


        // 签到数
        Spanned signinText = Html.fromHtml(this.context.getString(R.string.text_today_signins_count, communityInfo.getSigninsCount()));
        holder.signinsView.setText(signinText);
        holder.signinsView.setVisibility(View.VISIBLE);

        // 评论数

        Spanned commentText = Html.fromHtml(this.context.getString(R.string.text_today_comments_count, communityInfo.getCommentsCount()));
        holder.commentsView.setText(commentText);

        // 等级
        GradientDrawable mWrapLevelDrawable;
        // An existing GradientDrawable background is reused, and only its color changes. A new
        // drawable with rounded corners is created only when the background is some other type.
        if (holder.levelView != null && holder.levelView.getBackground() instanceof GradientDrawable) {
            mWrapLevelDrawable = (GradientDrawable) holder.levelView.getBackground();
        } else {
            mWrapLevelDrawable = new GradientDrawable();
            float radius = ScreenInfo.getInstance(this.context).dipToPx(2F);
            mWrapLevelDrawable.setCornerRadius(radius);
        }

        int mGrade = communityInfo.getGrade();
        mWrapLevelDrawable.setColor(context.getResources().getColor(R.color.common_grey_light));
        String mLevelText = context.getString(R.string.text_level_community, String.valueOf(mGrade));
        // The item supplies a color resource id, which is resolved here.
        int colorId = communityInfo.getLvColorId();
        mWrapLevelDrawable.setColor(context.getResources().getColor(colorId));


        if (holder.levelView != null) {
            holder.levelView.setBackgroundDrawable(mWrapLevelDrawable);
            holder.levelView.setText(mLevelText);
            // 等级显示规则
            holder.levelView.setVisibility(mGrade > -1 ? View.VISIBLE : View.GONE);
        }

        if (holder.unreadView != null) {
            // The unread marker shows only when the flag is exactly 1.
            holder.unreadView.setVisibility(communityInfo.getHasUnReadEssays() == 1 ? View.VISIBLE : View.GONE);
        }

        convertView.setTag(-978637, position);
        convertView.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {

        Object posObject = v.getTag(-978637);
        if (posObject instanceof Integer) {
            int position = (int) posObject;
            IndexCommunityItem communityInfo = items.get(position);

            if (listener != null) {
                // The listener still sees the item as unread. The flag is cleared and the rows
                // redrawn only after the callback, and only when a listener is set.
                listener.onItemClick2(communityInfo, v, position);

                // 标记为已读
                communityInfo.setHasUnReadEssays(0);
                refresh();
            }

        }
    }

    private static class CommunityViewHolder {
        ImageView icon;
        TextView nameView;
        TextView commentsView;
        TextView essaysView;
        TextView signinsView;
        TextView levelView;
        TextView unreadView;
    }

}
