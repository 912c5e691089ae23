/*
 * Binds coupon entries to rows that show balance, name, threshold, type and expiry, and colours
 * each row by whether it is usable and by its type. The type codes "1", "2" and "3" choose the
 * label, whether the threshold is visible and the colour scheme.
 */
package com.norridor.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.entity.data.ListItemCoupon;

import net.melvono.common.adapter.ListAdapter2;

import java.util.List;

public class CouponAdapter extends ListAdapter2<ListItemCoupon> {

    public CouponAdapter(Context context, List<ListItemCoupon> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CouponHolder holder;

        if (convertView == null) {
            holder = new CouponHolder();

            convertView = inflater.inflate(R.layout.list_item_coupon, null);
            holder.balance = (TextView) convertView.findViewById(R.id.tv_list_item_coupon_balance);
            holder.name = (TextView) convertView.findViewById(R.id.tv_list_item_coupon_name);
            holder.threshold = (TextView) convertView.findViewById(R.id.tv_list_item_coupon_threshold);
            holder.type = (TextView) convertView.findViewById(R.id.tv_list_item_coupon_type);
            holder.time = (TextView) convertView.findViewById(R.id.tv_list_item_coupon_time);
            holder.topPanel = convertView.findViewById(R.id.layout_list_item_coupon_top_panel);
            convertView.setTag(holder);
        } else {
            holder = (CouponHolder) convertView.getTag();
        }

        ListItemCoupon item = items.get(position);

        holder.balance.setText(item.getBalance());
        holder.name.setText(item.getName());

        // The time is expected as two parts joined by "#", and only the second part is shown. For
        // example, "x#y" puts y into the expire-date pattern. An empty time, or a split into any
        // other number of parts, leaves the time view untouched.
        String date = item.getTime();
        if (!TextUtils.isEmpty(date)) {
            String[] arr = date.split("#");
            if (arr.length == 2) {
                String expireDate = context.getString(R.string.expire_date_to, arr[1]);
                holder.time.setText(expireDate);

            }
        }
        // The threshold text is always filled in, but the line below shows it only for types 1 and
        // 3.
        String thresholdStr = context.getString(R.string.threshold_to, item.getThreshold());
        holder.threshold.setText(thresholdStr);

        //1.优惠券  2.代金券 3.首次充值赠送使用券
        if ("1".equals(item.getType())) {
            holder.type.setText(R.string.text_coupon);
        } else if ("2".equals(item.getType())) {
            holder.type.setText(R.string.text_vouchers);
        } else if ("3".equals(item.getType())) {
            holder.type.setText(R.string.text_coupon_first_charge);
        }

        holder.threshold.setVisibility("1".equals(item.getType()) || "3".equals(item.getType()) ?
                View.VISIBLE : View.GONE);

        // A user status other than 1 greys the row whatever its type. Otherwise types 1 and 3
        // share the blue scheme and type 2 uses orange. Any other type leaves the background and
        // text colours unchanged.
        if(item.getUserStatus() != 1) {
            holder.topPanel.setBackgroundResource(R.drawable.shape_rect_grey_top_r_2dp);
            holder.name.setTextColor(context.getResources().getColor(R.color.text_grey_dark));
            holder.threshold.setTextColor(context.getResources().getColor(R.color.text_grey_dark));

        } else if("1".equals(item.getType())) {
            holder.topPanel.setBackgroundResource(R.drawable.shape_rect_blue_top_r_2dp);
            holder.name.setTextColor(context.getResources().getColor(R.color.text_blue_dark));
            holder.threshold.setTextColor(context.getResources().getColor(R.color.text_blue_dark));

        } else if("3".equals(item.getType())){
            holder.topPanel.setBackgroundResource(R.drawable.shape_rect_blue_top_r_2dp);
            holder.name.setTextColor(context.getResources().getColor(R.color.text_blue_dark));
            holder.threshold.setTextColor(context.getResources().getColor(R.color.text_blue_dark));

        } else if("2".equals(item.getType())){
            holder.topPanel.setBackgroundResource(R.drawable.shape_rect_orange_top_r_2dp);
            holder.name.setTextColor(context.getResources().getColor(R.color.text_orange_dark));
            holder.threshold.setTextColor(context.getResources().getColor(R.color.text_orange_dark));

        }

        return convertView;
    }

    /**
     * Caches the row's views in the row tag, so findViewById runs only when a row is first
     * inflated.
     */
    private static class CouponHolder {
        TextView balance;
        TextView name;
        TextView threshold;
        TextView time;
        TextView type;
        View topPanel;
    }
}
