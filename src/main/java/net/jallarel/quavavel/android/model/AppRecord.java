/*
 * A serializable record tied to an app package and channel, carrying a version code, description,
 * label, timestamp and cache key. The getters near the end also read the first three as uid, user
 * name and token. A record is built from an AccountInfo plus a Context, from explicit package,
 * bundle and channel values, or from the JSON string that toJson writes. equals and hashCode
 * compare that JSON, so records match when every serialized field agrees. cacheKey is never
 * serialized, so it plays no part in that comparison.
 */
package net.jallarel.quavavel.android.model;

import android.content.Context;

import java.io.Serializable;

import net.jallarel.quavavel.android.diag.Logger;
import net.youmi.android.libs.common.app.ChannelHelper;
import net.youmi.android.libs.common.json.JsonUtils;

import org.json.JSONObject;

public class AppRecord implements Serializable {

    /**
     * 版本号
     */
    private int versionCode;

    /**
     * 包名
     */
    private String packageName;

    /**
     * 应用描述
     */
    private String description;

    /**
     * 应用标签
     */
    private String label;

    /**
     * bundle id
     */
    private String bundleId;

    /**
     * 渠道ID
     */
    private String channel;

    /**
     * 时间戳
     */
    private long timestamp;

    /**
     * 缓存键
     */
    private String cacheKey;


    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }


    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public AppRecord(Context context, AccountInfo info, long timestamp) {

        // A null info leaves every field at its default of null or 0.
        if (info != null) {

            // packageName and bundleId both receive the host package name here; only the
            // four-argument constructor can set them to different values.
            this.packageName = context.getPackageName();
            this.bundleId = context.getPackageName();
            this.channel = ChannelHelper.getChannel(context);
            this.versionCode = info.getVersionCode();
            this.label = info.getLabel();
            this.description = info.getDescription();
            this.cacheKey = info.getCacheKey();
            this.timestamp = timestamp;

        }

    }

    public AppRecord(String json) {

        // The boolean from fromJson is discarded, so a bad string produces a record with null and
        // zero fields rather than an error.
        fromJson(json);

    }

    public boolean fromJson(String json) {

        try {

            JSONObject obj = JsonUtils.parse(json);

            // Each missing key keeps the field's current value, so on a fresh record absent keys
            // stay null or 0. A null parse result changes nothing, yet the method still returns
            // true.
            if (obj != null) {

                this.versionCode = JsonUtils.getInt(obj, "a", this.versionCode);
                this.description = JsonUtils.getString(obj, "aa", this.description);
                this.label = JsonUtils.getString(obj, "ab", this.label);
                this.channel = JsonUtils.getString(obj, "ac", this.channel);
                this.packageName = JsonUtils.getString(obj, "p", this.packageName);
                this.bundleId = JsonUtils.getString(obj, "q", this.bundleId);
                this.timestamp = JsonUtils.getLong(obj, "s", this.timestamp);
            }

            return true;

        } catch (Throwable t) {
            Logger.e(t);
        }

        return false;

    }

    public AppRecord(String pkgName, String bundleId, String channel, long timestamp) {
        this.packageName = pkgName;
        this.bundleId = bundleId;
        this.channel = channel;
        this.timestamp = timestamp;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getChannel() {
        return channel;
    }

    @Override
    public boolean equals(Object obj) {

        try {

            if( obj != null && obj instanceof AppRecord) {

                AppRecord anotherRecord = (AppRecord) obj;
                // Both strings are built with the same key sequence, so equal field values give
                // equal text. If either toJson throws, the method falls back to identity
                // comparison.
                return this.toJson().equals(anotherRecord.toJson());

            }

        } catch (Throwable t) {
            Logger.e(t);
        }

        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Uses the same string that equals compares, so equal records share a hash code.
        return toJson().hashCode();
    }

    public String getBundleId() {
        return this.bundleId;
    }

    /**
     * 登录记录以 versionCode/description/label 保存账号的 uid、账号名与 token（见 AccountInfo）
     */
    public int getUid() {
        return versionCode;
    }

    public String getUsername() {
        return description;
    }

    /**
     * Returns the same value as getUsername.
     */
    public String getUserName() {
        return description;
    }

    public String getToken() {
        return label;
    }

    /**
     * 记录所属的应用
     */
    public String getTypeName() {
        return packageName;
    }

    public String toJson() {

        JSONObject obj = new JSONObject();

        // These short keys must match the ones fromJson reads, and cacheKey is not written.
        JsonUtils.put(obj, "a", Integer.valueOf(this.versionCode));
        JsonUtils.put(obj, "aa", this.description);
        JsonUtils.put(obj, "ab", this.label);
        JsonUtils.put(obj, "ac", this.channel);
        JsonUtils.put(obj, "p", this.packageName);
        JsonUtils.put(obj, "q", this.bundleId);
        JsonUtils.put(obj, "s", Long.valueOf(this.timestamp));

        return obj.toString();

    }

}
