/*
 * Shows a message board page in the WebView provided by WebBrowserFragment, using the URL given to
 * setMessageBoardUrl as the default. onViewCreated binds the post button and WebView, then calls
 * initWebView to install the clients, the "norridor" JavaScript bridge, cache settings and user
 * agent. Links to message-detail or essay-detail pages on the site host open as in-app fragments
 * instead of loading in the WebView. Comment requests from the post button or from page script go
 * to the CommentListener set by the host. onCancel reports whether the page is scrolled to the
 * top.
 */
package com.norridor.android.ui.messageboard;

import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norridor.android.R;
import com.norridor.android.entity.js.NorridorJavaScriptInterface;
import com.norridor.android.report.Logger;
import com.norridor.android.ui.base.WebBrowserFragment;
import com.norridor.android.ui.browser.EssayDetailFragment;
import com.norridor.android.ui.browser.MessageBoardDetailFragment;
import com.norridor.android.util.BaseWebChromeClient;
import com.norridor.android.util.DeviceInfo;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.youmi.android.libs.common.network.NetworkUtils;

public class MessageBoardFragment extends WebBrowserFragment implements View.OnClickListener {

    /**
     * Holds the last value passed to setScrollContainer, which is applied right away when the
     * WebView exists.
     */
    private boolean scrollContainerEnabled;

    private View postButton;

    public void setCommentListener(CommentListener commentListener) {
        this.commentListener = commentListener;
    }

    /**
     * Receives comment requests. While it is null, clicks on the post button do nothing and the
     * bridge's addComment returns false.
     */
    private CommentListener commentListener;

    /**
     * Returned by getDefaultUrl; it stays null until setMessageBoardUrl is called.
     */
    private String messageBoardUrl;

    private WebSettings webSettings;

    protected NorridorJavaScriptInterface javaScriptInterface;

