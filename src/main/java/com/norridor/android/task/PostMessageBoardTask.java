/*
 * Posts a message-board message, with optional images and the ids of mentioned users, to a remote
 * endpoint on a background thread and reports the outcome through a LoadCallback. doInBackground
 * runs postMessage, which builds the form parameters, Base64-encodes each image into a JSON array,
 * signs the parameters, posts them and parses the reply. onPostExecute then hands the parsed
 * object to deliverResult on the UI thread. The resultCode field carries the server's or the local
 * code from the background step to deliverResult.
 */
package com.norridor.android.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bumptech.glide.load.resource.bitmap.ImageHeaderParser;
import com.bumptech.glide.load.resource.bitmap.ImageHeaderParser.ImageType;
import com.norridor.android.request2.ApiUrls;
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

public class PostMessageBoardTask extends AsyncTask {

	private int ownerUserId;
	private int replyId = 0;
	private int userId;
	private int versionCode;
	private String content;
	private List<String> imagePaths;
	private Context context;
	private LoadCallback<JsonBaseImpl> callback;
	private int resultCode;
	
	public PostMessageBoardTask(Context context, int ownerUserId, int userId, int replyId, String content, List<String> imagePaths, LoadCallback<JsonBaseImpl> callback) {
		// The application context is kept so the task does not hold an Activity for the length of
		// the upload.
		this.context = context.getApplicationContext();
		this.ownerUserId = ownerUserId;
		this.userId = userId;
		this.replyId = replyId;
		this.content = content;
		this.imagePaths = imagePaths;
		this.versionCode = DeviceInfo.getVersionCode(this.context);
		this.callback = callback;
	}
	
	/**
	 * Returns the parsed reply, a local result with code 20001 for an oversized GIF, or null when
	 * the reply is empty or anything throws.
	 */
	protected JsonBaseImpl<JsonBaseImpl> postMessage(Object... args) {
		JsonBaseImpl<JsonBaseImpl> result = null;
		try {
			String sessionId = UserSession.getInstance().getSessionId();
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("ownerUserId", String.valueOf(ownerUserId)));
			params.add(new BasicNameValuePair("replyId", String.valueOf(replyId)));
			params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
			params.add(new BasicNameValuePair("sessionId", sessionId));
			params.add(new BasicNameValuePair("content", content));
			params.add(new BasicNameValuePair("imei", DeviceIdUtils.getImei(context)));
			params.add(new BasicNameValuePair("androidId", DeviceIdUtils.getAndroidId(context)));
			params.add(new BasicNameValuePair("mac", DeviceInfo.getMac(context)));
			params.add(new BasicNameValuePair("vc", String.valueOf(versionCode)));
			
			// Each file's type is read from its header. PNG and JPEG files are loaded through
			// BitmapLoader and re-encoded as JPEG at quality 80. GIF bytes are sent unchanged.
			// Other types, and files that fail to open or decode, are skipped, so the array can
			// hold fewer entries than imagePaths.
			if(imagePaths != null) {
				List<String> contents = new ArrayList<String>(imagePaths.size());
				for(String path : imagePaths) {
					InputStream is = null;
					try {
						is = new FileInputStream(path);
						ImageHeaderParser parser = new ImageHeaderParser(is);
						ImageType type = parser.getType();
						byte[] bytes;
						switch(type) {
						case PNG:
						case PNG_A:
						case JPEG:
							Bitmap bitmap = BitmapLoader.loadBitmap(path, 640, 640);
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
							bytes = bos.toByteArray();
							String s = Base64Utils.encode(bytes);
							contents.add(s);
							break;
						case GIF:
							bytes = FileUtils.readBytes(path);
							// The limit is 2 * 1024 * 1024 = 2,097,152 bytes. A larger GIF ends
							// the whole post before any request is sent, and deliverResult reports
							// it through onError with code 20001.
							if(bytes.length > 1024 * 1024 * 2) {
								result = new JsonBaseImpl<JsonBaseImpl>();
								result.setCode(20001);
								resultCode = 20001;
								return result;
							}
							String tmp = Base64Utils.encode(bytes);
							contents.add(tmp);
							break;
						default:
							break;
						}
					} catch(Exception e) {
						
					} finally {
						if(is != null) {
							try {
								is.close();
							} catch (IOException e1) {
							}
						}
					}
				}
				
				// The images go under "image" as a JSON string array; when no image is usable this
				// is "[]".
				JSONArray array = new JSONArray(contents);
				params.add(new BasicNameValuePair("image", array.toString()));
			}
			// @的人与有没有图片无关
			ArrayList<String> userIds = MentionUtils.extractMentionIds(content);
			// "atFollowing" is added only when the content yields at least one mentioned id.
			if(userIds != null && userIds.size() > 0) {
				JSONArray u = new JSONArray(userIds);
				params.add(new BasicNameValuePair("atFollowing", u.toString()));
			}
			
			// Signing comes after every parameter has been added, so the signature covers them
			// all.
			RequestSigner.addSignature(params);
			String json = HttpUtils.post(context, "https://api.gamecenter.example/essay/nativeAddMessageBoardMessage/", params);
			if(TextUtils.isEmpty(json)) {
				return null;
			}
			result = ApiUrls.fromJson(json, JsonBaseImpl.class);
			// Stored so that deliverResult can judge success by the code as well as by the result
			// object.
			resultCode = result.getCode();
		} catch(Throwable e) {
			result = null;
		}
		return result;
	}
	
	@SuppressWarnings("unchecked")
	protected void deliverResult(JsonBaseImpl result) {
		super.onPostExecute(result);
		if(callback != null) {
			// Success needs both code 0 and a result. An empty reply leaves result null and
			// resultCode at its default 0, giving onError("", 0). A reply with code 5 gives
			// onError with its message and 5.
			if(resultCode == 0 && result != null) {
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
		return postMessage(params);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	protected void onPostExecute(Object result) {
		// doInBackground only ever returns a JsonBaseImpl or null, so this cast holds.
		deliverResult((JsonBaseImpl) result);
	}
}
