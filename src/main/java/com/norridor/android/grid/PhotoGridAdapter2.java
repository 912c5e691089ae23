/*
 * Backs a photo grid that starts empty and is filled through addPhoto. Type 0 cells show photos.
 * With showAddButton on, a type 1 add tile follows the photos and each photo shows a delete
 * button. Clicks return to onClick: delete removes the photo and calls the callback's onConfirm,
 * the add tile calls onCancel, and a photo opens a gallery preview of all photos starting at the
 * tapped one. Cell and icon sizes come from itemSize, fixed at construction from the screen width.
 */
package com.norridor.android.grid;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norridor.android.R;
import com.norridor.android.ui.a.callback.ActionCallback;
import com.norridor.android.entity.PhotoInfo;
import com.norridor.android.ui.browser.BrowserGalleryPreviewFragment;
import com.norridor.android.ui.dialog.ConfirmDialog;

import net.youmi.android.libs.common.util.ScreenInfo;

import java.util.ArrayList;

public class PhotoGridAdapter2 extends net.melvono.common.adapter.ListAdapter2<PhotoInfo> implements View.OnClickListener, ConfirmDialog.ConfirmListener {

    private Fragment fragment;
    private ActionCallback listener;
    //是否显示添加按钮(同时控制删除按钮的显示)
    private boolean showAddButton = false;
    private int itemSize = 0;

    public PhotoGridAdapter2(Fragment fragment, Context context, ActionCallback listener, boolean showAddBtn) {
        super(context, new ArrayList<PhotoInfo>());
        this.listener = listener;
        this.fragment = fragment;
        // Integer arithmetic, e.g. a 1080-pixel screen gives 8640 / 37 = 233 pixels per cell.
        this.itemSize = (ScreenInfo.getInstance(this.context).getScreenWidth() * 8) / 37;
        this.showAddButton = showAddBtn;
    }

    /**
     * Empties and nulls the list; addPhoto and getPhotoCount tolerate that, but getCount and
     * getView dereference items.
     */
    @Override
    public void release() {
        if (items != null)
            items.clear();
        items = null;
    }

    /**
     * The grid shows the new photo only after notifyDataSetChanged.
     */
    public void addPhoto(PhotoInfo photo) {
        if (items != null)
            items.add(photo);
    }

    public int getImageSize() {
        // One eighth of itemSize, e.g. 233 / 8 = 29.
        return itemSize / 8;
    }

    public ArrayList<PhotoInfo> getSelectedPhotos() {

        // The cast holds only while items is an ArrayList, such as the one passed to super in the
        // constructor.
        return (ArrayList<PhotoInfo>) items;
    }

