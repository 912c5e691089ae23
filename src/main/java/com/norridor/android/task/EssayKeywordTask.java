/*
 * Fetches the recommended essay keywords and tags for one app id off the main thread, and hands
 * the data, or an error code and message, to a ResultCallback. requestKeywords signs the appId
 * into a GET URL and parses the reply. It stores the reply's code and message in fields, and
 * deliverResult reads those fields on the main thread to pick the callback.
 */
package com.norridor.android.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.norridor.android.request2.ApiUrls;
import com.norridor.android.entity.json.EssayKeywordAndTagListJson;
import com.norridor.android.task.callback.ResultCallback;
import com.norridor.android.util.RequestSigner;

import java.util.HashMap;
import java.util.Map;

import net.youmi.android.libs.common.network.HttpUtils;

public class EssayKeywordTask extends
		AsyncTask<Object, Void, EssayKeywordAndTagListJson> {

	private Context context;
	private int appId;
	private ResultCallback listener;

	private int resultCode;
	private String resultMsg;

	public EssayKeywordTask(Context context, int appId, ResultCallback listener) {
		super();
		this.context = context.getApplicationContext();
		this.appId = appId;
		this.listener = listener;
	}

	/**
	 * 请求获取关键词
	 */
	protected EssayKeywordAndTagListJson requestKeywords(Object... params) {
		EssayKeywordAndTagListJson result = null;
		try {
			// The map is sized 1 because only appId is sent.
			Map<String, String> requestParams = new HashMap<String, String>(1);
			requestParams.put("appId", Integer.toString(appId));

			// 生成地址
			String requestUrl = RequestSigner.buildUrl(
					"http://api.mobi.gamecenter.example/api/nativeQueryEssayRecommendKeyword/", requestParams);
			// The request is a GET, with the signed parameters carried in the URL.
			String resultStr = HttpUtils.get(context, requestUrl);

			if (!TextUtils.isEmpty(resultStr)) {
				result = ApiUrls.fromJson(resultStr,
						EssayKeywordAndTagListJson.class);
				// The code and message are copied into fields so that deliverResult can report
				// them even though it only receives the parsed object.
				resultCode = result.getCode();
				resultMsg = result.getMsg();
			}
		} catch (Throwable e) {
			// When the request fails, resultCode and resultMsg keep whatever values were set
			// before the failure, 0 and null if none were set.
			result = null;
		}
		return result;
	}

	/**
	 * 将结果回调到主线程
	 * 
	 * @param result
	 *            请求结果
	 */
	protected void deliverResult(EssayKeywordAndTagListJson result) {
		super.onPostExecute(result);
		if (listener != null) {
			// A null result always ends in onError, which for a failed request means code 0 and a
			// null message.
			if (resultCode == 0 && result != null) {
				listener.onSuccess(result.getData());
			} else {
				listener.onError(resultCode, resultMsg);
			}
		}
	}

	@Override
	protected EssayKeywordAndTagListJson doInBackground(Object... params) {
		return requestKeywords(params);
	}

	@Override
	protected void onPostExecute(EssayKeywordAndTagListJson result) {
		deliverResult(result);
	}

}
