/*
 * Shows a web page with a fixed title, both passed through the arguments Bundle by newInstance.
 * onCreate copies them into fields before calling super.onCreate, so getDefaultUrl and getPageName
 * already return them during the base class's own onCreate, and onViewCreated puts the title in
 * the toolbar.
 */
package com.norridor.android.ui.browser;

import android.os.Bundle;
import android.view.View;

import com.norridor.android.R;
import com.norridor.android.ui.base.WebBrowserFragment;

public class BrowserCommonFragment extends WebBrowserFragment {

    private String url;

    private String title;

    @Override
    protected String getPageName() {
        // Returns the title as given, null when no arguments were passed.
        return title;
    }

    @Override
    protected String getDefaultUrl() {
        return url;
    }

    public static BrowserCommonFragment newInstance(String title, String url) {
        BrowserCommonFragment fragment = new BrowserCommonFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_browser_common_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getArguments();

        if (bundle != null) {
            url = bundle.getString("url");
            title = bundle.getString("title");
        }

        // Called after the fields are set, so the base class sees the URL and title.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(title);
    }
}
