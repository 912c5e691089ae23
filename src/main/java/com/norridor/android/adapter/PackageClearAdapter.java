/*
 * Lists downloaded package files as checkable rows with install and delete buttons, and keeps a
 * count and total byte size of the checked rows, which it reports to a PackageClearListener.
 * recountChecked rebuilds the totals from scratch, toggleSelectAll sets every row at once, and
 * onCheckedChanged adjusts them one row at a time. The totals stay correct only while every check
 * change goes through these paths. Check boxes stay unclickable until recountChecked has run. Taps
 * collapse the optional SlideExpandableListView first, then install the file or hand the model to
 * the listener for deletion.
 */
package com.norridor.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.entity.PackageClearModel;
import com.norridor.android.entity.deserializer.primitive.AppDownloadTaskVo;
import com.norridor.android.ui.widget.slideexpandlelistview.SlideExpandableListView;
import com.norridor.android.util.ActivityUtil;

import java.util.List;

import net.melvono.common.adapter.ListAdapter2;
import net.melvono.common.widget.imageview.RoundedImageView;

public class PackageClearAdapter extends ListAdapter2<PackageClearModel>
        implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {

    /**
     * Sum of getApkFileSizeLong over the checked models.
     */
    private long totalSize;
    /**
     * Number of checked models. It is compared with getCount to decide whether all rows are
     * selected.
     */
    private int checkedCount;
    private PackageClearListener listener;
    /**
     * False until recountChecked runs. getView copies it onto each check box.
     */
    private boolean rowClickable;
    /**
     * Optional. When set, any handled tap collapses it first.
     */
    private SlideExpandableListView listView;

    public PackageClearAdapter(List<PackageClearModel> dataList, Context context,
                               PackageClearListener listener) {
        super(context, dataList);
        this.listener = listener;
        rowClickable = false;
    }

    /**
     * Empties and then drops the list. Any later bind, count or loop over items would throw, so
     * the adapter must not be used afterwards.
     */
    @Override
    public void release() {
        items.clear();
        items = null;
    }

    public void setListView(SlideExpandableListView listView) {
        this.listView = listView;
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * Rebuilds the totals from the models. For example, with three models of which two are
     * checked, at 10 MB and 5 MB, the result is count 2 and size 15 MB. It then enables the check
     * boxes, redraws, and reports the size.
     */
    public void recountChecked() {
        checkedCount = 0;
        totalSize = 0;
        for (PackageClearModel model : items) {
            if (model.isChecked()) {
                checkedCount++;
                totalSize += model.getInfo().getApkFileSizeLong();
            }
        }
        rowClickable = true;
        notifyDataSetChanged();
        listener.onSizeChanged(totalSize);
    }

    /**
     * Checks every row unless all are already checked, in which case it clears them all. With 2 of
     * 5 checked, all 5 become checked; with 5 of 5, none stay checked.
     */
    public void toggleSelectAll() {
        boolean checked = checkedCount != getCount();
        // The size is summed only when checking. Clearing leaves it at 0.
        long size = 0;
        for (PackageClearModel model : items) {
            model.setChecked(checked);
            if (checked) {
                size += model.getInfo().getApkFileSizeLong();
            }
        }
        if (checked) {
            checkedCount = getCount();
        } else {
            checkedCount = 0;
        }
        // The listener gets the new size as an argument before the field is updated.
        if (listener != null) {
            listener.onSizeChanged(size);
            listener.onSelectAllChanged(checked);
        }
        this.totalSize = size;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater
                    .inflate(R.layout.listitem_packageclear, null);
            holder.icon = (RoundedImageView) convertView.findViewById(R.id.iv_packageclear_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_packageclear_name);
            holder.description = (TextView) convertView.findViewById(R.id.tv_packageclear_desp);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_packageclear_select);
            holder.installButton = (TextView) convertView.findViewById(R.id.tv_packageclear_install);
            holder.deleteButton = (TextView) convertView.findViewById(R.id.tv_packageclear_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PackageClearModel model = items.get(position);
        if (model != null) {
            AppDownloadTaskVo info = model.getInfo();
            if (info != null) {
                Drawable icon = info.getApkIconDrawable();
                if (icon != null) {
                    holder.icon.setImageDrawable(icon);
                } else {
                    holder.icon.setImageDrawable(null);
                }
                holder.name.setText(info.getAppName());
                String desp = context.getString(R.string.packageclear_item_version_text,
                        info.getVersionName(), info.getApkSizeStr());
                holder.description.setText(desp);
                
                // The tag and listener are set before setChecked, so any callback fired by
                // setChecked reads this row's position. onCheckedChanged then ignores it because
                // the state already equals the model's.
                holder.checkBox.setTag(position);
                holder.checkBox.setOnCheckedChangeListener(this);
                holder.checkBox.setChecked(model.isChecked());
                holder.checkBox.setClickable(rowClickable);

                holder.installButton.setTag(position);
                holder.installButton.setOnClickListener(this);
                holder.deleteButton.setTag(position);
                holder.deleteButton.setOnClickListener(this);
            }
        }

        // A tap on the row itself carries the ViewHolder as its tag and has no matching id, so
        // onClick only collapses the list for it.
        convertView.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView instanceof CheckBox) {
            Object tag = ((CheckBox) buttonView).getTag();
            if (tag instanceof Integer) {
                int position = (Integer) tag;
                // Changes that match the model's state are ignored, such as those fired while
                // rebinding. This keeps the count and size from being applied twice.
                if (isChecked != items.get(position).isChecked()) {
                    PackageClearModel model = items.get(position);
                    if (isChecked) {
                        checkedCount++;
                        totalSize += model.getInfo().getApkFileSizeLong();
                    } else {
                        checkedCount--;
                        totalSize -= model.getInfo().getApkFileSizeLong();
                    }
                    if (listener != null) {
                        // Select-all is reported as true exactly when every row is checked.
                        listener.onSelectAllChanged(checkedCount == getCount());
                        listener.onSizeChanged(totalSize);
                    }

                    // The model is updated after the totals so the equality check above saw the
                    // old state.
                    model.setChecked(isChecked);
                    notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        try {
            if (listView != null) {
                listView.collapse();
            }
            Object tag = v.getTag();
            // Falls back to the first item when the view carries no position tag.
            int index = 0;
            if (tag != null && tag instanceof Integer) {
                index = (Integer) tag;
            }
            PackageClearModel model = items.get(index);
            AppDownloadTaskVo vo = model.getInfo();
            switch (v.getId()) {
                case R.id.tv_packageclear_install:
                    ActivityUtil.installApk(context, vo);
                    break;
                case R.id.tv_packageclear_delete:
                    listener.onDelete(model);
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    private static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView description;
        CheckBox checkBox;
        TextView installButton;

        TextView deleteButton;
    }

    /**
     * Receives the new checked size, delete requests for a single model, and whether every row is
     * now checked.
     */
    public interface PackageClearListener {
        void onSizeChanged(long size);

        void onDelete(PackageClearModel model);

        void onSelectAllChanged(boolean isCheckedAll);
    }
}
