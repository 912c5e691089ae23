/*
 * Lists apps in a mission popup. Each row shows an icon loaded through Glide against the
 * fragment's lifecycle, the app name and an action button. Only the action button reports clicks;
 * it carries its row position as a tag, which onClick turns back into the item for the
 * ItemClickListener.
 */
package com.norridor.android.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norridor.android.R;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.entity.data.DataListItemMissionApp;

import java.util.List;

public class MissionPopupAdapter extends net.melvono.common.adapter.ListAdapter2<DataListItemMissionApp>
        implements View.OnClickListener {

    private ItemClickListener<DataListItemMissionApp> listener;

    private Fragment fragment;

    public MissionPopupAdapter(Fragment fragment, Context context, List<DataListItemMissionApp> items,
            ItemClickListener<DataListItemMissionApp> listener) {
        super(context, items);
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MissionPopupViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new MissionPopupViewHolder();
            convertView = inflater.inflate(R.layout.layout_list_item_mission_popup, null);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_list_item_mission_game_icon);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_list_item_mission_game_name);
            viewHolder.actionButton = (TextView) convertView.findViewById(R.id.tv_list_item_mission_game_btn);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MissionPopupViewHolder) convertView.getTag();
        }
        DataListItemMissionApp app = items.get(position);
        // A null entry leaves the recycled row's previous icon, name and tag in place.
        if (app != null) {
            Glide.with(fragment).load(app.getAppIconUrl()).centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(viewHolder.iconView);
            viewHolder.nameText.setText(app.getAppName());
            // The position is tagged again on every bind, because once its row is recycled the
            // same button serves a different position.
            viewHolder.actionButton.setOnClickListener(this);
            //-978637为位置的tag键
            viewHolder.actionButton.setTag(-978637, position);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // A missing or non-Integer tag ends the click without calling the listener.
        Object tag = v.getTag(-978637);
        if (tag == null || !(tag instanceof Integer)) {
            return;
        }
        int position = (int) tag;
        if (listener != null) {
            listener.onItemClick2(items.get(position), v, position);
        }
    }

    /**
     * Child views of one row, found once at inflation.
     */
    public static class MissionPopupViewHolder {
        ImageView iconView;
        TextView nameText;
        TextView actionButton;
    }
}
