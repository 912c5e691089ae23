/*
 * Downloads an image file by URL through Glide on a background thread, then decodes it and shows
 * it in an ImageView. If the download fails, showImage instead starts an ordinary Glide load of
 * the same URL into the view, with centre crop and source caching. The URL from execute is stored
 * in a field so that the fallback can reuse it.
 */
package com.norridor.android.task;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

/**
 * 根据图片的url获取显示bitmap
 */
public class LoadImageFileTask extends AsyncTask<String, Void, File> {
    private final Context context;
    private ImageView imageView;
    private String url;

    public LoadImageFileTask(Context context, ImageView imageView) {
        this.context = context;
        this.imageView = imageView;
    }

    protected File downloadImageFile(String... params) {
        // The URL is saved for showImage, which runs later on the main thread and has no access to
        // the execute parameters.
        url = params[0];
        File file = null;
        // get() blocks until the download finishes, which is allowed here because this runs on the
        // background thread; any exception leaves file null.
        try {
            // 按原始尺寸下载
            file = (File) Glide.with(context).load(url).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
        } catch (Exception e) {

        }
        return file;
    }

    protected void showImage(File file) {
        // A null file means the download failed, so loading falls back to Glide's own request, but
        // only when the context, view and URL are all present.
        if (file == null) {
            if (context != null && imageView != null && !TextUtils.isEmpty(url)) {
                Glide.with(context).load(url).centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
            }
        } else {
            // The whole file is decoded as-is, with no scaling applied before it is set on the
            // view.
            imageView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
        }
    }

    @Override
    protected File doInBackground(String... params) {
        return downloadImageFile(params);
    }

    @Override
    protected void onPostExecute(File file) {
        showImage(file);
    }

}
