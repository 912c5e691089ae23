/*
 * Extends the library browser view to route links that are not web links. A URL starting with
 * "http" goes to the default handling. Any other URL is checked against the configured scheme
 * rules. On a match it is opened with a VIEW intent, and the browser may be finished.
 */
package net.jallarel.quavavel.android.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import java.util.ArrayList;

import net.jallarel.quavavel.android.config.ConfigManager;
import net.jallarel.quavavel.android.diag.Logger;
import net.jallarel.quavavel.android.model.entity.SchemeRule;
import net.youmi.android.libs.webjs.core.browser.exit.BrowserExitHandler;
import net.youmi.android.libs.webjs.core.browser.host.BrowserHost;
import net.youmi.android.libs.webjs.core.title.WebTitleListener;
import net.youmi.android.libs.webjs.view.webview.BrowserView;

class QuavavelWebViewClient extends BrowserView {
    final QuavavelBrowser browser;

    QuavavelWebViewClient(QuavavelBrowser browser, Context context,
                        BrowserHost host, int flags,
                        WebTitleListener titleListener, String baseUrl, String userAgent,
                        int topbarIconId,
                        BrowserExitHandler exitHandler) {
        super(context, host, flags, titleListener, baseUrl, userAgent,
                topbarIconId, exitHandler);
        this.browser = browser;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // 非 http(s) 链接：命中配置的 scheme 时交给外部应用打开
        if (url.startsWith("https") || url.startsWith("http")) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        try {
            ArrayList<SchemeRule> arrayListSchema = ConfigManager.getInstance(getContext())
                    .getSchemeRules();

            for (SchemeRule schema : arrayListSchema) {
                if (url.contains(schema.getKeyword())) {
                    Intent i = new Intent();
                    i.setAction("android.intent.action.VIEW");
                    i.setData(Uri.parse(url));

                    browser.startActivity(i);

                    int needFinishActionBrowser = schema.getFinishFlag();
                    // Only a finish flag of exactly 1 closes the browser; any other value leaves
                    // it open.
                    if (needFinishActionBrowser == 1) {
                        // 结束掉当前的browser
                        browser.finish();
                    }

                    // Returns true without calling super, so the default handling is skipped for a
                    // matched URL.
                    return true;
                }
            }
        } catch (Throwable e) {
            // When an error occurs, for example if startActivity throws, the browser is not
            // finished and the URL falls through to the default handling below.
            Logger.e(e);
        }

        return super.shouldOverrideUrlLoading(view, url);
    }
}
