/*
 * Runnable run on a worker thread by AlipayHandler; it makes the payment call and hands the result
 * string back to its owner.
 */
package net.jallarel.quavavel.android.jsapi;

import com.alipay.sdk.app.PayTask;

import net.jallarel.quavavel.android.diag.Logger;
import net.youmi.android.libs.webjs.bridge.action.base.WebView;

class AlipayTask implements Runnable {
	
	final AlipayHandler owner;
	final WebView webView;
	
	AlipayTask(AlipayHandler owner, WebView webView){
		this.owner = owner;
		this.webView = webView;
	}

	@Override
	public void run() {
		try {
			PayTask alipay = new PayTask(webView.getActivity());
			// Blocks until the payment finishes. Any Throwable is only logged, so notifyResult is
			// then never called.
			String result = alipay.pay(owner.payInfo, true);
			owner.notifyResult(result);
		} catch (Throwable e) {
			Logger.e(e);
		}
	}
}
