/*
 * One shared instance caches the scanned folder list; pickPhotos shows the picker fragment with
 * that list and starts a scan when it is empty. The scan runs in LoadPhotoFoldersTask, whose
 * callback replaces the list and notifies observers, so an open picker learns of the new folders.
 * addCapturedPhoto edits the cached first folder in place, and reset empties the cache so the next
 * pick scans again.
 */
package com.norridor.android.picker;

import android.support.v4.app.Fragment;

import com.norridor.android.AppInstance;
import com.norridor.android.entity.PhotoFolderInfo;
import com.norridor.android.entity.PhotoInfo;
import com.norridor.android.listener.PhotoSelectListener;
import com.norridor.android.task.LoadPhotoFoldersTask;
import com.norridor.android.ui.base.BaseFragment;
import com.norridor.android.ui.fragment2.PhotoPickerFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;

/**
 * The photo picker's state: the device's photo folders (scanned from the media store) and the
 * photos taken with the camera meanwhile. Observers hear when a scan has finished.
 */
public class ImagePicker extends Observable implements LoadPhotoFoldersTask.PhotoFoldersCallback<PhotoFolderInfo> {

    private static ImagePicker instance;

    /**
     * Replaced, not filled, when a scan finishes, so a list handed out earlier keeps its old
     * contents.
     */
    private ArrayList<PhotoFolderInfo> folders = new ArrayList<PhotoFolderInfo>();
    private String tag;

    public static synchronized ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    /**
     * Opens the picker over the host page; the chosen photos (at most limit) go to the listener.
     * False when the host cannot show it.
     */
    public boolean pickPhotos(Fragment host, int limit, PhotoSelectListener listener) {
        // Needs a BaseFragment attached to its activity, since the picker is shown through its
        // showFragment.
        if (!(host instanceof BaseFragment) || !host.isAdded()) {
            return false;
        }
        ((BaseFragment) host).showFragment(PhotoPickerFragment.newInstance(folders, limit, listener));
        // With nothing cached the picker opens on an empty list; the scan result arrives later
        // through the observers.
        if (folders.isEmpty()) {
            scanPhotos();
        }
        return true;
    }

    /**
     * Scans the media store again; observers are told when it is done.
     */
    public void scanPhotos() {
        new LoadPhotoFoldersTask(tag, AppInstance.getInstance(), this).execute();
    }

    @Override
    public void onFoldersLoaded(ArrayList<PhotoFolderInfo> photos) {
        // Null from the task becomes an empty list, so getFolders never returns null.
        folders = photos == null ? new ArrayList<PhotoFolderInfo>() : photos;
        setChanged();
        notifyObservers();
    }

    /**
     * Adds a photo just taken with the camera to the first folder (all photos), at its head.
     */
    public void addCapturedPhoto(String path) {
        // Without a scanned list there is no first folder, so the photo is dropped; observers are
        // not told of additions.
        if (path == null || folders.isEmpty()) {
            return;
        }
        File file = new File(path);
        PhotoInfo photo = new PhotoInfo();
        photo.setOriginalFilePath(path);
        photo.setFolderName(file.getParentFile() == null ? "" : file.getParentFile().getName());
        photo.setLastModified(file.lastModified());
        folders.get(0).getPhotoInfos().add(0, photo);
    }

    public ArrayList<PhotoFolderInfo> getFolders() {
        return folders;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Forgets the scanned folders, so the next pick scans again.
     */
    public void reset() {
        folders = new ArrayList<PhotoFolderInfo>();
    }
}