    public int getPhotoCount() {
        if (items != null && items.size() > 0)
            return items.size();
        return 0;
    }


    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * With the add tile on, 3 photos give 4 cells and 9 photos give 9; with no photos the count is
     * 0, so no add tile is shown.
     */
    @Override
    public int getCount() {
        //没有开启添加按钮
        if (!showAddButton) {
            return items.size();
        }

        //开启添加按钮, 最多9张
        if (items.size() > 0 && items.size() < 9) {
            return items.size() + 1;
        }

        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        //没有打开添加按钮
        if (!showAddButton) {
            return 0;
        }

        // Any position at or past the last photo is the add tile, and with no photos every
        // position maps to type 1.
        if (items.size() > 0 && position < items.size()) {
            return 0;
        }

        return 1;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        switch (getItemViewType(position)) {
            //已选择照片
            case 0: {
                //复用listview的item
                PhotoViewHolder viewHolder = null;
                if (view == null) {
                    view = inflater.inflate(R.layout.griditem_photo_selected, null);
                    viewHolder = new PhotoViewHolder();
                    //设置图标
                    viewHolder.imageView = (ImageView) view.findViewById(R.id.iv_griditem_photo_selected);
                    // Sized to an itemSize square once, when the cell is inflated; recycled cells
                    // keep that size.
                    if (viewHolder.imageView != null) {
                        //先更新宽高, 并设置点击事件
                        ViewGroup.LayoutParams params = viewHolder.imageView.getLayoutParams();
                        params.width = itemSize;
                        params.height = itemSize;
                        viewHolder.imageView.setLayoutParams(params);
                        viewHolder.imageView.setOnClickListener(this);
                    }
                    viewHolder.deleteButton = (ImageView) view.findViewById(R.id.iv_griditem_delete);

                    view.setTag(viewHolder);
                } else {
                    viewHolder = (PhotoViewHolder) view.getTag();
                }

                //position在范围内
                if (position < items.size()) {
                    String photoPath = items.get(position).getOriginalFilePath();
                    if (!TextUtils.isEmpty(photoPath))
                        if (photoPath != null && !photoPath.startsWith("file://"))
                            photoPath = "file://" + photoPath;
                    if (photoPath != null) {

                        if (viewHolder.imageView != null) {
                            //-978637: 位置的tag键, -61167: 图片路径的tag键
                            viewHolder.imageView.setTag(-978637, position);
                            // Stores the URI loaded into this view alongside its position.
                            viewHolder.imageView.setTag(-61167, photoPath);
                            Glide.with(fragment).load(photoPath).centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.ic_loading).into(viewHolder.imageView);
                        }

                        if (viewHolder.deleteButton != null) {
                            // The delete button appears only when the add tile is enabled.
                            if (showAddButton) {
                                viewHolder.deleteButton.setVisibility(View.VISIBLE);
                            } else {
                                viewHolder.deleteButton.setVisibility(View.GONE);
                            }
                            viewHolder.deleteButton.setOnClickListener(this);
                            // The position tag tells onClick which photo to remove.
                            viewHolder.deleteButton.setTag(-978637, position);
                        }
                    }
                }

            }
            break;
            //添加图片按钮
            case 1: {
                //复用listview的item
                if (view == null) {
                    view = inflater.inflate(R.layout.griditem_photo_add, null);
                }

                // The add tile is resized and its listener attached again on every bind, whether
                // it was inflated or recycled.
                View viewSelectPhoto = view.findViewById(R.id.ll_griditem_select_photo);
                //填充数据
                if (viewSelectPhoto != null) {
                    //图标
                    ImageView imgPhoto = (ImageView) viewSelectPhoto.findViewById(R.id.iv_griditem_photo_add);
                    if (imgPhoto != null) {
                        ViewGroup.LayoutParams params = imgPhoto.getLayoutParams();
                        params.width = itemSize;
                        params.height = itemSize;
                        imgPhoto.setLayoutParams(params);
                    }
                    //事件
                    viewSelectPhoto.setOnClickListener(this);
                }
            }
            break;
        }

        return view;
    }


    @Override
    public void onClick(View v) {
        try {
            int viewId = v.getId();
            switch (viewId) {
                //删除当前照片
                case R.id.iv_griditem_delete: {
                    try {
                        int position = (Integer) v.getTag(-978637);
                        // Removing shifts later photos down one place, so the grid is refreshed at
                        // once to tag every cell with its new position.
                        if (items != null && position < items.size()) {
                            items.remove(position);

                            //刷新视图
                            notifyDataSetChanged();
                            //回调
                            if (listener != null)
                                listener.onConfirm();
                        }
                    } catch (Exception e) {
                    }
                }
                break;
                //图片
                case R.id.iv_griditem_photo_selected: {
                    int position = (Integer) v.getTag(-978637);
                    String photoPath = items.get(position).getOriginalFilePath();
                    if (position < items.size()) {
                        ArrayList<String> selectedPhotos = new ArrayList<String>();
                        int index = 0;
                        int currentIndex = 0;
                        ArrayList<PhotoInfo> selectedPhoto = getSelectedPhotos();
                        for (PhotoInfo info : selectedPhoto) {
                            String photo = info.getOriginalFilePath();
                            if (photoPath.equals(photo)) {
                                currentIndex = index;
                            }
                            if (!TextUtils.isEmpty(photo) && photo != null && !photo.startsWith("file://")) {
                                photo = "file://" + photo;
                            }
                            selectedPhotos.add(photo);
                            index++;
                        }
                        // The last argument is getCount(), which includes the add tile when it is
                        // shown.
                        Intent intent = BrowserGalleryPreviewFragment.newIntent(v.getContext(), selectedPhotos, currentIndex, getCount());
                        v.getContext().startActivity(intent);
                    }
                }
                break;
                //添加照片
                case R.id.ll_griditem_select_photo: {
                    // The add tile reports through the callback's onCancel.
                    if (listener != null)
                        listener.onCancel();
                }
                break;
            }
        } catch (Exception e) {
        }
    }


    @Override
    public void onPositiveClick() {

    }

    @Override
    public void onNegativeClick() {

    }


    /**
     * Views of one photo cell, found once at inflation.
     */
    static class PhotoViewHolder {
        ImageView imageView;
        ImageView deleteButton;
    }

}
