/*
 * Publishes an essay with a title, content, optional images, mentions and labels, and reports the
 * outcome to a LoadCallback. requestPost gathers ids, the current session, device identifiers and
 * the app version code into a form list. It encodes each image as base64 and serializes images,
 * mention ids and label ids as JSON arrays. It then signs the list, posts it, and parses the reply
 * with its generic type kept. resultCode is written on the background thread and read by
 * deliverResult on the main thread.
 */
package com.norridor.android.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bumptech.glide.load.resource.bitmap.ImageHeaderParser;
import com.google.gson.reflect.TypeToken;
import com.norridor.android.account.UserSession;
import com.norridor.android.request2.ApiUrls;
import com.norridor.android.entity.data.PostCommentResultData;
import com.norridor.android.entity.json.JsonBaseImpl;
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

public class PostEssayTask extends AsyncTask<Object, Void, JsonBaseImpl<PostCommentResultData>> {

    private Context context;
    private LoadCallback<JsonBaseImpl<PostCommentResultData>> listener;
    private String content;
    private List<String> imagePaths;
    private List labelIds;
    /**
     * resultCode is the only one of these ints written after construction; the rest are request
     * inputs.
     */
    private int resultCode, appId, userId, versionCode, bizType, labelId, isMyApp, score;
    private String title;

    public PostEssayTask(Context context, int appId, int userId, String title, String content, List<String> imagePaths, int isMyApp, int labelId, int bizType, int score, List labelIds,
                         LoadCallback<JsonBaseImpl<PostCommentResultData>> listener) {
        super();
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.userId = userId;
        this.title = title;
        this.content = content;
        this.imagePaths = imagePaths;
        this.isMyApp = isMyApp;
        // The version code is read once here, at construction, and not at request time.
        this.versionCode = DeviceInfo.getVersionCode(this.context);
        this.labelId = labelId;
        this.bizType = bizType;
        this.score = score;
        this.labelIds = labelIds;
        this.listener = listener;
    }

