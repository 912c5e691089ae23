/*
 * Sends a signed request that follows a community for one app on behalf of a user, and reports the
 * outcome through a ResultCallback. doInBackground runs requestFollow on a worker thread, which
 * posts the form and stores the server's code and message in fields. onPostExecute then runs
 * deliverResult on the main thread, which reads those fields to choose onSuccess or onError.
 */
package com.norridor.android.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.norridor.android.request2.ApiUrls;
import com.norridor.android.entity.json.JsonBaseImpl;
import com.norridor.android.task.callback.ResultCallback;
import com.norridor.android.util.RequestSigner;

import java.util.ArrayList;
import java.util.List;

import net.youmi.android.libs.common.network.HttpUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 添加社区关注
 */
public class FollowCommunityTask extends AsyncTask<Object, Void, JsonBaseImpl> {

	private Context context;
	private ResultCallback listener;

	private int appId;
	private int userId;
	private String sessionId;

	/**
	 * Set on the worker thread and read later by deliverResult; stays 0, with resultMsg null, if
	 * no response body arrives.
	 */
	private int resultCode;
	private String resultMsg;

	public FollowCommunityTask(Context context, int appId, int userId,
			String sessionId, ResultCallback listener) {
		super();
		// The application context is kept instead of the caller's, so a finished activity is not
		// held for the life of the request.
		this.context = context.getApplicationContext();
		this.appId = appId;
		this.userId = userId;
		this.sessionId = sessionId;
		this.listener = listener;
	}

	/**
	 * 请求添加关注
	 */
	protected JsonBaseImpl requestFollow(Object... params) {
		JsonBaseImpl result = null;
		try {
			List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
			requestParams.add(new BasicNameValuePair("userId", Integer
					.toString(userId)));
			requestParams.add(new BasicNameValuePair("appId", Integer
					.toString(appId)));
			requestParams.add(new BasicNameValuePair("sessionId", sessionId));

			// 设置签名
			RequestSigner.addSignature(requestParams);

			String resultStr = HttpUtils.post(context,
					"https://api.mobi.gamecenter.example/user/nativeFollowCommunity/",
					requestParams);

			if (!TextUtils.isEmpty(resultStr)) {
				result = ApiUrls.fromJson(resultStr, JsonBaseImpl.class);
				resultCode = result.getCode();
				resultMsg = result.getMsg();
			}
		} catch (Throwable e) {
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
	protected void deliverResult(JsonBaseImpl result) {
		super.onPostExecute(result);
		if (listener != null) {
			// Success needs a parsed body and code 0; an empty response leaves result null with
			// resultCode still 0, giving onError(0, null).
			if (result != null && resultCode == 0) {
				listener.onSuccess(appId);
			} else {
				listener.onError(resultCode, resultMsg);
			}
		}
	}

	@Override
	protected JsonBaseImpl doInBackground(Object... params) {
		return requestFollow(params);
	}

	@Override
	protected void onPostExecute(JsonBaseImpl result) {
		deliverResult(result);
	}

}
