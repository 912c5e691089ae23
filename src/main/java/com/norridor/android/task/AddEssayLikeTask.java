/*
 * Sends a like for one essay to the server off the main thread and reports the outcome to an
 * EssayLikeCallback. doInBackground hands off to requestLike, which builds a signed URL from the
 * essay id, like type, user id and session id, posts it, and parses the reply into a
 * JsonEssayLike. onPostExecute then passes that object to deliverResult on the main thread. The
 * fields resultCode and likeData carry the parsed code and data into the choice of callback.
 */
package com.norridor.android.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.norridor.android.request2.ApiUrls;
import com.norridor.android.entity.data.DataEssayLike;
import com.norridor.android.entity.json.JsonEssayLike;
import com.norridor.android.task.callback.EssayLikeCallback;
import com.norridor.android.util.RequestSigner;

import java.util.HashMap;
import java.util.Map;

import net.youmi.android.libs.common.network.HttpUtils;

public class AddEssayLikeTask extends AsyncTask<Object, Void, JsonEssayLike> {

	private Context context;
	private EssayLikeCallback listener;
	private int essayId;
	private int userId;
	private int likeType;
	private String sessionId;

	private int resultCode;
	private DataEssayLike likeData;

	public AddEssayLikeTask(Context context, int essayId, int likeType,
			int userId, String sessionId, EssayLikeCallback listener) {
		super();
		// Only the application context is kept, so a task still running after a screen closes
		// holds no reference to that screen.
		this.context = context.getApplicationContext();
		this.essayId = essayId;
		this.likeType = likeType;
		this.userId = userId;
		this.sessionId = sessionId;
		this.listener = listener;
	}

	/**
	 * 请求添加点赞
	 */
	protected JsonEssayLike requestLike(Object... params) {
		JsonEssayLike result = null;
		try {
			Map<String, String> requestParams = new HashMap<String, String>();
			requestParams.put("essayId", Integer.toString(essayId));
			requestParams.put("type", Integer.toString(likeType));
			requestParams.put("userId", Integer.toString(userId));
			requestParams.put("sessionId", sessionId);

			// 生成地址
			String requestUrl = RequestSigner.buildUrl("http://api.mobi.gamecenter.example/essay/nativeAddLike/", requestParams);
			// Every parameter travels in the URL that RequestSigner built, so the request body
			// passed here is null.
			String resultStr = HttpUtils.post(context, requestUrl, null, "UTF-8");

			// A null or empty reply leaves result null, and deliverResult treats that as a
			// failure.
			if (!TextUtils.isEmpty(resultStr)) {
				result = ApiUrls.fromJson(resultStr, JsonEssayLike.class);
			}
		} catch (Throwable e) {
			// Any failure, including a network error or a parse error, collapses to a null result.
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
	protected void deliverResult(JsonEssayLike result) {
		super.onPostExecute(result);
		// When result is null, resultCode keeps its default of 0, so the null check below is what
		// sends a failed request to onCountUpdated.
		if (result != null) {
			try {
				resultCode = result.getCode();
				likeData = result.getData();
			} catch (Throwable e) {
			}
		}
		if (listener != null) {
			if (result != null && resultCode == 0) {
				listener.onEssayLiked(essayId, likeType, likeData);
			} else {
				// On a null result, onCountUpdated receives code 0 together with the like type.
				listener.onCountUpdated(resultCode, likeType);
			}
		}
	}

	@Override
	protected JsonEssayLike doInBackground(Object... params) {
		return requestLike(params);
	}

	@Override
	protected void onPostExecute(JsonEssayLike result) {
		deliverResult(result);
	}

}
