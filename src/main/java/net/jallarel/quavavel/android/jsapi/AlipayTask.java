package net.jallarel.quavavel.android.jsapi;

import com.alipay.sdk.app.PayTask;

import net.jallarel.quavavel.android.diag.Logger;

class AlipayTask implements Runnable {
	
	final AlipayHandler owner;
	final net.youmi.android.libs.webjs.e.a.b.b_2 webView;
	
	AlipayTask(AlipayHandler owner, net.youmi.android.libs.webjs.e.a.b.b_2 webView){
		this.owner = owner;
		this.webView = webView;
	}

	@Override
	public void run() {
		try {
			PayTask alipay = new PayTask(webView.getActivity());
			String result = alipay.pay(owner.payInfo, true);
			owner.notifyResult(result);
		} catch (Throwable e) {
			Logger.e(e);
		}
	}
}
