/*
 * Carries the comma-joined pay string to HeepayPlugin.pay, which needs the activity and is run on
 * the UI thread by HeepayPayAction; owner is stored but not read here.
 */
package net.jallarel.quavavel.android.jsapi;

import com.heepay.plugin.api.HeepayPlugin;

import net.youmi.android.libs.webjs.bridge.action.base.WebView;

class HeepayPayRunnable implements Runnable {

    final WebView webView;
    final String payInfo;
    final HeepayPayAction owner;

    HeepayPayRunnable(HeepayPayAction owner, WebView webView, String payInfo) {
        this.owner = owner;
        this.webView = webView;
        this.payInfo = payInfo;
    }

    @Override
    public void run() {
        HeepayPlugin.pay(webView.getActivity(), payInfo);
    }
}