    protected JsonBaseImpl<PostCommentResultData> requestPost(Object... params) {
        JsonBaseImpl<PostCommentResultData> result = null;
        try {
            // The session comes from UserSession when the request runs, not from the constructor.
            String privateSession = UserSession.getInstance().getSessionId();
            List<NameValuePair> requestParams = new ArrayList<>();
            requestParams.add(new BasicNameValuePair("appId", String.valueOf(appId)));
            requestParams.add(new BasicNameValuePair("userId", String.valueOf(userId)));
            requestParams.add(new BasicNameValuePair("sessionId", privateSession));
            requestParams.add(new BasicNameValuePair("title", title));
            requestParams.add(new BasicNameValuePair("content", content));
            requestParams.add(new BasicNameValuePair("imei", DeviceIdUtils.getImei(context)));
            requestParams.add(new BasicNameValuePair("androidId", DeviceIdUtils.getAndroidId(context)));
            requestParams.add(new BasicNameValuePair("mac", DeviceInfo.getMac(context)));
            requestParams.add(new BasicNameValuePair("isMyApp", String.valueOf(isMyApp)));
            requestParams.add(new BasicNameValuePair("vc", String.valueOf(versionCode)));
            requestParams.add(new BasicNameValuePair("labelId", String.valueOf(labelId)));
            requestParams.add(new BasicNameValuePair("bizType", String.valueOf(bizType)));
            requestParams.add(new BasicNameValuePair("score", String.valueOf(score)));

            // A null imagePaths omits the image field entirely, while an empty list sends an empty
            // JSON array.
            if (imagePaths != null) {
                // 添加图片压缩
                List<String> listImgBase64 = new ArrayList<>(imagePaths.size());
                for (String path : imagePaths) {
                    InputStream inputStream = null;
                    try {
                        inputStream = new FileInputStream(path);
                        // Each file is opened so that its type can be detected from its header
                        // bytes, whatever its name or extension.
                        ImageHeaderParser imageParser = new ImageHeaderParser(inputStream);
                        ImageHeaderParser.ImageType imageTypes = imageParser.getType();
                        // JPEG and PNG files are loaded through BitmapLoader with 640 by 640
                        // passed in and re-encoded as JPEG at quality 80. GIF bytes are sent
                        // unchanged. Other types are skipped without any error.
                        switch (imageTypes) {
                            case JPEG:
                            case PNG_A:
                            case PNG: {
                                Bitmap bitmap = BitmapLoader.loadBitmap(path, 640, 640);
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                                listImgBase64.add(Base64Utils.encode(baos.toByteArray()));
                            }
                            break;
                            case GIF: {
                                byte[] byteArray = FileUtils.readBytes(path);
                                // A GIF larger than 2097152 bytes aborts the whole post before any
                                // network call and returns code 20001. A 3000000-byte GIF
                                // therefore ends in onError with 20001 and the result's message,
                                // even if the other images were fine.
                                if (byteArray.length > 2097152L) {
                                    result = new JsonBaseImpl<>();
                                    result.setCode(20001);
                                    resultCode = 20001;
                                    return result;
                                }
                                listImgBase64.add(Base64Utils.encode(byteArray));
                            }
                            break;
                            default:
                                break;
                        }
                    } catch (Exception e) {

                    } finally {
                        // The stream is closed on every path, including the early return for an
                        // oversized GIF.
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException ignore) {
                                // IGNORE
                            }
                        }
                    }

                }
                // All images go in a single "image" field as a JSON array of base64 strings, in
                // the same order as imagePaths.
                JSONArray jsonArray = new JSONArray(listImgBase64);
                requestParams.add(new BasicNameValuePair("image", jsonArray.toString()));
            }
            // @的人和标签与有没有图片无关
            ArrayList<Integer> mentionIds = MentionUtils.extractMentionIds(content);
            // atFollowing is sent only when the content yields at least one mention id.
            if (mentionIds != null && mentionIds.size() > 0) {
                JSONArray mentionJsonArray = new JSONArray(mentionIds);
                requestParams.add(new BasicNameValuePair("atFollowing", mentionJsonArray.toString()));
            }
            if (labelIds != null) {
                // labelIds is a raw List, so JSONArray serializes whatever elements the caller put
                // in it.
                JSONArray labelArray = new JSONArray(labelIds);
                requestParams.add(new BasicNameValuePair("labelIds", labelArray.toString()));
            }
            // 设置签名
            RequestSigner.addSignature(requestParams);

            String resultStr = HttpUtils.post(
                    context, "http://api.mobi.gamecenter.example/essay/nativeAddEssay/", requestParams);

            if (!TextUtils.isEmpty(resultStr)) {
                // The TypeToken keeps the generic parameter, so data is parsed as
                // PostCommentResultData and not as an untyped map.
                result = (JsonBaseImpl<PostCommentResultData>) ApiUrls.fromJsonType(resultStr, new TypeToken<JsonBaseImpl<PostCommentResultData>>() {
                }.getType());
                resultCode = result.getCode();
            }
        } catch (Throwable e) {
            // Any failure, including a null parse result failing at getCode, yields null, and the
            // callback then gets an empty message with resultCode.
            result = null;
        }
        return result;
    }

    protected void deliverResult(JsonBaseImpl<PostCommentResultData> result) {
        super.onPostExecute(result);
        if (listener != null) {
            if (result != null && resultCode == 0) {
                listener.onSuccess(result);
            } else {
                // A result with a nonzero code reports the server's message and code; only a null
                // result falls back to an empty message.
                if (result != null) {
                    listener.onError(result.getMsg(), result.getCode());
                } else {
                    listener.onError("", resultCode);
                }
            }
        }
    }

    @Override
    protected JsonBaseImpl<PostCommentResultData> doInBackground(Object... params) {
        return requestPost(params);
    }

    @Override
    protected void onPostExecute(JsonBaseImpl<PostCommentResultData> result) {
        deliverResult(result);
    }

}
