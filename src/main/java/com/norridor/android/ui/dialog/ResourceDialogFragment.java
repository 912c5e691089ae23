/*
 * Base dialog fragment that opens a transparent window, which closes on back or on a touch
 * outside. It also gives subclasses resource lookups that return null instead of throwing. The
 * Resources object is fetched once, on first use or when the dialog is created, and is reused
 * afterwards.
 */
package com.norridor.android.ui.dialog;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.ArrayRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;

import com.norridor.android.R;

public class ResourceDialogFragment extends DialogFragment {

    private Resources resources;

    /**
     * 获取指定字符串资源，失败时返回null
     */
    public String getFormattedString(@StringRes int resId, Object... args) {
        try {
            if (resources == null) {
                resources = getResources();
            }
            // A value is returned only while the fragment is attached. When the fragment is
            // detached, or when the lookup throws (for example on an unknown id), the result is
            // null.
            if (isAdded() && resources != null) {
                return resources.getString(resId, args);
            }
        } catch (Exception ee) {

        }
        return null;
    }

    public String[] getStringArray(@ArrayRes int arrayRes) {
        try {
            if (resources == null) {
                resources = getResources();
            }
            if (isAdded() && resources != null) {
                return resources.getStringArray(arrayRes);
            }
        } catch (Exception ee) {

        }
        return null;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogWindowTransparent);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        if (resources == null) {
            resources = getResources();
        }
        return dialog;
    }
}
