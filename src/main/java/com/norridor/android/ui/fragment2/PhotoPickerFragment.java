/*
 * Lets the user pick up to a limit of photos from the folders ImagePicker provides, then hands the
 * chosen list to a listener. newInstance stores the listener, the limit and an optional initial
 * folder list in fields. onViewCreated finds the views, builds the photo grid and folder adapters,
 * loads the current folders and registers as an observer of the ImagePicker instance. The refresh
 * button asks ImagePicker to rescan, and its notification reaches update, which reloads the
 * folders and clears the selection. onDestroy unregisters the observer and nulls the shared lists.
 */
package com.norridor.android.ui.fragment2;

import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norridor.android.R;
import com.norridor.android.grid.PhotoGridAdapter;
import com.norridor.android.adapter.PhotoFolderAdapter;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.listener.PhotoSelectListener;
import com.norridor.android.entity.PhotoFolderInfo;
import com.norridor.android.entity.PhotoInfo;
import com.norridor.android.picker.ImagePicker;
import com.norridor.android.ui.base.TrackedFragment;
import net.melvono.common.util.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class PhotoPickerFragment extends TrackedFragment implements View.OnClickListener, ItemClickListener<PhotoInfo>, Observer
{
    private PhotoSelectListener selectionListener;
    private ImageView refreshButton;
    private TextView titleText;
    private ListView folderListView;
    private GridView photoGrid;
    private PhotoFolderAdapter folderAdapter;
    private PhotoGridAdapter<PhotoInfo> photoAdapter;
    /**
     * Filled by setFolders before the view exists, then replaced from ImagePicker on every reload.
     */
    private ArrayList<PhotoFolderInfo> folders = new ArrayList<PhotoFolderInfo>();
    /**
     * Cleared on every reload, so a rescan drops the current selection.
     */
    private ArrayList<PhotoInfo> selectedPhotos = new ArrayList<PhotoInfo>();
    private Animation refreshAnim;
    private Animation folderSlideDownAnim;
    private Animation folderPickUpAnim;
    /**
     * Upper bound on selectedPhotos, set only through newInstance. At 0, every add shows the
     * over-limit toast.
     */
    private int selectLimit;
    private TextView selectedCountText;
    private View emptyView;

    private static final String[] columns = {
            "",
            "bucket_id",
            "bucket_display_name",
            "_data",
            "datetaken",
            "orientation",
            "_data"
    };

    /**
     * The Camera folder under DCIM on external storage, resolved once when the class loads.
     */
    public static final File cameraDir = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");

    /**
     * Arguments go into fields, not a Bundle, so they exist only on this instance.
     */
    public static PhotoPickerFragment newInstance(ArrayList folders, int limit, PhotoSelectListener listener)
    {
        PhotoPickerFragment fragment = new PhotoPickerFragment();
        fragment.setSelectionListener(listener);
        fragment.setSelectLimit(limit);
        fragment.setFolders(folders);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.gridfragment_gallery, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initAdapters();
        // Order matters: initViews finds the grid and folder list that initAdapters attaches
        // adapters to, and reloadPhotos then fills those adapters.
        reloadPhotos();
        // Registered after the first load. Every later ImagePicker notification runs update.
        ImagePicker.getInstance().addObserver(this);
    }

    // ==================================================重载方法==================================================

    @Override
    public void update(Observable observable, Object data)
    {
        // Reacts only to ImagePicker. It stops the refresh spin and re-enables the button when the
        // toolbar has been built, then reloads.
        if (observable instanceof ImagePicker) {
            if (refreshButton != null) {
                refreshButton.clearAnimation();
                refreshButton.setEnabled(true);
            }
            showToast(getStringSafe(R.string.myalbum_refresh_tips));
            reloadPhotos();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (folders != null) {
            folders.clear();
        }
        if (selectedPhotos != null) {
            selectedPhotos.clear();
        }
        // Unregistered so the ImagePicker instance no longer calls update. The nulled fields are
        // what the null checks in the click handlers and reloadPhotos look for.
        ImagePicker.getInstance().deleteObserver(this);
        folders = null;
        selectedPhotos = null;
        photoAdapter = null;
    }

    @Override
    protected void onToolbarReady(@NonNull Toolbar toolbar)
    {
        toolbar.inflateMenu(R.menu.menu_gallery_button);
        Menu menu = toolbar.getMenu();
        MenuItem refreshButtonItem = menu.findItem(R.id.menu_item_refresh_button);
        View refreshButtonView = MenuItemCompat.getActionView(refreshButtonItem);
        refreshButton = (ImageView) refreshButtonView.findViewById(R.id.iv_menu_gallery_refresh);
        refreshButton.setOnClickListener(this);
        refreshButton.setEnabled(true);

        MenuItem confirmButtonItem = menu.findItem(R.id.menu_item_button);

        titleText = (TextView) toolbar.findViewById(R.id.tv_bar_title);
        if (titleText != null) {
            titleText.setOnClickListener(this);
        }
        selectedCountText = (TextView) MenuItemCompat.getActionView(confirmButtonItem).findViewById(R.id.tv_menu_text);
        if (selectedCountText != null) {
            selectedCountText.setOnClickListener(this);
            // The format takes the count first and then the limit, for example 0 and 9 at start.
            String selectionCount = String.format(getStringSafe(R.string.myalbum_select_confirm), 0, selectLimit);
            if (!TextUtils.isEmpty(selectionCount)) {
                selectedCountText.setText(selectionCount);
            }
        }
    }

    @Override
    protected boolean handleClick(View view)
    {
        boolean handled = true;
        switch (view.getId()) {
            case R.id.tv_menu_text:
                // With nothing selected, only a toast shows. Otherwise the listener gets the list
                // and the screen closes.
                if (selectedPhotos != null && selectedPhotos.size() > 0) {
                    if (selectionListener != null) {
                        selectionListener.onPhotosSelected(selectedPhotos);
                    }
                    navigateBack();
                } else {
                    Toast.makeText(view.getContext(), getStringSafe(R.string.myalbum_select_empty_tips), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_menu_gallery_refresh:
                // The button spins and stays disabled until update restores it, and the empty view
                // shows while the rescan runs.
                refreshButton.startAnimation(refreshAnim);
                emptyView.setVisibility(View.VISIBLE);
                refreshButton.setEnabled(false);
                ImagePicker.getInstance().scanPhotos();
                break;
            case R.id.tv_bar_title:
                if (folderListView != null) {
                    // The title toggles the folder list. Opening shows the list and then animates
                    // it; closing starts the animation and then hides the list.
                    if (folderListView.getVisibility() == View.GONE) {
                        if (folderSlideDownAnim != null) {
                            folderListView.setVisibility(View.VISIBLE);
                            folderListView.startAnimation(folderSlideDownAnim);
                        }
                    } else if (folderPickUpAnim != null) {
                        folderListView.startAnimation(folderPickUpAnim);
                        folderListView.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                handled = super.handleClick(view);
                break;
        }
        return handled;
    }

    @Override
    protected String getPageName()
    {
        return getStringSafe(R.string.tag_album_pic);
    }

    @Override
    public void onItemClick2(PhotoInfo model, View view, int position)
    {
        if (selectedPhotos != null && selectedCountText != null && photoAdapter != null && model != null) {
            // Tapping a selected photo removes it. An unselected one is added only below the
            // limit: with limit 9 and 9 chosen, the toast shows and nothing changes.
            if (selectedPhotos.contains(model)) {
                if (selectedPhotos != null) {
                    selectedPhotos.remove(model);
                }
            } else {
                if (selectedPhotos.size() < selectLimit) {
                    if (selectedPhotos != null) {
                        selectedPhotos.add(model);
                    }
                } else {
                    Toast.makeText(view.getContext(), getStringSafe(R.string.myalbum_select_over_limit_tips), Toast.LENGTH_LONG).show();
                }
            }
            // The grid and counter refresh on every tap, including a refused add.
            photoAdapter.refresh();
            String selectionCount = String.format(getStringSafe(R.string.myalbum_select_confirm), selectedPhotos.size(), selectLimit);
            if (!TextUtils.isEmpty(selectionCount)) {
                selectedCountText.setText(selectionCount);
            }
        }
    }

    // ==================================================自定义方法==================================================

    public void initViews(View view)
    {
        if (view != null) {
            folderSlideDownAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_drap_down);
            folderPickUpAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_pick_up);
            refreshAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_refresh_rotate);
            emptyView = view.findViewById(R.id.norridor_emptyView);
            folderListView = (ListView) view.findViewById(R.id.lv_gallery_folder_lv);
            photoGrid = (GridView) view.findViewById(R.id.gv_gallery_photos);
        }
    }

    /**
     * Loads ImagePicker's current folders, resets the folder selection and shows that selection's
     * photos in the grid. Any chosen photos are dropped.
     */
    public void reloadPhotos()
    {
        if (selectedPhotos != null) {
            selectedPhotos.clear();
        }
        if (folders != null) {
            folders.clear();
            folders.addAll(ImagePicker.getInstance().getFolders());
        }
        if (folderAdapter != null) {
            folderAdapter.setData(folders);
            folderAdapter.resetSelection();
            folderAdapter.refresh();
        }
        if (photoAdapter != null) {
            photoAdapter.setData(folderAdapter.getSelectedPhotos());
            photoAdapter.refresh();
            // One adapter image size serves as both the grid spacing and the padding.
            int spacing = photoAdapter.getImageSize();
            photoGrid.setVerticalSpacing(spacing);
            photoGrid.setHorizontalSpacing(spacing);
            photoGrid.setPadding(spacing, spacing, spacing, spacing);
        }
        // Only a non-empty grid hides the empty view. A reload that finds no photos leaves the
        // empty view as it was.
        if (photoAdapter.getCount() > 0) {
            ViewUtils.setVisibility(emptyView, View.GONE);
            ViewUtils.setVisibility(photoGrid, View.VISIBLE);
        }
        // The title is reset along with the folder selection.
        setTitle(getActivity().getString(R.string.tag_all_pic));
    }

    private void setSelectLimit(int limit)
    {
        this.selectLimit = limit;
    }

    private void setSelectionListener(PhotoSelectListener listener)
    {
        this.selectionListener = listener;
    }

    private void setFolders(ArrayList folders)
    {
        // A null or empty list leaves the current folders untouched.
        if (folders != null && folders.size() > 0) {
            this.folders.clear();
            this.folders.addAll(folders);
        }
    }

    public void initAdapters()
    {
        if (photoAdapter == null) {
            // This fragment is passed as the photo click listener, so taps come back to
            // onItemClick2.
            photoAdapter = new PhotoGridAdapter<PhotoInfo>(this, getActivity(), selectedPhotos, selectLimit, this);
            photoGrid.setAdapter(photoAdapter);
        }

        if (folderAdapter == null) {
            // Choosing a folder swaps the grid to that folder's photos, closes the folder list and
            // titles the screen with the folder name. The current selection is kept.
            folderAdapter = new PhotoFolderAdapter(this, getActivity(), folders, new ItemClickListener<PhotoFolderInfo>()
            {
                @Override
                public void onItemClick2(PhotoFolderInfo model, View view, int position)
                {
                    if (photoAdapter != null) {
                        photoAdapter.setData(folderAdapter.getSelectedPhotos());
                        photoAdapter.refresh();
                    }
                    if (folderListView != null)
                        folderListView.setVisibility(View.GONE);
                    setTitle(model.getFolderName());
                }
            });
            folderListView.setAdapter(folderAdapter);
        }
    }
}
