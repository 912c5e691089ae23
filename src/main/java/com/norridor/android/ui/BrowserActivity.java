/*
 * Shows a WebItem's page in a WebFragment, with home, refresh, back and forward buttons.
 * createIntent and start put the WebItem into the intent as a serializable extra, and onCreate
 * reads it back to build the fragment. onResume attaches BrowserChromeClient to the fragment's
 * WebView once the fragment controller can supply it. The buttons and the back key then act on
 * that WebView, onPageFinished keeps back and forward enabled to match its history, and
 * onActivityResult hands a picked file to the pending fileChooserCallback.
 */
package com.norridor.android.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.norridor.android.R;
import com.norridor.android.web.WebFragment;

import net.framework.base.ui.model.WebItem;
import net.framework.base.ui.view.web.WebViewListener;
import net.framework.base.ui.view.web.WebViewWrapper;

public class BrowserActivity extends BaseActivity implements View.OnClickListener, WebViewListener {

    private WebFragment webFragment;
    private WebViewWrapper webView;
    private WebItem webItem;
    private BrowserChromeClient webChromeClient;
    /**
     * Package-private pending file-chooser callback; onActivityResult answers it for request code
     * 1 and then clears it, so it is answered only once.
     */
    ValueCallback fileChooserCallback;
    /**
     * Set after the chrome client is attached so later resumes skip the work; it stays false while
     * the controller or WebView is unavailable, so attachment is retried on the next resume.
     */
    private boolean chromeClientAttached = false;

    private View homeButton, refreshButton, forwardButton, backButton;

    public static Intent createIntent(Context context, WebItem webItem, int style) {
        Intent intent = null;
        try {
            intent = new Intent(context, BrowserActivity.class);
            intent.putExtra("KEY_STYLE", style);
            // A null webItem throws here, and the catch makes createIntent return null instead of
            // an intent.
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
            // Style 1 goes in as KEY_STYLE; false is returned when no intent could be built or
            // startActivity threw.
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
        setContentView(R.layout.activity_browser);

        webItem = (WebItem) getIntent().getSerializableExtra("KEY_WEB_ITEM");

        FragmentTransaction fts = getSupportFragmentManager().beginTransaction();
        webFragment = WebFragment.newInstance(webItem, this);
        fts.replace(R.id.dummyContent, webFragment, getClass().getSimpleName());
        // Allowing state loss keeps the replace from being rejected if the state was already saved.
        fts.commitAllowingStateLoss();

        webChromeClient = new BrowserChromeClient(this);

        homeButton = findViewById(R.id.btn_home);
        refreshButton = findViewById(R.id.btn_refresh);
        backButton = findViewById(R.id.btn_backward);
        forwardButton = findViewById(R.id.btn_forward);
        homeButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            if (!chromeClientAttached) {
                // webView is cached here for onClick and onPageFinished; until the first
                // successful resume it is null, and those methods end in their catch blocks.
                webView = webFragment.getController().getWebView();
                webView.setWebChromeClient(webChromeClient);
                chromeClientAttached = true;
            }
        } catch (Throwable t) {

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (fileChooserCallback != null) {
                // A cancelled pick or missing data delivers null, which still completes the
                // callback.
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                fileChooserCallback.onReceiveValue(result);
                fileChooserCallback = null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Back and forward fall through when there is no history: with canGoBack false, a back
            // tap matches no later branch and reaches super.onClick.
            if (v.equals(backButton) && webView.canGoBack()) {
                webView.goBack();
            } else if (v.equals(forwardButton) && webView.canGoForward()) {
                webView.forward();
            } else if (v.equals(refreshButton)) {
                webView.reload();
            } else if (v.equals(homeButton)) {
                // With no item or no URL, home only reloads the current page.
                if (webItem != null && webItem.getUrl() != null) {
                    webView.loadUrl(webItem.getUrl());
                } else {
                    webView.reload();
                }
            } else {
                super.onClick(v);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        try {
            backButton.setEnabled(webView.canGoBack());
            forwardButton.setEnabled(webView.canGoForward());
        } catch (Exception e) {

        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String errorMessage, String failingUrl) {
    }

    @Override
    public void onBackPressed() {
        try {
            // True means the controller consumed the press; otherwise, or on an exception, the
            // activity's default back handling runs.
            if (webFragment.getController().handleBack()) {
                return;
            }
        } catch (Throwable e) {
        }
        super.onBackPressed();
    }

}
