/*
 * Hosts a plain WebFragment with a NativeChromeClient and no toolbar buttons. createIntent and
 * start put a WebItem and KEY_STYLE into the intent the same way BrowserActivity does, but
 * onCreate here does not read the WebItem back. The chrome client is attached to the fragment's
 * WebView on the first resume that succeeds. File-chooser results go through fileChooserCallback
 * for request code 1, and the back key goes to the fragment controller first.
 */
package com.norridor.android.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.webkit.ValueCallback;

import com.norridor.android.R;
import com.norridor.android.web.WebFragment;

import net.framework.base.ui.model.WebItem;

public class DetailNativeWebActivity extends BaseActivity {

    private WebFragment webFragment;
    private NativeChromeClient webChromeClient;
    /**
     * Package-private pending file-chooser callback; it is cleared after one delivery.
     */
    ValueCallback fileChooserCallback;
    private boolean chromeClientAttached = false;

    public static Intent createIntent(Context context, WebItem webItem, int style) {
        Intent intent = null;
        try {
            intent = new Intent(context, DetailNativeWebActivity.class);
            intent.putExtra("KEY_STYLE", style);
            // A null webItem throws here, and createIntent returns null.
            if (webItem.getSubtitle() != null) {
                intent.putExtra("KEY_SUBTITLE", webItem.getSubtitle());
            }
            intent.putExtra("KEY_WEB_ITEM", webItem);
        } catch (Throwable e) {
            intent = null;
        }
        return intent;
    }

    public static boolean start(Context context, WebItem webItem) {
        try {
            Intent intent = createIntent(context, webItem, 1);
            if (intent != null) {
                context.startActivity(intent);
                return true;
            }
        } catch (Throwable e) {

        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The fragment is added only on first creation. A recreated activity looks up the
        // restored fragment by its tag.
        webChromeClient = new NativeChromeClient(this);
        if (savedInstanceState == null) {
            FragmentTransaction fts = getSupportFragmentManager().beginTransaction();
            webFragment = new WebFragment();
            fts.add(R.id.rl_group, webFragment, getClass().getSimpleName());
            fts.commitAllowingStateLoss();
        } else {
            // Yields null when no fragment with that tag was restored; onResume and onBackPressed
            // then end in their catch blocks, and no chrome client is attached.
            webFragment = (WebFragment) getSupportFragmentManager().findFragmentByTag(getClass().getSimpleName());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (!chromeClientAttached) {
                // If the controller or WebView is not ready yet, this throws, the flag stays false
                // and the attach is retried on the next resume.
                webFragment.getController().getWebView().setWebChromeClient(webChromeClient);
                chromeClientAttached = true;
            }
        } catch (Throwable t) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (fileChooserCallback != null) {
                // A cancelled pick or missing data delivers null.
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                fileChooserCallback.onReceiveValue(result);
                fileChooserCallback = null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            if (webFragment.getController().handleBack()) {
                return;
            }
        } catch (Throwable e) {
        }
        super.onBackPressed();
    }
}
