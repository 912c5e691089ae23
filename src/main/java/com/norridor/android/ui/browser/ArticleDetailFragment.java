/*
 * Shows an article in the inherited web page, optionally asking the server to leave out images,
 * and titles it from its arguments. onCreate reads the title from the arguments before the
 * superclass runs, and onViewCreated applies it once the view exists, falling back to a fixed
 * title resource when it is null or empty.
 */
package com.norridor.android.ui.browser;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.norridor.android.AppInstance;
import com.norridor.android.R;

/**
 * 新闻详情页展现fragment
 */
public class ArticleDetailFragment extends BrowserWebFragment {

    private String title;

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_article_detail);
    }

    @Override
    protected String getDefaultUrl() {
        String suffix = "&nophoto=1";
        if (this.url == null || !this.url.contains("?")) {
            suffix = "?" + suffix;
        }
        return AppInstance.getInstance().isNoPhotoMode() ? this.url + suffix : this.url;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.title = bundle.getString("title");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!TextUtils.isEmpty(title))
            this.setTitle(title);
        else
            this.setTitle(R.string.title_detail);
    }

}
