/*
 * Gets all chosen photos in one call, as a list of PhotoInfo.
 */
package com.norridor.android.listener;

import com.norridor.android.entity.PhotoInfo;

import java.util.ArrayList;

/**
 * Receives the photos chosen in the photo picker.
 */
public interface PhotoSelectListener {
    void onPhotosSelected(ArrayList<PhotoInfo> photos);
}
