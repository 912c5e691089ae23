/*
 * Lists coupon missions as rows with a day icon, a day label, a title, a description and a styled
 * action button, and passes button clicks to an ItemClickListener. The constructor builds the icon
 * and label tables only when it gets exactly five items. getView indexes those tables by position
 * and tags each button with its row position, which onClick reads back to find the item. The
 * adapter itself is every button's click listener, so click handling depends on the tag set during
 * binding.
 */
package com.norridor.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.entity.data.ListItem_CouponMission;
import com.norridor.android.ui.widget.button.MissionButton;

import net.melvono.common.adapter.ListAdapter2;

import java.util.ArrayList;
import java.util.List;

public class CouponMissionAdapter extends ListAdapter2<ListItem_CouponMission> implements View.OnClickListener {

    /**
     * Parallel tables indexed by row position: entry i of iconResIds pairs with entry i of
     * dayLabels, for the day counts 3, 5, 10, 15 and 25.
     */
    private List<Integer> iconResIds;
    private List<String> dayLabels;
    private ItemClickListener<ListItem_CouponMission> listener;

    public CouponMissionAdapter(Context context, List<ListItem_CouponMission> items, ItemClickListener<ListItem_CouponMission> listener) {
        super(context, items);
        // For a null list or any size other than five, both tables and the listener stay null, so
        // rows show no icon or label and clicks reach no listener.
        if (items != null && items.size() == 5) {
            iconResIds = new ArrayList<>();
            iconResIds.add(R.drawable.ic_sign_3);
            iconResIds.add(R.drawable.ic_sign_5);
            iconResIds.add(R.drawable.ic_sign_10);
            iconResIds.add(R.drawable.ic_sign_15);
            iconResIds.add(R.drawable.ic_sign_25);

            dayLabels = new ArrayList<>();
            // Each label puts its day count into the same template, which keeps the labels in the
            // same order as the icons.
            dayLabels.add(String.format("签到%s天", 3));
            dayLabels.add(String.format("签到%s天", 5));
            dayLabels.add(String.format("签到%s天", 10));
            dayLabels.add(String.format("签到%s天", 15));
            dayLabels.add(String.format("签到%s天", 25));

            this.listener = listener;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CouponViewHolder holder;

        // Only a new row inflates the layout and caches its five views; a recycled row reads the
        // holder back from its tag.
        if (convertView == null) {
            holder = new CouponViewHolder();
            convertView = inflater.inflate(R.layout.listitem_mission_coupon, null);

            holder.dayIcon = (ImageView) convertView.findViewById(R.id.iv_list_item_mission_coupon_day_icon);
            holder.dayText = (TextView) convertView.findViewById(R.id.tv_list_item_mission_coupon_day_text);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_list_item_mission_coupon_title);
            holder.descriptionText = (TextView) convertView.findViewById(R.id.tv_list_item_mission_coupon_description);
            holder.actionButton = (MissionButton) convertView.findViewById(R.id.tv_list_item_mission_coupon_btn);

            convertView.setTag(holder);
        } else {
            holder = (CouponViewHolder) convertView.getTag();
        }

        ListItem_CouponMission item = items.get(position);

        // Icon and day label come from the five-item setup; rows without it show neither.
        if (iconResIds != null && position < iconResIds.size()) {
            int iconResId = iconResIds.get(position);

            String dayLabel = dayLabels.get(position);

            holder.dayIcon.setImageResource(iconResId);
            holder.dayText.setText(dayLabel);
        } else {
            holder.dayIcon.setImageDrawable(null);
            holder.dayText.setText(null);
        }
        holder.titleText.setText(item.getTitle());
        holder.descriptionText.setText(item.getDescription());
        holder.actionButton.setText(item.getButtonLabel());

        // Only status 1 enables the button, and the raw status also goes to MissionButton for its
        // style: status 1 gives an enabled button, status 2 a disabled one styled for 2.
        int status = item.getStatus();

        boolean buttonEnable = status == 1;

        holder.actionButton.setButtonStyle(status, buttonEnable);
        // Stores the row position under key -978637; a recycled button gets this tag and the
        // shared listener set again, so a click reports the row it currently shows.
        holder.actionButton.setTag(-978637, position);
        holder.actionButton.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Reads back the position stored by getView; a view without an Integer under that key is
        // ignored.
        Object tag = v.getTag(-978637);

        if (tag == null || !(tag instanceof Integer)) {
            return;
        }

        int position = (Integer) tag;
        // The tagged position indexes items directly, so the list must still hold that position
        // when the click arrives.
        ListItem_CouponMission item = items.get(position);

        if (listener != null) {
            listener.onItemClick2(item, v, position);
        }
    }

    private static class CouponViewHolder {
        ImageView dayIcon;
        TextView dayText;
        TextView titleText;
        TextView descriptionText;
        MissionButton actionButton;
    }
}
