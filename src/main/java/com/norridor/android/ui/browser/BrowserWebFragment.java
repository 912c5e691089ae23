/*
 * Web page opened at a URL from the arguments, with an optional footer of home, reload, back and
 * forward buttons. onCreate reads the arguments and calls setActive before super.onCreate, and
 * getDefaultUrl returns the same URL. onCreateView either hides the footer or wires its buttons to
 * handleClick, which passes each one to the matching WebBrowserFragment navigation method.
 * onPageLoaded refreshes the enabled state of back and forward after each page load.
 */
package com.norridor.android.ui.browser;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norridor.android.R;
import com.norridor.android.ui.base.WebBrowserFragment;

public class BrowserWebFragment extends WebBrowserFragment {

    /**
     * The footer button fields stay null when hideTool is set, since onCreateView never looks them
     * up.
     */
    protected View homeButton;

    protected View reloadButton;

    protected View backwardButton;

    protected View forwardButton;

    protected View footerLayout;

    /**
     * The URL from the arguments; both the first page and the home button use it.
     */
    protected String homeUrl;

    protected boolean hideTool;

    /**
     * 创建fragment
     *
     * @param url      the url of webview
     * @param hideTool whether to hide footer layout
     * @return the fragment
     */
    public static BrowserWebFragment newInstance(String url, boolean hideTool) {
        BrowserWebFragment fragment = new BrowserWebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("hideTool", hideTool);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 创建fragment
     *
     * @param url the url of webview
     * @return the fragment
     */
    public static BrowserWebFragment newInstance(String url) {
        // The one-argument factory hides the footer toolbar.
        return newInstance(url, true);
    }

    /**
     * 点击监控
     *
     * @param view 被点击的View
     * @return True if handled
     */
    @Override
    protected boolean handleClick(final View view) {
        boolean isHandled = true;
        switch (view.getId()) {
            case R.id.btn_home:
                // Home always loads the URL from the arguments, not the current page.
                loadUrl(homeUrl);
                break;

            case R.id.btn_reload:
                reload();
                break;

            case R.id.btn_backward:
                goBack();
                break;

            case R.id.btn_forward:
                goForward();
                break;

            default:
                isHandled = super.handleClick(view);
                break;
        }

        return isHandled;
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_browser_web);
    }

    @Override
    protected String getDefaultUrl() {
        return homeUrl;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_browser_web;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Bundle bundle = getArguments();

        if (bundle != null) {
            hideTool = bundle.getBoolean("hideTool");
            homeUrl = bundle.getString("url");
        }

        // Runs before super.onCreate; a null or empty URL passes false.
        setActive(!TextUtils.isEmpty(homeUrl));

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout, and the footer is looked up in it.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        footerLayout = view.findViewById(R.id.layout_browser_web_footer);

        // With the toolbar hidden, only the footer container is touched and the button fields stay
        // null.
        if (hideTool) {
            footerLayout.setVisibility(View.GONE);
        } else {
            homeButton = view.findViewById(R.id.btn_home);
            reloadButton = view.findViewById(R.id.btn_reload);
            backwardButton = view.findViewById(R.id.btn_backward);
            forwardButton = view.findViewById(R.id.btn_forward);
            homeButton.setOnClickListener(this);

            reloadButton.setOnClickListener(this);
            backwardButton.setOnClickListener(this);
            forwardButton.setOnClickListener(this);
            footerLayout.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    protected void onPageLoaded() {
        super.onPageLoaded();
        try {
            // Null checks cover the hidden toolbar; any exception while reading the navigation
            // state is caught, so a page load cannot fail here.
            if (backwardButton != null) {
                backwardButton.setEnabled(canGoBack());
            }
            if (forwardButton != null) {
                forwardButton.setEnabled(canGoForward());
            }
        } catch (Exception e) {
        }
    }
}
