/*
 * Loads a JSON object from a URL on the background thread. When params is null it sends a plain
 * GET; otherwise it signs the list and sends a POST. A response that parses and carries "c" equal
 * to 0 is delivered through progress to callback.onValue, and callback.onBoolean always follows
 * with the task's result, which requestJson always leaves null.
 */
package com.norridor.android.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.norridor.android.task.callback.BooleanOrValueCallback;
import com.norridor.android.util.RequestSigner;

import java.util.List;

import net.youmi.android.libs.common.network.HttpUtils;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class JsonFetchTask extends AsyncTask {

	private Context context;
	private String url;
	private List<NameValuePair> params;

	private BooleanOrValueCallback<JSONObject> callback;

	public JsonFetchTask(Context context, String url, List<NameValuePair> params, BooleanOrValueCallback<JSONObject> callback) {
		this.context = context.getApplicationContext();
		this.callback = callback;
		this.params = params;
		this.url = url;
	}

	protected Boolean requestJson(Object... args) {
		try {
			String json;
			if (params == null) {
				// 没有参数时地址已带签名, 直接GET
				json = HttpUtils.get(context, url);
			} else {
				RequestSigner.addSignature(params);
				json = HttpUtils.post(context, url, params);
			}
			if(!TextUtils.isEmpty(json)) {
				JSONObject jsonObject = new JSONObject(json);
				// A missing "c", a non-zero code, an empty body or a parse error all skip onValue,
				// since every Throwable is swallowed.
				if(jsonObject.has("c")) {
					int resultCode = jsonObject.getInt("c");
					if (resultCode == 0) {
						publishProgress(new JSONObject[]{jsonObject});
					}
				}
			}
		} catch (Throwable e) {
		}
		return null;
	}

	protected void deliverResult(Boolean result) {
		super.onPostExecute(result);
		if (callback != null) {
			callback.onBoolean(result);
		}
	}

	protected void deliverProgress(JSONObject... result) {
		super.onProgressUpdate(result);
		if (callback != null) {
			// When called through onProgressUpdate, result is the one-element array published
			// above.
			callback.onValue(result != null ? result[0] : null);
		}
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return requestJson(params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		deliverResult((Boolean) result);
	}
	
	@Override
	protected void onProgressUpdate(Object[] values) {
		deliverProgress((JSONObject[]) values);
	}

}
