/*
 * Presents gifts as one flat position range split into five sticky sections: the header's game
 * list, then its today, tomorrow and coming lists, then the adapter's own items. setHeader
 * computes cumulative end offsets, and getHeaderId, getHeaderView, getView and onClick all map a
 * position to a section and a local index with the same comparisons. getCount returns a cached
 * count that only notifyDataSetChanged recomputes, so setHeader must be followed by
 * notifyDataSetChanged before header rows are counted. Clicks on a row or its action button go to
 * the listener with the resolved item and are tracked as analytics events.
 */
package com.norridor.android.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norridor.android.R;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.entity.deserializer.primitive.ListItem_Gift;
import com.norridor.android.entity.deserializer.primitive.ListItem_Gift_Header;
import com.norridor.android.entity.primitive.Header_Gift;
import com.norridor.android.util.EventTracker;
import com.norridor.android.ui.widget.stickylistheaders.StickyHeaderAdapter;

import net.melvono.common.adapter.ListAdapter2;

import java.util.List;

/**
 * 礼包列表页面用的adapter
 */
public class GiftAdapter extends ListAdapter2<ListItem_Gift> implements View.OnClickListener,
        StickyHeaderAdapter {
    private Fragment fragment;
    private ItemClickListener<ListItem_Gift> listener;
    private List<ListItem_Gift_Header> gameList;
    private List<ListItem_Gift> todayList;
    private List<ListItem_Gift> tomorrowList;
    private List<ListItem_Gift> comingList;
    private Header_Gift header;
    /**
     * Cumulative section boundaries: positions below gameCount are games, below todayEnd today's
     * gifts, and so on; e.g. 2 games, 3 today, 0 tomorrow and 4 coming give 2, 5, 5, 9.
     */
    private int gameCount;
    private int todayEnd;
    private int tomorrowEnd;
    private int comingEnd;

    /**
     * Colours and colour state lists are read once in the constructor and reused on every bind.
     */
    private int blueColor;
    private int subtitleColor;
    private ColorStateList blueTextColor;
    private ColorStateList greyTextColor;
    private ColorStateList orangeTextColor;
    /**
     * Cached row count: items.size() after construction, items.size() plus comingEnd after
     * notifyDataSetChanged.
     */
    private int count;

    public GiftAdapter(Fragment fragment, Context context, List<ListItem_Gift> objects, ItemClickListener<ListItem_Gift> listener) {
        super(context, objects);
        this.fragment = fragment;
        this.listener = listener;

        Resources res = context.getResources();
        blueColor = res.getColor(R.color.common_blue_light);
        subtitleColor = res.getColor(R.color.common_subtitle_light);
        greyTextColor = res.getColorStateList(R.color.selector_text_btn_grey);
        blueTextColor = res.getColorStateList(R.color.selector_text_btn_blue);
        orangeTextColor = res.getColorStateList(R.color.selector_text_btn_orange);
        // No header is set yet, so this count covers only the adapter's own items.
        count = items.size();
    }

    /**
     * Status 2 and 3 give a disabled grey button, 5 an enabled orange one, and any other status an
     * enabled blue one.
     */
    private void bindButtonStyle(TextView textView, String picTitle, int status) {
        textView.setText(picTitle);
        switch (status) {
            case 2:
            case 3:
                textView.setBackgroundResource(R.drawable.selector_btn_grey);
                textView.setTextColor(greyTextColor);
                textView.setEnabled(false);
                break;
            case 5:
                textView.setBackgroundResource(R.drawable.selector_btn_orange);
                textView.setTextColor(orangeTextColor);
                textView.setEnabled(true);
                break;
            default:
                textView.setBackgroundResource(R.drawable.selector_btn_blue);
                textView.setTextColor(blueTextColor);
                textView.setEnabled(true);
                break;
        }
    }

    /**
     * Returns 0 to 4 by section; equal boundaries make a section empty, e.g. with tomorrowEnd
     * equal to todayEnd no position maps to 2, and every position at or past comingEnd maps to 4.
     */
    @Override
    public long getHeaderId(int position) {
        if (position < gameCount) {
            return 0;
        } else if (position < todayEnd) {
            return 1;
        } else if (position < tomorrowEnd) {
            return 2;
        } else if (position < comingEnd) {
            return 3;
        } else {
            return 4;
        }

    }

    /**
     * Only the leading icon changes, chosen by the same boundaries as getHeaderId; the title text
     * stays as inflated from list_section_gift.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        GiftSectionHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_section_gift, null);
            holder = new GiftSectionHolder();
            holder.sectionTitle = (TextView) convertView.findViewById(R.id.tv_gift_section);
            convertView.setTag(holder);
        } else {
            holder = (GiftSectionHolder) convertView.getTag();
        }

        //gameCount是我的游戏区域
        if (position < gameCount) {
            holder.sectionTitle
                    .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_label_gift_mygame, 0, 0, 0);
        } else if (position < todayEnd) {
            holder.sectionTitle
                    .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_label_gift_today, 0, 0, 0);
        } else if (position < tomorrowEnd) {
            holder.sectionTitle
                    .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_label_gift_tomorrow, 0, 0, 0);
        } else if (position < comingEnd) {
            holder.sectionTitle
                    .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_label_gift_coming, 0, 0, 0);
        } else {
            holder.sectionTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_label_gift_past, 0, 0, 0);
        }
        return convertView;
    }

    @Override
    public void release() {
        if (items != null) {
            items.clear();
        }
    }

    /**
     * All offsets are reset to 0 first, so a null header leaves just the items section, and a null
     * sub-list counts as empty. Lists of 1, 2, 0 and 3 give gameCount 1, todayEnd 3, tomorrowEnd 3
     * and comingEnd 6, so items start at position 6.
     */
    public void setHeader(Header_Gift header) {
        this.header = header;
        gameCount = comingEnd = tomorrowEnd = todayEnd = 0;
        if (this.header != null) {
            gameList = this.header.getGameList();
            todayList = this.header.getTodayList();
            tomorrowList = this.header.getTomorrowList();
            comingList = this.header.getComingList();

            gameCount += (gameList != null) ? gameList.size() : 0;

            todayEnd = gameCount + ((todayList != null) ? todayList.size() : 0);
            tomorrowEnd = todayEnd + ((tomorrowList != null) ? tomorrowList.size() : 0);
            comingEnd = tomorrowEnd + ((comingList != null) ? comingList.size() : 0);
        }
    }

    /**
     * 埋点事件
     */
    protected void trackEvent(String eventId) {
        EventTracker.onEvent(context, eventId, "", "", null);
    }

    /**
     * Returns the cached count, not a live size; only notifyDataSetChanged changes it.
     */
    @Override
    public int getCount() {
        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GiftHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_gift, null);
            holder = new GiftHolder();
            holder.appIcon = (ImageView) convertView.findViewById(R.id.iv_gift_appicon);
            holder.appName = (TextView) convertView.findViewById(R.id.tv_gift_appname);
            holder.openTime = (TextView) convertView.findViewById(R.id.tv_gift_opentime);
            holder.remainsText = (TextView) convertView.findViewById(R.id.tv_gift_remains);
            holder.remainsProgress = (ProgressBar) convertView.findViewById(R.id.pbar_gift_remains);
            holder.actionButton = (TextView) convertView.findViewById(R.id.tv_gift_action);
            convertView.setTag(holder);
        } else {
            holder = (GiftHolder) convertView.getTag();
        }

        ListItem_Gift node;
        // Subtracting the previous boundary turns the flat position into an index in that
        // section's list: with gameCount 1 and todayEnd 3, position 2 is todayList index 1, and
        // with comingEnd 6, position 6 is items index 0.
        if (position < gameCount) {
            node = gameList.get(position);
        } else if (position < todayEnd) {
            node = todayList.get(position - gameCount);
        } else if (position < tomorrowEnd) {
            node = tomorrowList.get(position - todayEnd);
        } else if (position < comingEnd) {
            node = comingList.get(position - tomorrowEnd);
        } else {
            node = items.get(position - comingEnd);
        }

        String iconUrl = node.getAppIcon();
        // 设置icon
        setLoadingImage(holder.appIcon, iconUrl, R.drawable.ic_loading);
        // The icon request follows the fragment's lifecycle, fades in and caches the source image
        // on disk.
        Glide.with(fragment)
                .load(iconUrl)
                .centerCrop()
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(holder.appIcon);

        int status = node.getGiftStatus();
        // Only game-section rows holding a ListItem_Gift_Header get the game layout: name, a type,
        // size and test-type line, amount text, and no progress bar.
        if ((position < gameCount) && (node instanceof ListItem_Gift_Header)) {
            ListItem_Gift_Header hNode = (ListItem_Gift_Header) node;
            holder.appName.setText(hNode.getName());
            holder.openTime.setText(String.format("%s | %s | %s", hNode.getType(), hNode
                    .getApkSizeStr(), hNode.getTestType()));
            holder.remainsText.setText(hNode.getAmountStr());
            holder.remainsText.setTextColor(subtitleColor);
            holder.remainsProgress.setVisibility(View.GONE);
        } else {
            holder.appName.setText(node.getSpannedFirstLine());
            int percentage = node.getGiftPercentage();
            int taked = node.getTaken();
            // Status 5 shows the taken count and the description without a progress bar; any other
            // status shows the second line and the remaining percentage as text and as progress
            // value.
            switch (status) {
                case 5:
                    holder.openTime.setText(context.getString(R.string.gift_reget, taked));
                    holder.remainsText.setTextColor(subtitleColor);
                    holder.remainsProgress.setVisibility(View.GONE);
                    holder.remainsText.setTextColor(subtitleColor);
                    holder.remainsText.setText(node.getDescription());
                    break;
                default:
                    holder.openTime.setText(node.getSpannedSecondLine());
                    holder.remainsText.setText(context.getString(R.string.gift_remain, percentage));
                    holder.remainsProgress.setVisibility(View.VISIBLE);
                    holder.remainsProgress.setProgress(percentage);
                    holder.remainsText.setTextColor(blueColor);
                    break;
            }
        }
        // The action button's text and style come from the same gift status that chose the layout
        // above.
        bindButtonStyle(holder.actionButton, node.getBtnText(), node.getGiftStatus());
        // Button and row both store the flat position under the key onClick reads, so both resolve
        // to the same item.
        holder.actionButton.setTag(-978637, position);
        holder.actionButton.setOnClickListener(this);
        // 设置View
        convertView.setTag(-978637, position);
        convertView.setOnClickListener(this);
        return convertView;
    }

    /**
     * Always reports non-empty, so a list view using this adapter never switches to its empty
     * view, even with zero rows.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * Recomputes count before delegating so header rows and items are both counted; call it after
     * setHeader or any change to items.
     */
    @Override
    public void notifyDataSetChanged() {
        count = items.size() + comingEnd;
        super.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Any exception while resolving or dispatching the click is caught and dropped.
        try {
            Object sub = v.getTag(-978637);
            if (sub != null) {
                if (sub instanceof Integer) {
                    int position = (Integer) sub;
                    ListItem_Gift node;
                    // Same position-to-section mapping as getView, using the offsets current at
                    // click time.
                    if (position < gameCount) {
                        node = gameList.get(position);
                    } else if (position < todayEnd) {
                        node = todayList.get(position - gameCount);
                    } else if (position < tomorrowEnd) {
                        node = tomorrowList.get(position - todayEnd);
                    } else if (position < comingEnd) {
                        node = comingList.get(position - tomorrowEnd);
                    } else {
                        node = items.get(position - comingEnd);
                    }

                    // An action-button click always tracks 030305, while 030304 is tracked only
                    // when a listener receives the click, for button and row alike.
                    if (v.getId() == R.id.tv_gift_action) {
                        trackEvent("030305");
                    }
                    if (listener != null) {
                        listener.onItemClick2(node, v, position);
                        trackEvent("030304");
                    }
                }
            }
        } catch (Throwable e) {

        }

    }

    /**
     * Holds the section title view of one sticky header.
     */
    static class GiftSectionHolder {
        TextView sectionTitle;
    }

    /**
     * Holds the six child views of one gift row, found once at inflation.
     */
    static class GiftHolder {
        ImageView appIcon;
        TextView appName;
        TextView openTime;
        TextView remainsText;
        ProgressBar remainsProgress;
        TextView actionButton;
    }
}
