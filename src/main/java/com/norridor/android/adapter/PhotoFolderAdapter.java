/*
 * Lists the image picker's photo folders, each row showing a preview of its first photo, the
 * folder name with its photo count, and a marker on the selected folder. The rows come from
 * ImagePicker.getInstance().getFolders() rather than the objects argument. selectedPosition is the
 * shared state: getView draws the checked icon on it, onClick moves it to the clicked row and
 * notifies the listener, getSelectedPhotos reads that folder, and resetSelection sets it back to
 * 0.
 */
package com.norridor.android.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norridor.android.R;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.entity.PhotoFolderInfo;
import com.norridor.android.entity.PhotoInfo;
import com.norridor.android.picker.ImagePicker;

import net.melvono.common.adapter.ListAdapter2;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于显示相册文件夹
 */
public class PhotoFolderAdapter extends ListAdapter2<PhotoFolderInfo> implements View.OnClickListener {
    /**
     * Index of the selected folder; starts at 0, so the first folder is marked until a click moves
     * it.
     */
    private int selectedPosition;
    private Fragment fragment;
    private Context hostContext;
    private ItemClickListener<PhotoFolderInfo> listener;

    public PhotoFolderAdapter(Fragment fragment, Context context, ArrayList<PhotoFolderInfo> objects, ItemClickListener<PhotoFolderInfo> listener) {
        super(context, ImagePicker.getInstance()
                .getFolders());
        this.fragment = fragment;
        this.hostContext = context;
        this.listener = listener;
    }

    @Override
    public void release() {
        if (items != null) {
            items.clear();
        }
        this.hostContext = null;
    }

    /**
     * 重置选中的索引
     */
    public void resetSelection() {
        selectedPosition = 0;
    }

    /**
     * 获取选中的相册
     */
    public ArrayList<PhotoInfo> getSelectedPhotos() {
        // Requires selectedPosition to index an existing folder; with no folders the lookup
        // throws.
        return items.get(selectedPosition)
                .getPhotoInfos();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoFolderHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_gallery, null);
            holder = new PhotoFolderHolder();
            holder.preview = (ImageView) convertView.findViewById(R.id.iv_folder_preview);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_folder_select);
            holder.countText = (TextView) convertView.findViewById(R.id.tv_folder_photo_count);
            convertView.setTag(holder);
        } else {
            holder = (PhotoFolderHolder) convertView.getTag();
        }

        String name = items.get(position)
                .getFolderName();

        List<PhotoInfo> infos = items.get(position)
                .getPhotoInfos();
        // Preview and select icon are set only when the folder holds at least one photo.
        if (infos.size() > 0) {
            PhotoInfo node = infos.get(0);
            StringBuffer url = new StringBuffer();
            String original = node.getOriginalFilePath();
            if (original != null) {
                if (!original.startsWith("file://")) {
                    url.append("file://" + original);
                } else {
                    url.append(original);
                }
            }

            // The preview request follows the fragment's lifecycle and caches the source image on
            // disk.
            Glide.with(fragment)
                    .load(url.toString())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.preview);

            if (position == selectedPosition) {
                holder.selectIcon.setBackgroundResource(R.drawable.ic_checkbox_green_checked);
            } else {
                holder.selectIcon.setBackgroundResource(R.drawable.ic_arrow_more);
            }
        }

        // The label needs both the view and a non-empty folder name; text_folder_name_count is
        // formatted with the name and the number of photos.
        if ((holder.countText != null) && !TextUtils.isEmpty(name)) {
            int count = infos.size();
            holder.countText.setText(String.format(hostContext.getString(R.string.text_folder_name_count), name, count));
        }

        // The position goes under the key onClick reads back to find the clicked folder.
        convertView.setTag(-978637, position);
        convertView.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Any exception during the click is caught and dropped, leaving the selection unchanged if
        // it fails before the assignment.
        try {
            Object sub = v.getTag(-978637);
            if (sub instanceof Integer) {
                int position = (Integer) sub;
                // The selection moves only for an in-range position with a listener set.
                // refresh then redraws the checkmark on the new row.
                if (position < items.size() && listener != null) {
                    selectedPosition = position;
                    listener.onItemClick2(items.get(selectedPosition), v, position);
                    refresh();
                }
            }
        } catch (Throwable e) {

        }

    }

    /**
     * Holds the three child views of one folder row, found once at inflation.
     */
    static class PhotoFolderHolder {
        ImageView selectIcon;
        ImageView preview;
        TextView countText;
    }
}
