/*
 * Binds order history records to rows showing game name, trade number, pay type, time, a success
 * or failure badge and an amount. Each row has a copy link whose taps go to the listener.
 * Successful and failed records differ in which amount field is shown and whether the fail-reason
 * and card-id sections appear. Binding runs inside a catch-all that logs errors, so a bad record
 * leaves its row partly filled rather than stopping the list.
 */
package com.norridor.android.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.entity.data.OrderHistoryData;

import net.melvono.common.adapter.ListAdapter2;
import net.youmi.android.libs.common.debug.ErrorLogger;

import java.util.List;

/**
 * 账单记录 列表Adapter
 */
public class OrderHistoryAdapter extends ListAdapter2<OrderHistoryData> implements View.OnClickListener {

    /**
     * Receives copy-link taps with the record, view and position. It may be null, and then taps
     * are ignored.
     */
    private ItemClickListener<OrderHistoryData> listener;

    public OrderHistoryAdapter(Context context, List<OrderHistoryData> dataList, ItemClickListener<OrderHistoryData> listener) {

        super(context, dataList);

        this.listener = listener;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Kept separate from convertView so the same variable is returned whether the row was
        // reused or inflated.
        View targetView = convertView;
        try {

            if (targetView != null) {
                holder = (ViewHolder) targetView.getTag();
            } else {
                holder = new ViewHolder();

                targetView = inflater.inflate(R.layout.listitem_order_history, null);

                holder.title = (TextView) targetView.findViewById(R.id.tv_listitem_order_history_title);
                holder.money = (TextView) targetView.findViewById(R.id.tv_listitem_order_history_money);
                holder.orderId = (TextView) targetView.findViewById(R.id.tv_listitem_order_history_id);
                holder.cardId = (TextView) targetView.findViewById(R.id.tv_listitem_order_history_card_id);
                holder.status = (TextView) targetView.findViewById(R.id.tv_listitem_order_history_status);
                holder.time = (TextView) targetView.findViewById(R.id.tv_listitem_order_history_time);
                holder.failReason = (TextView) targetView.findViewById(R.id.tv_listitem_order_history_fail_reason);
                holder.failReasonLayout = targetView.findViewById(R.id.layout_listitem_order_history_fail_reason);
                holder.payType = (TextView) targetView.findViewById(R.id.tv_listitem_order_history_pay_type);
                holder.cardIdLayout = targetView.findViewById(R.id.layout_listitem_order_history_card_id);
                holder.copyText = (TextView) targetView.findViewById(R.id.tv_listitem_order_history_copy_text);
                // Sets the copy link's paint flags to underline so it draws as a link.
                holder.copyText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                targetView.setTag(holder);
            }

            OrderHistoryData data = items.get(position);
            holder.time.setText(data.getCreateTime());
            holder.title.setText(data.getGameName());
            holder.orderId.setText(data.getTradeNo());
            final String type=data.getType();
            holder.payType.setText(type);
            holder.failReason.setText(data.getMsg());
            String money = null;
            // status 4 is a successful trade
            if (data.getStatus() == 4) {
                holder.status.setText(R.string.text_success);
                holder.failReasonLayout.setVisibility(View.GONE);
                // The card id is cleared and hidden because a recycled row may still show a failed
                // record's card id.
                holder.cardId.setText("");
                holder.cardIdLayout.setVisibility(View.GONE);
                // Successful records show the real amount; failed ones show getMoney instead.
                money = data.getRealMoney();
                holder.status.setBackgroundResource(R.drawable.shape_rect_green_r_2dp);
            } else {
                holder.status.setText(R.string.text_fail);
                holder.failReasonLayout.setVisibility(View.VISIBLE);
                holder.cardId.setText(data.getCardId());
                // The card-id section is only made visible when the record has a non-empty card
                // id.
                if (!TextUtils.isEmpty(data.getCardId())) {
                    holder.cardIdLayout.setVisibility(View.VISIBLE);
                }
                holder.status.setBackgroundResource(R.drawable.shape_rect_red_r_2dp);
                money = data.getMoney();
            }

            // Everything from the last dot onward is dropped, so "12.50" shows as "12". A value
            // with no dot is shown as it is.
            int index = money.lastIndexOf(".");
            if (index >= 0) {
                money = money.substring(0, index);
            }
            // The trimmed amount is inserted as the argument of the currency string resource.
            holder.money.setText(context.getString(R.string.rmb, money));

            // Stores the position under the same tag key that onClick reads, rebinding it each
            // time because the view may be recycled.
            holder.copyText.setTag(-978637, position);
            holder.copyText.setOnClickListener(this);
        } catch (Exception e) {
            // The error is logged and the row is returned in whatever state binding reached.
            ErrorLogger.log(e);
        }
        return targetView;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag(-978637);
        // The instanceof check skips views whose tag under this key is not a position.
        if (tag != null && tag instanceof Integer) {
            int position = (Integer) tag;
            if (listener != null) {
                OrderHistoryData data = items.get(position);
                listener.onItemClick2(data, v, position);
            }
        }
    }

    /**
     * Non-static inner class. Its private fields are still reachable from the enclosing adapter.
     */
    private class ViewHolder {
        private TextView title;
        private TextView money;
        private TextView orderId;
        private TextView cardId;
        private TextView time;
        private TextView status;
        private TextView failReason;
        private View failReasonLayout;
        private TextView payType;
        private View cardIdLayout;
        private TextView copyText;
    }
}
