/*
 * Handles a JavaScript logout request by asking the hosting QuavavelBrowser activity to log out
 * and close. It returns code 0 on success and code 3 otherwise.
 */
package net.jallarel.quavavel.android.jsapi;

import net.jallarel.quavavel.android.api.QuavavelBrowser;
import net.youmi.android.libs.webjs.bridge.action.base.WebJsAction;
import net.youmi.android.libs.webjs.bridge.action.base.WebJsActionMessage;
import net.youmi.android.libs.webjs.bridge.action.base.WebView;

import org.json.JSONObject;

/**
 * 注销用户登陆<br>
 */
public class LogoutHandler extends WebJsAction {

	@Override
	protected JSONObject execute(WebView webview,
			WebJsActionMessage context, JSONObject params) {
		JSONObject jsonobjResult = null;
		
		try {
			if (webview == null) {
				jsonobjResult = createResult(3);
				return jsonobjResult;
			}
			
			if (context == null) {
				jsonobjResult = createResult(3);
				return jsonobjResult;
			}
			
			// The cast throws ClassCastException when the web view is hosted by any other activity
			// type. The catch below turns that into code 3.
			QuavavelBrowser quavavelBrowserActivity = (QuavavelBrowser) (webview.getActivity());
			quavavelBrowserActivity.logout_CloseBrowser();
			
			jsonobjResult = createResult(0);
			
		} catch (Exception e) {
			e.printStackTrace();
			jsonobjResult = createResult(3);
		}
		
		return jsonobjResult;
	}

}
