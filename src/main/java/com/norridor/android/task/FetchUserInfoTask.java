/*
 * Runs one user-info lookup off the main thread and hands the parsed result to a callback on the
 * main thread. doInBackground passes the query to ApiUrls.fetchResult, and onPostExecute forwards
 * whatever came back, possibly null, through deliverResult to the UserInfoCallback.
 */
package com.norridor.android.task;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.norridor.android.request2.ApiUrls;
import com.norridor.android.entity.json.JsonBaseImpl;

import java.io.Serializable;

public class FetchUserInfoTask extends android.os.AsyncTask<Object, Void, FetchUserInfoTask.UserInfoResult> {


    private String query;
    private Context context;
    private UserInfoCallback callback;

    public FetchUserInfoTask(Context context, String query, UserInfoCallback callback){
        this.context = context;
        this.query = query;
        this.callback = callback;
    }

    @Override
    protected UserInfoResult doInBackground(Object... objects) {
        return requestInBackground(objects);
    }

    @Override
    protected void onPostExecute(UserInfoResult result) {
        deliverResult(result);
    }


    /**
     * Arguments given to execute are ignored, and only the context and query from the constructor
     * are used. Any Throwable from the lookup is swallowed, so a failure reaches the callback as a
     * null result.
     */
    protected UserInfoResult requestInBackground(Object... params){
        UserInfoResult result = null;
        try {
            result = ApiUrls.fetchResult(context, query);
        } catch (Throwable e) {
        }
        return result;
    }


    protected void deliverResult(UserInfoResult result){
        super.onPostExecute(result);
        if(callback != null){
            callback.onResult(result);
        }
    }


    public static class UserInfoResult extends JsonBaseImpl<UserInfo>{

    }


    /**
     * The SerializedName annotations fill the fields from the JSON keys userId and mobile.
     */
    public static class UserInfo implements Serializable{

        @SerializedName("userId")
        private int userId;

        @SerializedName("mobile")
        private String mobile;

        public String getMobile() {
            return mobile;
        }

        public int getUserId() {
            return userId;
        }
    }


    public interface UserInfoCallback{
        void onResult(UserInfoResult result);
    }

}
