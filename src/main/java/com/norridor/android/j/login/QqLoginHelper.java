/*
 * Runs a QQ login through the Tencent SDK, hands the outcome to whoever started the activity, then
 * finishes the activity. The app key is Base64-decoded from a string resource before the SDK
 * instance is created. Each listener callback builds a result intent with a fixed action, so the
 * result reaches a caller only when the activity was started for a result.
 */
package com.norridor.android.j.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.norridor.android.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QqLoginHelper {

	public static void loginQq(final Activity activity) {
		try {
			String appKey = new String(Base64.decode(
					activity.getString(R.string.key_tecent_key).getBytes(),
					Base64.DEFAULT));
			Tencent tencent = Tencent.createInstance(appKey, activity);

			tencent.login(
					activity,
					"get_user_info,get_simple_userinfo,add_share,add_pic_t,add_idol",
					new IUiListener() {

						@Override
						public void onComplete(Object response) {
							try {
								Intent intent = new Intent(
										"com.norridor.android.qqlogin.result");
								intent.putExtra("qq_callback",
										response.toString());
								activity.setResult(Activity.RESULT_OK, intent);
								activity.finish();
							} catch (Throwable ignored) {
							}

						}

						@Override
						public void onCancel() {
							try {
								Intent intent = new Intent(
										"com.norridor.android.qqlogin.result");
								activity.setResult(Activity.RESULT_CANCELED,
										intent);
								activity.finish();
							} catch (Throwable ignored) {
							}
						}

						@Override
						public void onError(UiError error) {
							try {
								Intent intent = new Intent(
										"com.norridor.android.qqlogin.result");
								JSONObject jobj = new JSONObject();
								jobj.put("errorCode", error.errorCode);
								jobj.put("errorDetail", error.errorDetail);
								jobj.put("errorMessage", error.errorMessage);
								intent.putExtra("qq_callback", jobj.toString());
								activity.setResult(Activity.RESULT_OK, intent);
								activity.finish();
							} catch (Throwable ignored) {
							}
						}
					});
		} catch (Exception e) {
			// Setup failures, such as a key that fails to decode, end the activity as canceled
			// with no intent at all.
			activity.setResult(Activity.RESULT_CANCELED);
			activity.finish();
		}
	}

}
