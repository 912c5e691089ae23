/*
 * Posts a follow request for one user in the background and reports the outcome to a
 * ResultCallback on the main thread. requestInBackground builds the form fields, signs them and
 * parses the reply. It stores the reply's code and message in fields, and deliverResult reads
 * those fields afterwards to choose between onSuccess and onError.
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

public class FollowUserTask extends
        AsyncTask<Object, Void, JsonBaseImpl> {
    private int followingUserId;
    private int userId;
    private String sessionId;
    private Context context;
    private ResultCallback listener;
    private int resultCode;
    private String message;

    public FollowUserTask(Context context, int followingUserId,
                          int userId, String sessionId, ResultCallback listener) {
        // Keeping only the application context means the task does not hold on to the caller's
        // Activity while the request runs.
        this.context = context.getApplicationContext();
        this.followingUserId = followingUserId;
        this.userId = userId;
        this.sessionId = sessionId;
        this.listener = listener;
    }

    @Override
    protected JsonBaseImpl doInBackground(Object... params) {
        return requestInBackground(params);
    }

    protected JsonBaseImpl requestInBackground(Object... params) {
        JsonBaseImpl result = null;
        try {
            List<NameValuePair> pairs = new ArrayList<>();
            pairs.add(new BasicNameValuePair("userId", Integer.toString(userId)));
            pairs.add(new BasicNameValuePair("followingUserId", Integer.toString(followingUserId)));
            pairs.add(new BasicNameValuePair("sessionId", sessionId));
            // Signing runs after all three fields have been added, so each of them is in the list
            // passed to RequestSigner.
            RequestSigner.addSignature(pairs);
            String resultStr = HttpUtils.post(context, "https://api.gameportal.example/user/nativeFollowUser/", pairs);
            if (TextUtils.isEmpty(resultStr)) {
                result = null;
            } else {
                result = ApiUrls.fromJson(resultStr, JsonBaseImpl.class);
                // These fields are written on the background thread and read in onPostExecute, and
                // AsyncTask makes writes in doInBackground visible there. If parsing yields null,
                // getCode throws, the catch clears result and the fields keep their defaults, so
                // onError then receives code 0 and a null message.
                resultCode = result.getCode();
                message = result.getMsg();
            }
        } catch (Throwable e) {
            result = null;
        }
        return result;
    }

    @Override
    protected void onPostExecute(JsonBaseImpl result) {
        deliverResult(result);
    }

    /**
     * Success is decided by result and resultCode. When the response is empty or parsing
     * throws, result is null and onError is called.
     */
    protected void deliverResult(JsonBaseImpl result) {
        super.onPostExecute(result);
        if (listener == null) {
            return;
        }
        if (result != null && resultCode == 0) {
            listener.onSuccess(result);
        } else {
            listener.onError(resultCode, message);
        }
    }
}
