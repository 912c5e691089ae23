/*
 * Keeps one application-context Toast and reuses it, so each show replaces the text of the toast
 * already on screen instead of stacking new ones.
 */
package com.norridor.android.util;

import android.view.Gravity;
import android.widget.Toast;

import com.norridor.android.AppInstance;

import net.youmi.android.libs.common.util.ScreenInfo;

/**
 * Toast工具类，保证只有一个Toast在显示
 */
public class ToastUtils {

    static Toast toast = null;
    static int offset = 90;

    private static Toast getToast() {
        if (toast == null) {
            toast = Toast.makeText(AppInstance.getInstance(), "", Toast.LENGTH_LONG);
            // The bottom offset becomes 60 density-scaled pixels when the toast is created, e.g.
            // 180 at density 3; show always calls getToast first, so the 90 default is overwritten
            // before use.
            offset = (int) (ScreenInfo.getInstance(AppInstance.getInstance()).getDensity() * 60);
        }
        return toast;
    }

    public static void show(CharSequence text) {
        try {
            getToast();
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM, 0, offset);
            toast.show();
        } catch (Exception e) {

        }
    }
}
