/*
 * Shows a WebView inside the subclass's layout and starts at the URL from getDefaultUrl. onCreate
 * stores that URL, and onViewCreated finds the progress bar, error layout and WebView, configures
 * the WebView and then loads the URL. From then on the WebViewClient callbacks drive the loading,
 * hasError and pageLoaded flags, which decide whether the progress bar, error layout or page is
 * shown. Scroll position is captured on pause and reload and reapplied after later page loads, and
 * back presses walk the WebView history.
 */
package com.norridor.android.ui.base;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.norridor.android.R;
import com.norridor.android.entity.js.NorridorJavaScriptInterface;
import com.norridor.android.listener.BackHandler;
import com.norridor.android.listener.BackPressHandler;
import com.norridor.android.report.Logger;
import com.norridor.android.ui.browser.EssayDetailFragment;
import com.norridor.android.util.BaseWebChromeClient;
import com.norridor.android.util.DeviceInfo;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 内嵌网页浏览页面
 *
 */
public abstract class WebBrowserFragment extends TrackedFragment
        implements DownloadListener, BackPressHandler, BackHandler {

    /**
     * Null before onViewCreated and after onDestroy; the public helpers check for that and do
     * nothing.
     */
    protected WebView webView;
    private WebSettings webSettings;

    protected NorridorJavaScriptInterface jsInterface;
    private View errorLayout;
    private View reloadButton;
    private View settingButton;
    private ProgressBar progressBar;
    /**
     * Loaded only in onViewCreated, so setUrl after that point does not navigate.
     */
    protected String url;
    protected boolean loading;
    protected boolean pageLoaded;
    protected boolean hasError;

    /**
     * True from onCreate; cleared when an essay link opens a new fragment.
     */
    private boolean active;
    /**
     * Captured on pause and reload, and reapplied by onPageLoaded.
     */
    protected int scrollX;
    protected int scrollY;

    public boolean isActive() {
        return active;
    }

    protected abstract String getDefaultUrl();

    public void setActive(boolean b) {
        active = b;
    }

    private void setupWebView() {

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                onPageLoaded();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showLoading();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                showError();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                try {
                    // Cancelling stops any page with a certificate error from loading; a throw
                    // from the handler is ignored.
                    handler.cancel();
                } catch (Throwable t) {
                    //nothing
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean handled = false;
                Uri uri = Uri.parse(url);
                String host = uri.getHost();
                String path = uri.getEncodedPath();
                // A link on that host whose path contains /essay/detail/, such as
                // /essay/detail/123, opens an essay fragment for id 123 instead of navigating. It
                // returns true so the WebView stays where it is.
                if (host != null && path != null
                        && "m.portal.example".equals(host) && path.contains("/essay/detail/")) {
                    Matcher matcher = Pattern.compile("\\d+").matcher(path);
                    EssayDetailFragment fragment = null;
                    // The current fragment is passed along only when it is itself an essay page;
                    // otherwise null is passed.
                    if (WebBrowserFragment.this instanceof EssayDetailFragment) {
                        fragment = (EssayDetailFragment) WebBrowserFragment.this;
                    }
                    // 只处理路径中的第一个数字id
                    while (!handled && matcher.find()) {
                        handled = true;
                        int id = Integer.parseInt(matcher.group());
                        Fragment essay = EssayDetailFragment.newInstance(id,
                                getFormattedString(R.string.pattern_url_browser_essay, "http://m.portal.example",
                                        id), null, fragment);
                        addFragment(essay);
                        setActive(false);
                    }
                }
                // This scheme is handed to whatever app views it. If none does, startActivity
                // throws, the throw is swallowed and handled stays false.
                if(url.contains("weixin://wap/pay?")){
                    try{
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri uri1 = Uri.parse(url);
                        intent.setData(uri1);
                        startActivity(intent);
                        handled = true;
                    }catch (Throwable t){
                        //nothing
                    }
                }
                // The default WebViewClient answer is false, so any unhandled URL loads in this
                // WebView.
                boolean result = handled || super.shouldOverrideUrlLoading(view, url);
                return result;
            }
        });
        webView.setWebChromeClient(
                new BaseWebChromeClient(getActivity()) {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        super.onProgressChanged(view, newProgress);
                        updateProgress(newProgress);
                    }
                });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // API 11 and later render in a hardware layer; the log records whether acceleration is
            // on.
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            Logger.log(this, webView.isHardwareAccelerated());
        }
        webView.setDownloadListener(this);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        jsInterface = new NorridorJavaScriptInterface(getActivity(), this, webView);
        // Pages reach this object as window.norridor. It is added before loadUrl because
        // onViewCreated calls setupWebView first.
        addJsInterface(jsInterface, "norridor");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Remote inspection is enabled only for debuggable builds on API 19 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Any failure in this block skips the remaining cache, file and DOM storage settings, but
        // the user agent below is still set.
        try {
            File cacheDir = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                webSettings.setPluginState(WebSettings.PluginState.ON);
                // External cache is preferred; when it is unavailable getExternalCacheDir returns
                // null and the internal cache is used.
                cacheDir = getActivity().getExternalCacheDir();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            if (cacheDir == null) {
                cacheDir = getActivity().getCacheDir();
            }
            if (cacheDir != null) {
                // Chosen once at setup: offline, cached copies are served even if stale; online,
                // normal cache rules apply.
                if (!net.youmi.android.libs.common.network.NetworkUtils.isNetworkAvailable(getActivity())) {
                    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                } else {
                    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                }
                webSettings.setAppCachePath(cacheDir.getAbsolutePath());
                webSettings.setAppCacheEnabled(true);
            }

            webSettings.setAllowFileAccess(true);
            webSettings.setDomStorageEnabled(true);
        } catch (Exception e) {/*nothing*/}
        int version = DeviceInfo.getVersionCode(getActivity());
        // For example, version code 42 appends " OWANAPP/42" to the default user agent.
        String ua = webSettings.getUserAgentString() + " OWANAPP/" + version;
        webSettings.setUserAgentString(ua);
    }

    protected void addJsInterface(Object o, String name) {
        if (webView != null) {
            webView.addJavascriptInterface(o, name);
        }
    }

    @Override
    protected boolean handleClick(View view) {
        // Only the reload and settings buttons of the error layout are handled here; other views
        // go to the base class.
        boolean handled = true;
        switch (view.getId()) {
            case R.id.norridor_reload:
                reload();
                break;
            case R.id.norridor_toSetting:
                openSettings();
                break;
            default:
                handled = super.handleClick(view);
                break;
        }
        return handled;
    }

    protected void updateProgress(int newProgress) {
        if (progressBar != null) progressBar.setProgress(newProgress);
    }

    public void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onBackPressed() {
        if (canGoBack()) {
            goBack();
            return true;
        }

        return false;
    }

    public void setUrl(String url){
        this.url = url;
    }

    public String getUrl(){
        return url;
    }

    protected abstract int getLayoutId();

    public void reload() {
        // Clears the error flag before retrying. Scroll is read right after the reload request so
        // onPageLoaded can restore it once the page finishes.
        loading = false;
        hasError = false;
        if (webView != null) {
            webView.reload();
            scrollX = webView.getScrollX();
            scrollY = webView.getScrollY();
        }
    }

    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    @Override
    public boolean scrollToTop() {
        if (webView != null) {
            // Reports handled whenever a WebView exists.
            webView.scrollTo(0, 0);
            return true;
        }

        return false;
    }

    public void goForward() {
        if (webView != null) {
            webView.goForward();
        }
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public boolean canGoForward() {
        return webView != null && webView.canGoForward();
    }

    protected void showLoading() {
        // Page visibility is left alone here; onPageLoaded decides it.
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        if (errorLayout != null) errorLayout.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUrl(getDefaultUrl());
        setActive(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A WebView left from an earlier view is destroyed before the layout is inflated again.
        if (webView != null) webView.destroy();
        return inflater.inflate(getLayoutId(), null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
            // Cleared so later calls become no-ops.
            webView = null;
        }
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        try {
            Uri uri = Uri.parse(url);
            // Downloads are handed to whatever app views the URL; failure to start one is ignored.
            Intent download = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(download);
        } catch (Exception e) {
            /*nothing*/
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onPause() {
        super.onPause();
        if (webView != null) {
            // Remembered so the page can be put back at this position after it reloads.
            scrollX = webView.getScrollX();
            scrollY = webView.getScrollY();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && webView != null) {
            webView.onPause();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onResume() {
        super.onResume();
        // A page that failed earlier is retried when the fragment comes back into view.
        if (!loading && hasError) {
            webView.reload();
            hasError = false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // The WebView's history goes into the outgoing state bundle.
            webView.saveState(outState);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_loading);
        errorLayout = view.findViewById(R.id.norridor_reloadLayout);
        // Its buttons report clicks to this fragment, which routes them through handleClick.
        errorLayout.setVisibility(View.GONE);
        reloadButton = errorLayout.findViewById(R.id.norridor_reload);
        settingButton = errorLayout.findViewById(R.id.norridor_toSetting);
        reloadButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        webView = (WebView) view.findViewById(R.id.wv_browser);
        setupWebView();
        // Runs after setupWebView so the clients and script interface are in place for the first
        // load.
        loadUrl(url);
    }

    protected void showError() {
        // onPageLoaded reads this flag to keep the error layout up and hide the page.
        hasError = true;
        if (errorLayout != null) {
            errorLayout.setVisibility(View.VISIBLE);
        }
        if (progressBar != null) progressBar.setVisibility(View.GONE);
    }

    protected void onPageLoaded() {
        // Any exception while updating views is swallowed.
        try {
            loading = false;
            if (progressBar != null) progressBar.setVisibility(View.GONE);
            // An error during this load shows the error layout and hides the page; otherwise the
            // page is shown.
            if (hasError) {
                if (errorLayout != null) {
                    errorLayout.setVisibility(View.VISIBLE);
                }
                if (webView != null)
                    webView.setVisibility(View.GONE);
            } else {
                if (errorLayout != null) {
                    errorLayout.setVisibility(View.GONE);
                }
                if (webView != null)
                    webView.setVisibility(View.VISIBLE);
            }
            // The first finish only sets pageLoaded; later finishes restore the saved scroll after
            // 55 ms. Both offsets must be positive, so scrollX 0 with scrollY 800 is not restored.
            if (webView != null && pageLoaded) {
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null && scrollX > 0 && scrollY > 0) {
                            webView.scrollTo(scrollX, scrollY);
                        }
                    }
                }, 55);
            }
            pageLoaded = true;
        } catch (Exception e) {/*nothing*/}
    }
}
