/*
 * Shows one image from a url kept in the fragment arguments, as a plain view or as a full-screen
 * animated GIF with a cycling progress bar. newInstance packs url, position, layout id and the two
 * flags into the arguments bundle, and the view callbacks read them back from there. In
 * full-screen mode ProgressTask keeps looping while the shared loading flag is true, and the Glide
 * target clears that flag on success or failure. updateTitles swaps in a new url for this
 * fragment's position, onConfirm rotates the shown image, onCancel writes it to storage, and image
 * clicks report the position to an OnImageClickListener.
 */
package com.norridor.android.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.norridor.android.R;
import com.norridor.android.callback.ImageLoadCallback;
import com.norridor.android.ui.base.BaseFragment;
import com.norridor.android.ui.a.callback.ActionCallback;
import com.norridor.android.util.BitmapLoader;
import com.norridor.android.util.StorageUtils;

import java.io.File;
import java.util.List;

import net.youmi.android.libs.common.coder.Md5Utils;

public class ItemFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener, ImageLoadCallback, ActionCallback {

    private OnImageClickListener listener;
    private ImageView imageView;
    private ProgressBar progressBar;
    /**
     * Shared between the Glide target and ProgressTask: set when a full-screen load starts and
     * cleared when it finishes or fails, which stops ProgressTask from reposting itself.
     */
    private boolean loading;

    /**
     * Everything is stored in the arguments bundle, not in fields, so the values survive when the
     * framework recreates the fragment from its arguments.
     */
    public static ItemFragment newInstance(String url, int position, int layoutId, boolean longClickable, boolean fullScreen) {
        ItemFragment fragment = new ItemFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putInt("layoutId", layoutId);
        bundle.putInt("position", position);
        bundle.putBoolean("longClickable", longClickable);
        bundle.putBoolean("fullScreen", fullScreen);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reads whatever drawable is shown now and replaces it with a rotated bitmap, so repeated
     * calls build on the last rotation. Without a drawable, or when a conversion returns null,
     * nothing changes, and any exception is dropped.
     */
    @Override
    public void onConfirm() {
        try {
            Drawable drawable = imageView.getDrawable();
            if(drawable != null){
                Bitmap bitmap = BitmapLoader.toBitmap(drawable);
                if(bitmap != null){
                    Bitmap rotate = BitmapLoader.rotate(bitmap, 90f);
                    imageView.setImageBitmap(rotate);
                }
            }
        } catch (Exception e) {
        }
    }

    public void setListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void updateTitles(List<String> urls) {
        try {
            // Example: with position 3 and a list of 3 urls the check fails and the fallback image
            // is shown instead of a load.
            int position = getArguments().getInt("position");
            if (position < urls.size()) {
                //更新URL
                getArguments().putString("url", urls.get(position));
                // The new url was written into the arguments first, so onCancel names the saved
                // file after it and a recreated fragment loads it too.
                Glide.with(this).load(getArguments().getString("url"))
                        .asGif()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
            } else {
                //加载错误显示错误图片
                imageView.setImageResource(R.drawable.pic_loading_banner_light);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected boolean handleClick(View v) {
        // Only the image id is consumed here; any other view id goes to the base class, whose
        // answer is returned.
        boolean handled = true;
        switch (v.getId()) {
            case R.id.image:
                // Clicks that come before setListener is called are dropped.
                if (listener != null) listener.onImageClick(getArguments().getInt("position"));
                break;
            default:
                handled = super.handleClick(v);
        }
        return handled;
    }

    /**
     * Saves under Pictures/jallarel as md5(url)+".png", so the same url always maps to the same file
     * name. Nothing happens while no drawable is set.
     */
    @Override
    public void onCancel() {
        try {
            Drawable drawable = imageView.getDrawable();
            File externalDir = StorageUtils.getStorageDirectory(getActivity(), "/Pictures/jallarel");
            String suffix = Md5Utils.md5(getArguments().getString("url")) + ".png";
            if(drawable != null){
                if(BitmapLoader.saveToFile(drawable, externalDir.getAbsolutePath(), suffix)){
                    showToast(getFormattedString(R.string.pattern_picture_saved, externalDir + File.separator + suffix));
                } else {
                    showToast(getStringSafe(R.string.toast_save_failed));
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the layout id given to newInstance, which must contain the image and loading-view
        // ids looked up in onViewCreated.
        return inflater.inflate(getArguments().getInt("layoutId"), null);
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so a click does not also fire. This listener is
        // only attached when longClickable was set.
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imageView = (ImageView) view.findViewById(R.id.image);
        progressBar = (ProgressBar) view.findViewById(R.id.norridor_loadingView);
        //绑定点击事件
        imageView.setOnClickListener(this);
        if (getArguments().getBoolean("longClickable")) {
            //绑定长按事件
            imageView.setOnLongClickListener(this);
        }
        if (getArguments().getBoolean("fullScreen")) {
            // The flag is set before ProgressTask is posted, so its first run sees true and starts
            // the loop.
            loading = true;
            progressBar.setVisibility(View.VISIBLE);
            progressBar.post(new ProgressTask());
            //显示原图
            Glide.with(this)
                    .load(getArguments().getString("url"))
                    .asGif()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(new ViewTarget<ImageView, GifDrawable>(imageView) {
                        @Override
                        public void onResourceReady(GifDrawable resource, GlideAnimation<? super GifDrawable> glideAnimation) {
                            // A null resource leaves loading true, so the progress bar stays
                            // visible and keeps cycling.
                            if(resource != null) {
                                loading = false;
                                imageView.setImageDrawable(resource);
                                progressBar.setVisibility(View.GONE);
                                // The GifDrawable has to be started, or it shows only a still
                                // frame.
                                resource.start();
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            // Clearing the flag ends ProgressTask on its next run, the same way
                            // success does.
                            loading = false;
                            progressBar.setVisibility(View.GONE);
                            //加载错误显示错误图片
                            imageView.setImageResource(R.drawable.pic_loading_banner_light);
                        }
                    });
        } else {
            //显示缩略图
            Glide.with(this)
                    .load(getArguments().getString("url"))
                    .asGif()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(imageView);
        }
    }

    /**
     * Receives the position stored in the arguments, not an index into any view.
     */
    public interface OnImageClickListener {
        public void onImageClick(int position);
    }

    //加载中循环推进进度条
    class ProgressTask implements Runnable {
        int progress = 0;

        @Override
        public void run() {
            if (progressBar != null && loading) {
                // Each step adds 5 to the bar's current value every 80 ms, so from 0 it reaches
                // 100 after 20 steps, about 1.6 s. It then resets to 0 and starts over until
                // loading is false.
                progress = progressBar.getProgress() + 5;
                progressBar.setProgress(progress);
                if (progress < 100) {
                    progressBar.postDelayed(this, 80);
                } else {
                    progressBar.setProgress(0);
                    progressBar.post(this);
                }
            }
        }
    }
}
