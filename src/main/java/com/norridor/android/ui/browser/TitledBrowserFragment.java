/*
 * Shows a web page under a title chosen by the caller. newInstance stores the title, the URL and a
 * hideTool flag in the arguments, onCreate copies title and URL into fields before the superclass
 * runs, and onViewCreated replaces the title only when it is non-empty.
 */
package com.norridor.android.ui.browser;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

/**
 * 自定义标题的浏览页面
 */
public class TitledBrowserFragment extends BrowserWebFragment {

    private String title;

    public static TitledBrowserFragment newInstance(String title, String url) {
        TitledBrowserFragment fragment = new TitledBrowserFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        bundle.putBoolean("hideTool", true);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Overwrites the inherited url field from the arguments.
            this.url = bundle.getString("url");
            this.title = bundle.getString("title");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!TextUtils.isEmpty(title))
            this.setTitle(title);
    }
}
