package net.jallarel.quavavel.android.jsapi;

import net.jallarel.quavavel.android.api.QuavavelBrowser;
import net.youmi.android.libs.webjs.e.a.b.e;

import org.json.JSONObject;

/**
 * 注销用户登陆<br>
 */
public class LogoutHandler extends e {

	@Override
	protected JSONObject a(net.youmi.android.libs.webjs.e.a.b.b_2 webview,
			net.youmi.android.libs.webjs.e.a.b.a_2 context) {
		JSONObject jsonobjResult = null;
		
		try {
			if (webview == null) {
				jsonobjResult = a(3);
				return jsonobjResult;
			}
			
			if (context == null) {
				jsonobjResult = a(3);
				return jsonobjResult;
			}
			
			QuavavelBrowser quavavelBrowserActivity = (QuavavelBrowser) (webview.getActivity());
			quavavelBrowserActivity.logout_CloseBrowser();
			
			jsonobjResult = a(0);
			
		} catch (Exception e) {
			e.printStackTrace();
			jsonobjResult = a(3);
		}
		
		return jsonobjResult;
	}

}
