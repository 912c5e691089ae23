/*
 * Reacts to page-load events from the web view. A finished or failed page hides the browser's
 * loading view. A starting URL that contains the intercept mark is handed to BrowserUtil with the
 * browser's activity, and then the browser is finished.
 */
package net.jallarel.quavavel.android.api;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;

import net.jallarel.quavavel.android.diag.Logger;
import net.jallarel.quavavel.android.util.BrowserUtil;
import net.youmi.android.libs.webjs.view.webview.interfaces.Interface_View_YoumiWebViewClient;

/**
 * 监听器
 */
class QuavavelWebViewCallback implements
        Interface_View_YoumiWebViewClient {
    final QuavavelBrowser browser;

    QuavavelWebViewCallback(QuavavelBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onWebPageFinished(WebView webView, String successUrl) {
        // 页面加载完毕了
        Logger.i("onWebPageFinished : " + successUrl);
        browser.setLoadingVisibility(View.GONE);
    }

    @Override
    public void onWebPageStarted(WebView webView, String loadingUrl,
                                 Bitmap favicon) {
        // 页面开始加载
        Logger.i("onWebPageStarted : " + loadingUrl);

        // A null URL skips the intercept check entirely.
        if (loadingUrl != null) {
            // 若出现特殊字符，则拦截处理并退出当前activity
            if (loadingUrl
                    .contains(BrowserUtil.getInterceptMark())) {
                // The URL is handed on before finish is called, so handling happens even though
                // the browser then closes.
                BrowserUtil.handleUrl(browser.getActivity(),
                        loadingUrl);

                browser.finish();
            }
        }
    }

    @Override
    public void onWebReceivedError(WebView view, int errorCode, String description,
                                   String failingUrl) {
        // 页面加载失败
        Logger.i("onWebReceivedError : " + failingUrl);
        // A failed load hides the loading view the same way a finished one does, so the indicator
        // does not stay up after an error.
        browser.setLoadingVisibility(View.GONE);
    }
}
