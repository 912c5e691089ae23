/*
 * Bridges a web page's file input to the system file picker and hands the chosen file back to the
 * page. Either entry point stores the page's callback, then pickFile registers a receiver once and
 * starts a GET_CONTENT chooser under request code 100 or 101. The host activity's result later
 * arrives as an ACTION_RESULT broadcast with requestCode, resultCode and uri extras, which the
 * receiver passes to deliver. deliver answers the matching callback at most once, with null on
 * cancel or failure, and unregisters the receiver once neither callback is pending.
 */
package com.norridor.android.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The chrome client of the app's web pages: a page's file input opens the system's file picker.
 * The host activity hands the picked file back as the broadcast below (MainActivity does so for
 * the request codes 100 and 101).
 */
public class BaseWebChromeClient extends WebChromeClient {

    /**
     * Broadcast action the host activity sends with the picked file; the receiver's filter in
     * pickFile matches only this action.
     */
    public static final String ACTION_RESULT = "net.jallarel.quavavel.android.chromeclinet_onresult_action";
    /**
     * The request codes are also the key deliver uses to choose a callback: 100 for the single-Uri
     * callback, 101 for the Uri array.
     */
    private static final int REQUEST_FILE = 100;
    private static final int REQUEST_FILES = 101;

    private final Activity activity;
    private ValueCallback<Uri> fileCallback;
    private ValueCallback<Uri[]> filesCallback;
    private BroadcastReceiver resultReceiver;

    public BaseWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * A file input on Android before 5.0.
     */
    public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
        fileCallback = callback;
        // If no chooser could be started, the page is answered with null right away, so its file
        // input is not left waiting.
        if (!pickFile(REQUEST_FILE)) {
            deliver(REQUEST_FILE, null);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        filesCallback = callback;
        if (!pickFile(REQUEST_FILES)) {
            deliver(REQUEST_FILES, null);
        }
        // Returning true tells WebView the callback is owned here and will be answered, or already
        // was with null.
        return true;
    }

    private boolean pickFile(int requestCode) {
        if (activity == null) {
            return false;
        }
        try {
            // One receiver serves both request codes; it is created only when none is registered,
            // and deliver removes it when nothing is pending.
            if (resultReceiver == null) {
                resultReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String uri = intent.getStringExtra("uri");
                        // A file counts only with RESULT_OK and a usable uri string; a missing
                        // resultCode defaults to cancelled, and the text "null" is treated as no
                        // file.
                        boolean ok = intent.getIntExtra("resultCode", Activity.RESULT_CANCELED) == Activity.RESULT_OK
                                && uri != null && !"null".equals(uri);
                        // A broadcast without requestCode yields 0, which matches neither
                        // callback, so deliver ignores it.
                        deliver(intent.getIntExtra("requestCode", 0), ok ? Uri.parse(uri) : null);
                    }
                };
                // From API 33 a runtime receiver must declare whether it is exported; NOT_EXPORTED
                // keeps broadcasts from other apps out.
                if (Build.VERSION.SDK_INT >= 33) {
                    activity.registerReceiver(resultReceiver, new IntentFilter(ACTION_RESULT), Context.RECEIVER_NOT_EXPORTED);
                } else {
                    // Only senders holding the app's own signature permission reach the receiver.
                    activity.registerReceiver(resultReceiver, new IntentFilter(ACTION_RESULT),
                            activity.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
                }
            }
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            // The result goes to the activity's onActivityResult under this request code, not to
            // this class.
            activity.startActivityForResult(Intent.createChooser(intent, null), requestCode);
            return true;
        } catch (Exception e) {
            // Any exception while registering or starting the chooser reports false, so the caller
            // answers the page with null.
            return false;
        }
    }

    private void deliver(int requestCode, Uri uri) {
        if (requestCode == REQUEST_FILE && fileCallback != null) {
            fileCallback.onReceiveValue(uri);
            fileCallback = null;
        } else if (requestCode == REQUEST_FILES && filesCallback != null) {
            // The array callback gets a one-element array, or null when nothing was picked.
            filesCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
            filesCallback = null;
        } else {
            // An unknown code, or a callback already answered, leaves both callbacks and the
            // receiver as they are.
            return;
        }
        // Unregistering waits until both callbacks are answered, so a pending request of the other
        // kind still gets its result.
        if (resultReceiver != null && fileCallback == null && filesCallback == null) {
            try {
                // Failures while unregistering are swallowed; the field is cleared either way, so
                // the next pick registers afresh.
                activity.unregisterReceiver(resultReceiver);
            } catch (Exception e) {
            }
            resultReceiver = null;
        }
    }
}
