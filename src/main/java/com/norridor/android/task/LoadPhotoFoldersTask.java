/*
 * Builds photo folders from the device's MediaStore images. It queries both internal and external
 * storage and merges the two cursors. Each existing, non-empty file becomes a PhotoInfo, named
 * after its parent directory and carrying the file's modification time. The list is sorted newest
 * first, using the class itself as the Comparator. Photos are then grouped into folders, with an
 * all-pictures folder always placed first. The optional tag is handed to the ImagePicker singleton
 * before the query. The result reaches the callback only when it is non-empty.
 */
package com.norridor.android.task;

import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.norridor.android.R;
import com.norridor.android.entity.PhotoFolderInfo;
import com.norridor.android.entity.PhotoInfo;
import com.norridor.android.picker.ImagePicker;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The task is its own Comparator so that Collections.sort can take `this` when ordering photos.
 */
public class LoadPhotoFoldersTask extends AsyncTask<Object, Void, ArrayList<PhotoFolderInfo>> implements Comparator<PhotoInfo> {
    private Context context;
    private PhotoFoldersCallback callback;
    private String tag;

    public LoadPhotoFoldersTask(Context context, PhotoFoldersCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    /**
     * This constructor also records a tag, which loadFolders passes to ImagePicker; the other
     * constructor leaves it null.
     */
    public LoadPhotoFoldersTask(String tag, Context context, PhotoFoldersCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
        this.tag = tag;
    }

    /**
     * Only _ID, BUCKET_DISPLAY_NAME, BUCKET_ID and DATA are read below, and the path used is the
     * DATA column.
     */
    private static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.ImageColumns.ORIENTATION,
            MediaStore.Images.Media.DATA,
    };

    @Override
    public int compare(PhotoInfo model1, PhotoInfo model2) {
        int res = 0;
        if (model1 == null || model2 == null) {
            return res;
        }
        if (model1.getLastModified() - model2.getLastModified() > 0) {
            res = -1;
        } else if (model1.getLastModified() - model2.getLastModified() < 0) {
            res = 1;
        }
        return res;
    }

    /**
     * 读取相册图片并按文件夹分组
     */
    protected ArrayList<PhotoFolderInfo> loadFolders(Object... params) {
        try {
            ArrayList<PhotoInfo> photoList = new ArrayList<>();
            ArrayList<PhotoFolderInfo> folders = new ArrayList<>();
            // A null context returns an empty list rather than null, and deliverFolders skips
            // empty lists as well.
            if (context == null) {
                return folders;
            }
            // The tag is set on the shared ImagePicker before the query, so it is in place
            // whatever the query's outcome.
            ImagePicker.getInstance().setTag(tag);
            Cursor[] cursors = {null, null};
            Cursor cursor = null;
            try {
                if (photoList != null) {
                    photoList.clear();
                }
                if (folders != null) {
                    folders.clear();
                }
                // Both queries use an empty selection and sort by DATE_TAKEN. MergeCursor places
                // all internal rows before all external ones, so the sort further below fixes the
                // final order.
                cursors[0] = context.getContentResolver().query(MediaStore.Images.Media.INTERNAL_CONTENT_URI, PROJECTION, "", null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
                cursors[1] = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, "", null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
                cursor = new MergeCursor(cursors);
                if (cursor != null) {
                    String folderName;
                    int index = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                    int bucketIdIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                    while (cursor.moveToNext()) {
                        folderName = cursor.getString(index);
                        int pathFileIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        int photoId = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
                        String path = cursor.getString(pathFileIndex);
                        File file = new File(path);
                        // Missing or zero-length files are skipped. The folder name comes from the
                        // parent directory's name, not the BUCKET_DISPLAY_NAME value read into
                        // folderName.
                        if (file.exists() && file.length() > 0) {
                            String folder = file.getParentFile().getName();
                            PhotoInfo model = new PhotoInfo();
                            model.setPhotoId(photoId);
                            model.setFolderName(folder);
                            model.setOriginalFilePath(path);
                            model.setLastModified(file.lastModified());
                            // contains relies on PhotoInfo's equals, so duplicates are dropped
                            // only as far as that method defines them.
                            if (!photoList.contains(model)) {
                                photoList.add(model);
                            }
                        }
                    }
                    Map<String, Integer> maps = new HashMap<>();
                    if (context != null && photoList != null && photoList.size() > 0) {
                        // Sorting before grouping makes each folder's list inherit the
                        // newest-first order as photos are appended.
                        Collections.sort(photoList, LoadPhotoFoldersTask.this);
                        // The all-pictures folder at index 0 shares the photoList instance itself
                        // instead of a copy.
                        folders.add(0, new PhotoFolderInfo(context.getString(R.string.tag_all_pic), photoList));
                        for (PhotoInfo instance : photoList) {
                            // maps stores each folder's index in folders. For photos in
                            // directories A, B, A, folder A goes to index 1 and B to index 2, and
                            // the third photo is appended to folders.get(1).
                            if (maps.containsKey(instance.getFolderName())) {
                                PhotoFolderInfo folder = folders.get(maps.get(instance.getFolderName()));
                                if (folder != null) {
                                    List<PhotoInfo> mediums = folder.getPhotoInfos();
                                    if (mediums != null) {
                                        mediums.add(instance);
                                    }
                                }
                            } else {
                                ArrayList<PhotoInfo> infos = new ArrayList<PhotoInfo>();
                                infos.add(instance);
                                PhotoFolderInfo folder = new PhotoFolderInfo(instance.getFolderName(), infos);
                                folders.add(folder);
                                maps.put(instance.getFolderName(), folders.indexOf(folder));
                            }
                        }
                    }
                    // Returning inside the try still runs the finally block, so the cursors are
                    // closed on success as well.
                    return folders;
                }
            } catch (Throwable e1) {

            } finally {
                // The source cursors and the merged cursor are closed on every path, including
                // when an exception was swallowed.
                for (Cursor cursor1 : cursors) {
                    if (cursor1 != null) {
                        cursor1.close();
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e2) {

        }
        // Reached only after an exception, so a failed load yields null instead of a partial list.
        return null;
    }

    /**
     * 将结果回调到主线程
     */
    protected void deliverFolders(ArrayList<PhotoFolderInfo> folders) {
        super.onPostExecute(folders);
        try {
            // Null or empty results never reach the callback, so the caller hears nothing when no
            // photos are found.
            if (callback != null && folders != null && folders.size() > 0) {
                callback.onFoldersLoaded(folders);
            }
        } catch (Throwable e) {
        }
    }

    @Override
    protected ArrayList<PhotoFolderInfo> doInBackground(Object... params) {
        return loadFolders(params);
    }

    @Override
    protected void onPostExecute(ArrayList<PhotoFolderInfo> photos) {
        deliverFolders(photos);
    }

    /**
     * The callback is generic, but this task always delivers PhotoFolderInfo elements.
     */
    public interface PhotoFoldersCallback<T> {
        void onFoldersLoaded(ArrayList<T> photos);
    }
}
