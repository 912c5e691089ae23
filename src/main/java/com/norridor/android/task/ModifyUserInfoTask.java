/*
 * Sends one profile change, or a password change, for the current user in the background and
 * reports success or failure to a ModifyUserInfoCallback. Each static factory puts its field into
 * a fresh map, and the private constructor adds userId and sessionId from UserSession to that same
 * map. requestInBackground rewrites password and image entries in place, turns the map into signed
 * form pairs and posts them. On code 0 it saves the session unless a new password was sent. The
 * callback receives that same changed map, so it sees hashed or encoded values rather than the
 * caller's input.
 */
package com.norridor.android.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.norridor.android.account.UserSession;
import com.norridor.android.request2.ApiUrls;
import com.norridor.android.entity.json.JsonBaseImpl;
import com.norridor.android.util.BitmapLoader;
import com.norridor.android.util.RequestSigner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.youmi.android.libs.common.coder.Base64Utils;
import net.youmi.android.libs.common.coder.Md5Utils;
import net.youmi.android.libs.common.network.HttpUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ModifyUserInfoTask extends android.os.AsyncTask<Object, Void, Boolean> {


    /**
     * The factories, the background work and the callback all share this map. Entries are replaced
     * in place, so after the request its contents differ from what the factory stored.
     */
    private Map<String, Object> params;
    private Context context;
    private ModifyUserInfoCallback callback;
    /**
     * Stays 0 when the reply is empty or an exception is thrown, so onFailure can receive 0 even
     * though the request did not succeed.
     */
    private int statusCode;

    /**
     * Writes userId and sessionId into the caller's map, so the request carries the session that
     * is current at construction time, not at execution time.
     */
    private ModifyUserInfoTask(Context context, Map<String, Object> params, ModifyUserInfoCallback callback){
        this.context = context;
        this.params = params;
        this.callback = callback;
        UserSession session = UserSession.getInstance();
        params.put("userId", session.getUserId());
        params.put("sessionId", session.getSessionId());
    }


    /**
     * 设置城市
     */
    public static ModifyUserInfoTask setCity(Context context, int cityId, ModifyUserInfoCallback callback){
        // Passing null to putParam makes it create the map, and each single-field factory below
        // follows the same pattern.
        Map<String, Object> map = putParam("city", cityId, null);
        return new ModifyUserInfoTask(context, map, callback);
    }


    public static ModifyUserInfoTask setNick(Context context, String nick, ModifyUserInfoCallback callback){
        Map<String, Object> params = putParam("nick", nick, null);
        return new ModifyUserInfoTask(context, params, callback);
    }


    /**
     * The values are stored as given here. They become digests only later, in encryptPasswords on
     * the background thread, and only when all three are non-empty.
     */
    public static ModifyUserInfoTask changePassword(Context context, String oldPassword, String newPassword, String username, ModifyUserInfoCallback callback){
        Map<String, Object> params = new HashMap<>();
        params.put("oldPassword", oldPassword);
        params.put("newPassword", newPassword);
        params.put("username", username);
        return new ModifyUserInfoTask(context, params, callback);
    }


    /**
     * Puts the entry, overwriting any existing key, and returns the map it was given, or a new
     * HashMap when given null.
     */
    private static Map<String, Object> putParam(String key, Object value, Map<String, Object> params){
        if(params == null){
            params = new HashMap<>();
        }
        params.put(key, value);
        return params;
    }


    /**
     * When any of the three values is null or empty, this returns without change and the plain
     * strings are sent as they are.
     */
    private void encryptPasswords(){
        String oldPassword = (String) params.get("oldPassword");
        String newPassword = (String) params.get("newPassword");
        String username = (String) params.get("username");
        if(TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(username)){
            return;
        }

        // Lowercasing only feeds the digest; the username entry in params keeps its original case.
        username = username.toLowerCase();

        byte[] oldPasswordKey = Md5Utils.digest(oldPassword);
        byte[] newPasswordKey = Md5Utils.digest(newPassword);
        byte[] usernameKey = username.getBytes();

        // Each password's MD5 digest is digested again together with the lowercased username
        // bytes, so the value sent depends on both the password and the username.
        byte[] oldCompressedKey = Md5Utils.digest(oldPasswordKey, usernameKey);
        byte[] newCompressedKey = Md5Utils.digest(newPasswordKey, usernameKey);

        String compressedOldKey = Md5Utils.toHex(oldCompressedKey);
        String compressedNewKey = Md5Utils.toHex(newCompressedKey);

        putParam("oldPassword", compressedOldKey, params);
        putParam("newPassword", compressedNewKey, params);
    }


    /**
     * String.valueOf turns a null value into the text "null". HashMap gives no fixed key order, so
     * the order of the pairs can vary between runs.
     */
    private void toNameValuePairs(Map<String, Object> inputMap, List<NameValuePair> pairs){
        Set<String> keys = inputMap.keySet();
        for(String key: keys){
            pairs.add(new BasicNameValuePair(key, String.valueOf(inputMap.get(key))));
        }
    }


    public static ModifyUserInfoTask setGender(Context context, int gender, ModifyUserInfoCallback callback){
        Map<String, Object> params = putParam("gender", gender, null);
        return new ModifyUserInfoTask(context, params, callback);
    }


    public static ModifyUserInfoTask setCustomUserImg(Context context, String customUserImg, ModifyUserInfoCallback callback){
        Map<String, Object> params = putParam("customUserImg", customUserImg, null);
        return new ModifyUserInfoTask(context, params, callback);
    }


    /**
     * When the value names an existing file, it is replaced by a Base64 string of the bitmap that
     * BitmapLoader loads with size arguments 640 and 640, re-encoded as JPEG at quality 80. A
     * missing file leaves the path string in place. Any exception, including one from a null path,
     * leaves the value unchanged.
     */
    private void compressUploadImage(){
        try {
            String uploadImg = (String) params.get("uploadUserImg");
            File file = new File(uploadImg);
            if(file.exists()){
                Bitmap bitmap = BitmapLoader.loadBitmap(uploadImg, 640, 640);
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                byte[] bytes = outputStream.toByteArray();
                String encodedImage = Base64Utils.encode(bytes);
                params.put("uploadUserImg", encodedImage);
            }
        } catch (Exception e) {
        }
    }


    public static ModifyUserInfoTask setImgBoxId(Context context, int imgBoxId, ModifyUserInfoCallback callback){
        Map<String, Object> params = putParam("imgBoxId", imgBoxId, null);
        return new ModifyUserInfoTask(context, params, callback);
    }


    public static ModifyUserInfoTask setUploadUserImg(Context context, String uploadUserImg, ModifyUserInfoCallback callback){
        Map<String, Object> params = putParam("uploadUserImg", uploadUserImg, null);
        return new ModifyUserInfoTask(context, params, callback);
    }


    public static ModifyUserInfoTask setOccupation(Context context, int occupation, ModifyUserInfoCallback callback){
        Map<String, Object> params = putParam("occupation", occupation, null);
        return new ModifyUserInfoTask(context, params, callback);
    }


    public static ModifyUserInfoTask setCustomCoverImg(Context context, String customCoverImg, ModifyUserInfoCallback callback){
        Map<String, Object> params = putParam("customCoverImg", customCoverImg, null);
        return new ModifyUserInfoTask(context, params, callback);
    }


    public static ModifyUserInfoTask setEducation(Context context, int education, ModifyUserInfoCallback callback){
        Map<String, Object> params = putParam("education", education, null);
        return new ModifyUserInfoTask(context, params, callback);
    }


    public static ModifyUserInfoTask setSignature(Context context, String signature, ModifyUserInfoCallback callback){
        Map<String, Object> params = putParam("signature", signature, null);
        return new ModifyUserInfoTask(context, params, callback);
    }


    public static ModifyUserInfoTask setMarriage(Context context, int marriage, ModifyUserInfoCallback callback){
        Map<String, Object> params = putParam("marriage", marriage, null);
        return new ModifyUserInfoTask(context, params, callback);
    }


    public static ModifyUserInfoTask setBirth(Context context, String birth, ModifyUserInfoCallback callback){
        Map<String, Object> params = putParam("birth", birth, null);
        return new ModifyUserInfoTask(context, params, callback);
    }


    @Override
    protected Boolean doInBackground(Object... objects) {
        return requestInBackground(objects);
    }


    @Override
    protected void onPostExecute(Boolean aBoolean) {
        deliverResult(aBoolean);
    }



    protected Boolean requestInBackground(Object... strings){
        try {
            // Hashing needs both keys to be present. changePassword always adds both, even when a
            // value is null.
            if(params.containsKey("oldPassword") && params.containsKey("newPassword")){
                encryptPasswords();
            }

            if(params.containsKey("uploadUserImg")){
                compressUploadImage();
            }

            // Pairs are built only after the password and image rewrites, so the posted form
            // carries the digests and the Base64 image.
            List<NameValuePair> pairs = new ArrayList<>();
            toNameValuePairs(params, pairs);
            RequestSigner.addSignature(pairs);
            String result = HttpUtils.post(context, "https://api.gameportal.example/user/nativeModifyUserInfo/", pairs);
            if (TextUtils.isEmpty(result)) {
                return false;
            } else {
                // If fromJson returns null, getCode throws and the catch below makes the call
                // return false.
                statusCode = ApiUrls.fromJson(result, JsonBaseImpl.class).getCode();
                if (statusCode == 0) {
                    if(!params.containsKey("newPassword")) {//修改密码操作不需要保存session
                        // The session values saved here are the ones the constructor copied into
                        // params, not a fresh read of UserSession.
                        int userId = (int) params.get("userId");
                        String sessionId = (String) params.get("sessionId");
                        UserSession.getInstance().saveSession(context, userId, sessionId);
                    }
                    return true;
                }
            }
        } catch (Throwable throwable) {
        }
        return false;
    }



    /**
     * requestInBackground returns only true or false, so false covers empty replies, nonzero codes
     * and exceptions alike. statusCode is nonzero only when the server answered with a nonzero
     * code.
     */
    protected void deliverResult(Boolean result){
        super.onPostExecute(result);
        if(callback == null){
            return;
        }

        if(result != null && result){
            callback.onSuccess(params);
        }else{
            callback.onFailure(statusCode, params);
        }
    }


    public interface ModifyUserInfoCallback {
        void onSuccess(Map<String, Object> params);

        void onFailure(int statusCode, Map<String, Object> params);
    }
}
