/*
 * Renders the sign-in calendar grid, one cell per CalendarItem. Each cell shows the day number and
 * a status icon chosen from the item's sign status. The item flagged as today also gets the "今天"
 * label and its own background. Cells are recycled through a holder kept as the view tag.
 */
package com.norridor.android.grid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.entity.CalendarItem;

import java.util.List;

/**
 * Description: 签到界面的签到状态GridView的Adapter<br>
 */
public class CalendarAdapter extends BaseAdapter {
	private Context context;
    /**
     * The caller's list itself is held, not a copy, so later changes to it appear after the grid
     * redraws.
     */
    private List<CalendarItem> items;
	
	public CalendarAdapter(Context context, List<CalendarItem> items) {
		this.context = context;
        this.items = items;
	}

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id changes whenever items before it are added or removed.
        return position;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        CalendarViewHolder holder;
        if (null == convertView) {
            holder = new CalendarViewHolder();
            convertView = View.inflate(context, R.layout.listitem_calendar, null);
            holder.dayText = (TextView) convertView.findViewById(R.id.tv_list_item_day_num);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.iv_list_item_calendar_status);
            holder.todayText = (TextView) convertView.findViewById(R.id.tv_list_item_today);
            convertView.setTag(holder);
        } else {
            holder = (CalendarViewHolder) convertView.getTag();
        }
        CalendarItem item = items.get(position);
        // Each listed status sets both the day text and the icon's visibility, so a recycled cell
        // does not keep its previous day's look; the icon image is set only for the statuses that
        // show it.
        switch (item.getStatus()) {
            case BLANK:
                holder.dayText.setText("");
                holder.statusIcon.setVisibility(View.INVISIBLE);
                break;
            case SIGN:
                holder.dayText.setText(String.valueOf(item.getDayNum()));
                holder.statusIcon.setImageResource(R.drawable.ic_sign_already);
                holder.statusIcon.setVisibility(View.VISIBLE);
                break;
            case UNSIGN:
                holder.dayText.setText(String.valueOf(item.getDayNum()));
                holder.statusIcon.setImageResource(R.drawable.ic_not_sign);
                holder.statusIcon.setVisibility(View.VISIBLE);
                break;
            case UNREACH:
                holder.dayText.setText(String.valueOf(item.getDayNum()));
                holder.statusIcon.setVisibility(View.INVISIBLE);
                break;

        }
        // For today this overrides the visibility set above: the icon shows only when already
        // signed. An UNSIGN today therefore hides its not-signed mark.
        if (item.isToday()) {
            holder.todayText.setText("今天");
            convertView.setBackgroundResource(R.drawable.shape_rect_blue_sign_today);
            if (item.getStatus() == CalendarItem.SignStatus.SIGN) {
                holder.statusIcon.setVisibility(View.VISIBLE);
            } else {
                holder.statusIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            // The label and background are reset because a recycled view may have been today's
            // cell.
            holder.todayText.setText("");
            convertView.setBackgroundResource(R.drawable.shape_rect_blue_calendar);
        }
		return convertView;
	}

    private static class CalendarViewHolder {
        TextView dayText;
        ImageView statusIcon;
        TextView todayText;
    }
}
