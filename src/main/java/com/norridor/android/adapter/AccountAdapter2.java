/*
 * Shows a list of AppRecord entries as rows with an app icon, type, user name and a checkbox, and
 * keeps at most one row checked through a map from position to flag. The constructor seeds the map
 * with row 0 checked. selectPosition moves the check and asks the list to redraw, and getView
 * reads the map to set each row's checkbox. Rows reuse their inflated views through a holder
 * stored in the view's tag.
 */
package com.norridor.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.util.PackageUtils;

import net.melvono.common.adapter.ListAdapter2;
import net.melvono.common.widget.imageview.RoundedImageView;
import net.jallarel.quavavel.android.model.AppRecord;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AccountAdapter2 extends ListAdapter2<AppRecord> {
    private Context appContext;

    /**
     * Maps row position to its checked flag; the keys are 0 to size-1 from the constructor, plus
     * any position passed to selectPosition.
     */
    private Map<Integer, Boolean> checkedStates;


    public AccountAdapter2(List<AppRecord> list, Context context) {
        super(context, list);
        this.appContext = context;
        checkedStates = new HashMap<Integer, Boolean>();
        // With a null list the map stays empty. Otherwise every row starts unchecked and then row
        // 0 is marked, so three records give {0=true, 1=false, 2=false}; an empty list still gets
        // the entry 0=true.
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                checkedStates.put(i, false);
            }
            checkedStates.put(0, true);
        }

    }

    @Override
    public void release() {
        items.clear();
        items = null;
    }

    /**
     * Clears every existing flag before setting pos, so {0=true,1=false,2=false} with
     * selectPosition(2) becomes {0=false,1=false,2=true}; notifyDataSetChanged makes visible rows
     * run getView again and pick up the new state.
     */
    public void selectPosition(int pos) {
        Set<Integer> tmp = checkedStates.keySet();
        for (Iterator<Integer> it = tmp.iterator(); it.hasNext(); ) {
            checkedStates.put(it.next(), false);
        }
        checkedStates.put(pos, true);
        notifyDataSetChanged();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AccountViewHolder viewHolder;

        // Only a new row inflates the layout and looks up its child views; a recycled row gets the
        // same holder back from its tag.
        if (convertView == null) {
            viewHolder = new AccountViewHolder();
            convertView = inflater.inflate(R.layout.listitem_commonaccount, null);
            viewHolder.iconView = (RoundedImageView) convertView.findViewById(R.id.iv_app_icon);
            viewHolder.typeText = (TextView) convertView.findViewById(R.id.tv_type);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_username);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select_account);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AccountViewHolder) convertView.getTag();
        }

        // Each child view is null-checked because findViewById returns null when the inflated
        // layout lacks that id.
        if (viewHolder.iconView != null) {
            Drawable icon = PackageUtils.getAppIcon(items.get(position).getPackageName(), appContext);
            viewHolder.iconView.setImageDrawable(icon);
        }

        if (viewHolder.typeText != null) {
            viewHolder.typeText.setText(items.get(position).getTypeName());
        }

        if (viewHolder.nameText != null) {
            viewHolder.nameText.setText(items.get(position).getUserName());
        }

        // The checkbox state always comes from checkedStates, so a recycled row never keeps the
        // check of the row it showed before.
        if (viewHolder.checkBox != null) {
            viewHolder.checkBox.setChecked(checkedStates.get(position));
        }

        return convertView;
    }

    /**
     * ViewHolder
     *
     */
    class AccountViewHolder {
        ImageView iconView;
        TextView typeText;
        TextView nameText;
        CheckBox checkBox;
    }

}