    private void initWebView() {
        // initWebView does nothing until onViewCreated has assigned webView.
        if (webView == null) return;

        webView.setScrollContainer(false);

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
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                showError();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops loading any page with a certificate error instead of
                // proceeding. The catch keeps an exception from escaping the callback.
                try {
                    handler.cancel();
                } catch (Throwable ignored) {

                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                String host = uri.getHost();
                String encodedPath = uri.getEncodedPath();

                //站内的留言详情和文章详情链接在应用内打开
                boolean handled = false;
                if (host != null && "m.gamesite.example".equalsIgnoreCase(host)) {
                    // The msgId query parameter becomes an int; a missing, empty or non-numeric
                    // value gives 0. For example "?msgId=42" gives 42 and "?msgId=abc" gives 0.
                    if (encodedPath.contains("/essay/message_board_comment_detail/")) {
                        String msgId = Uri.parse(url).getQueryParameter("msgId");
                        int msgIdValue = 0;
                        try {
                            msgIdValue = !TextUtils.isEmpty(msgId) ? Integer.valueOf(msgId) : 0;
                        } catch (NumberFormatException ignored) {

                        }

                        WebBrowserFragment fragment = MessageBoardDetailFragment.newInstance(url, msgIdValue);
                        addFragment(fragment);
                        // After pushing the detail fragment, this fragment marks itself inactive
                        // and reports the URL as handled, so the WebView does not load it too.
                        setActive(false);
                        handled = true;
                    } else if (encodedPath.contains("/essay/detail/")) {
                        // The first run of digits in the path is taken as the essay id, so
                        // "/essay/detail/123" gives 123. The handled flag ends the loop after one
                        // match, and a path with no digits leaves the link to the base class.
                        Pattern pattern = Pattern.compile("\\d+");
                        Matcher matcher = pattern.matcher(encodedPath);
                        while (!handled && matcher.find()) {
                            String str = matcher.group();
                            int essayId = Integer.parseInt(str);
                            // The detail fragment gets a URL rebuilt from
                            // pattern_url_browser_essay with the site root and the id, not the
                            // clicked URL.
                            EssayDetailFragment essayDetailFragment = EssayDetailFragment.newInstance(essayId,
                                    getFormattedString(R.string.pattern_url_browser_essay, "http://m.gamesite.example", essayId),
                                    null,
                                    null);
                            addFragment(essayDetailFragment);
                            setActive(false);
                            handled = true;
                        }
                    }
                }


                // Every other URL falls back to the base class's handling.
                return handled || super.shouldOverrideUrlLoading(view, url);
            }
        });


        webView.setWebChromeClient(new BaseWebChromeClient(getActivity()) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                updateProgress(newProgress);
            }
        });


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // Reports whether hardware acceleration actually took effect after the hardware layer
            // was requested.
            boolean isAccelerated = webView.isHardwareAccelerated();
            Logger.log(this, Boolean.valueOf(isAccelerated));
        }

        // The fragment itself receives download requests, so its base class must implement
        // DownloadListener.
        webView.setDownloadListener(this);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // The anonymous subclass adds addComment, which page script calls as
        // norridor.addComment(itemId, id) once addJsInterface registers the bridge below. It
        // returns false when no listener is set, so the page can tell the request was not taken.
        // The @JavascriptInterface annotation is needed for script to see the method on API 17 and
        // later.
        javaScriptInterface = new NorridorJavaScriptInterface(getActivity(), this, webView) {
            @JavascriptInterface
            public boolean addComment(String itemId, int id) {
                if (commentListener != null) {
                    commentListener.onComment(itemId, id);
                    return true;
                }
                return false;
            }
        };

        addJsInterface(javaScriptInterface, "norridor");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        //启用webView的Debug
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            // Remote WebView debugging is turned on only for debuggable builds on API 19 and
            // later.
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // An exception in any of these settings is swallowed. The settings after the failing call
        // are skipped, while initialisation continues with the user agent.
        try {

            File dir = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                webSettings.setPluginState(WebSettings.PluginState.ON);
                // The external cache directory is preferred. The internal cache is used when
                // external storage returns null or the API is below FROYO.
                dir = getActivity().getExternalCacheDir();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            if (dir == null) {
                dir = getActivity().getCacheDir();
            }

            if (dir != null) {
                // The cache mode is chosen once, from network availability at the moment of setup.
                // Later changes in connectivity do not change it.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    //优先使用缓存，忽略缓存数据的过期时间
                    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                } else {
                    //根据cache-control决定是否从网络上取数据
                    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                }

                webSettings.setAppCachePath(dir.getAbsolutePath());

                webSettings.setAppCacheEnabled(true);
            }

            //允许访问本地文件
            webSettings.setAllowFileAccess(true);

            //启用了DomStorageEnabled，WebView 对 HTML5 Application’s DOM Storage API will be enabled
            webSettings.setDomStorageEnabled(true);
        } catch (Exception ignored) {

        }

        int versionCode = DeviceInfo.getVersionCode(getActivity());
        String oldUserAgent = webSettings.getUserAgentString();
        // Appends the app version to the existing user agent; for example, version code 57 adds "
        // OWANAPP/57".
        String newUserAgent = oldUserAgent + " OWANAPP/" + versionCode;
        webSettings.setUserAgentString(newUserAgent);
    }

    @Override
    protected boolean handleClick(View v) {

        boolean handle = true;
        switch (v.getId()) {
            case R.id.tv_post_message:
                if (commentListener != null) {
                    // The post button asks for a new comment with empty content and id 0. Bridge
                    // calls instead pass values supplied by the page.
                    commentListener.onComment("", 0);
                }
                reportPageEvent(R.string.label_browser_message_board_post_message);
                break;
            default:
                // Any other view id goes to the base class, whose result decides whether the click
                // counts as handled.
                handle = super.handleClick(v);
                break;
        }

        return handle;
    }

    @Override
    protected String getPageName() {
        return getString(R.string.tag_browser_message_board);
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }

    public void setMessageBoardUrl(String url) {
        messageBoardUrl = url;
    }

    @Override
    protected String getDefaultUrl() {
        return messageBoardUrl;
    }

    /**
     * Updates the stored flag and applies it to the live WebView when there is one; before
     * onViewCreated only the flag changes.
     */
    public void setScrollContainer(boolean enabled) {
        scrollContainerEnabled = enabled;
        if (webView != null) {
            webView.setScrollContainer(scrollContainerEnabled);
        }
    }

    /**
     * Returns true when there is no WebView or it sits at the very top. For example, scrollY 0
     * gives true and 120 gives false.
     */
    public boolean onCancel() {
        boolean canCancel = false;
        // 到顶则取消
        if (webView == null || webView.getScrollY() == 0) {
            canCancel = true;
        }
        return canCancel;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_browser_user_message_board;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        postButton = view.findViewById(R.id.tv_post_message);
        postButton.setOnClickListener(this);

        // webView must be assigned before initWebView, which returns early while it is null.
        webView = (WebView) view.findViewById(R.id.wv_browser);

        initWebView();
    }

    /**
     * Implemented by the host to receive comment requests from the post button and from the page's
     * addComment bridge call.
     */
    public interface CommentListener {
        public void onComment(String content, int commentId);
    }
}
