/*
 * Posts a comment as signed form data: the essay, user and reply ids, the text, the version code,
 * the session id and device identifiers. Optional pictures are added as a JSON array of Base64
 * strings, and mentioned user ids as another array. The reply is parsed into
 * JsonBaseImpl<PostCommentResultData>, and its code is copied into resultCode, which alone decides
 * in deliverResult between onSuccess and onError.
 */
package com.norridor.android.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bumptech.glide.load.resource.bitmap.ImageHeaderParser;
import com.bumptech.glide.load.resource.bitmap.ImageHeaderParser.ImageType;
import com.google.gson.reflect.TypeToken;
import com.norridor.android.request2.ApiUrls;
import com.norridor.android.entity.data.PostCommentResultData;
import com.norridor.android.entity.json.JsonBaseImpl;
import com.norridor.android.account.UserSession;
import com.norridor.android.task.callback.LoadCallback;
import com.norridor.android.util.BitmapLoader;
import com.norridor.android.util.DeviceInfo;
import com.norridor.android.util.MentionUtils;
import com.norridor.android.util.RequestSigner;
import com.norridor.android.j.cache.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.youmi.android.libs.common.coder.Base64Utils;
import net.youmi.android.libs.common.device.DeviceIdUtils;
import net.youmi.android.libs.common.network.HttpUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class PostCommentTask extends AsyncTask {

	private Context context;
	private int essayId;
	private int userId;
	private int replyId;
	private String content;
	private String versionCode;
	private List<String> imagePaths;
	private LoadCallback<JsonBaseImpl<PostCommentResultData>> callback;
	/**
	 * Stays at -1 when the request throws, returns an empty body, or is cut short by an oversized
	 * GIF. deliverResult then reports onError("", -1), or, for a GIF over the limit, the result's
	 * own code 20001.
	 */
	private int resultCode = -1;

	public PostCommentTask(Context context, int essayId, int userId, int replyId, String content, String vc, List<String> imagePaths, LoadCallback<JsonBaseImpl<PostCommentResultData>> callback) {
		this.context = context.getApplicationContext();
		this.essayId = essayId;
		this.userId = userId;
		this.replyId = replyId;
		this.content = content;
		this.versionCode = vc;
		this.imagePaths = imagePaths;
		this.callback = callback;
	}

	protected JsonBaseImpl<PostCommentResultData> postComment(Object... args) {
		JsonBaseImpl<PostCommentResultData> result = null;
		try {
			String sessionId = UserSession.getInstance().getSessionId();

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("essayId", String.valueOf(essayId)));
			params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
			params.add(new BasicNameValuePair("replyId", String.valueOf(replyId)));
			params.add(new BasicNameValuePair("content", content));
			params.add(new BasicNameValuePair("vc", versionCode));
			params.add(new BasicNameValuePair("sessionId", sessionId));
			params.add(new BasicNameValuePair("imei", DeviceIdUtils.getImei(context)));
			params.add(new BasicNameValuePair("mac", DeviceInfo.getMac(context)));
			params.add(new BasicNameValuePair("androidId", DeviceIdUtils.getAndroidId(context)));
			// Each path is typed from its header. PNG and JPEG images are decoded within 640x640
			// and re-encoded as JPEG at quality 80, GIFs are sent as their raw bytes, other types
			// are dropped, and a path that throws is skipped without failing the post.
			if (imagePaths != null) {
				List<String> imageContents = new ArrayList<String>(imagePaths.size());
				for (String path : imagePaths) {
					InputStream is = null;
					try {
						is = new FileInputStream(path);
						ImageHeaderParser parser = new ImageHeaderParser(is);
						ImageType type = parser.getType();
						switch (type) {
						case PNG:
						case PNG_A:
						case JPEG:
							Bitmap bitmap = BitmapLoader.loadBitmap(path, 640, 640);
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
							byte[] bytes = bos.toByteArray();
							// This local shadows the content field only inside the switch, so the
							// mention scan below still reads the comment text.
							String content = Base64Utils.encode(bytes);
							imageContents.add(content);
							break;
						case GIF:
							bytes = FileUtils.readBytes(path);
							// The limit is 2,097,152 bytes. A 3 MB GIF therefore aborts the whole
							// post before any request is sent.
							if (bytes.length > 1024 * 1024 * 2) {
								result = new JsonBaseImpl<PostCommentResultData>();
								result.setCode(20001);
								return result;
							}
							String tmp = Base64Utils.encode(bytes);
							imageContents.add(tmp);
							break;
						default:
							break;
						}
					} catch (Exception e) {
					} finally {
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
							}
						}
					}
				}
				// Whenever imagePaths is non-null the "image" field is sent, as "[]" if no image
				// survived.
				JSONArray array = new JSONArray(imageContents);
				params.add(new BasicNameValuePair("image", array.toString()));
			}
			// @的人与有没有图片无关
			ArrayList<String> userIds = MentionUtils.extractMentionIds(content);
			if (userIds != null && userIds.size() > 0) {
				JSONArray u = new JSONArray(userIds);
				params.add(new BasicNameValuePair("atFollowing", u.toString()));
			}
			// Called after every other parameter has been added, so all of them are in the list
			// when the signature is computed.
			RequestSigner.addSignature(params);
			String json = HttpUtils.post(context, "http://api.gamecenter.example/essay/nativeAddComment/", params, "UTF-8");
			if (TextUtils.isEmpty(json)) {
				return null;
			}
			// The TypeToken carries the generic type so that the data field is parsed as
			// PostCommentResultData.
			result = ApiUrls.fromJsonType(json, new TypeToken<JsonBaseImpl<PostCommentResultData>>() {
			}.getType());
			// A null parse result throws here and is caught, turning the result into null while
			// resultCode stays -1.
			resultCode = result.getCode();
		} catch (Throwable e) {
			result = null;
		}
		return result;
	}
	
	protected void deliverResult(JsonBaseImpl<PostCommentResultData> result) {
		super.onPostExecute(result);
		if(callback != null) {
			if(resultCode == 0) {
				callback.onSuccess(result);
			} else {
				if(result != null) {
					callback.onError(result.getMsg(), result.getCode());
				} else {
					callback.onError("", resultCode);
				}
			}
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		return postComment(params);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	protected void onPostExecute(Object result) {
		deliverResult((JsonBaseImpl<PostCommentResultData>) result);
	}
}
