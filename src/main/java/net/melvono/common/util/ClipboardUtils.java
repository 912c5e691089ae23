/*
 * Copies plain text to the system clipboard, choosing the clipboard API by Android version.
 */
package net.melvono.common.util;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;

public class ClipboardUtils {
    public static void copyToClipboard(Context context, String text) {
        // Uses the fixed label "label" for the clip.
        copyWithLabel(context, "label", text);
    }

    /**
     * 复制文本到剪切板
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void copyWithLabel(Context context, String label, String text) {
        // Below Honeycomb only android.text.ClipboardManager is available, and it stores text
        // without a label; from Honeycomb on the text is wrapped in a ClipData that carries the
        // label.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(label, text);
            clipboard.setPrimaryClip(clip);
        }
    }
}
