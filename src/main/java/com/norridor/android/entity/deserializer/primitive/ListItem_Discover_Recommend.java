/*
 * Holds one recommendation entry on top of the shared app fields of SimpleAppInfo, and
 * newInstanceConstructor fills both parts from a JSON record into the receiving object. The app
 * part is read first, then the recommendation's own fields, and initAppInfoStatus runs last with
 * the context, after the package name and version fields are already set. The TYPE_ constants say
 * what the entry links to and the LABEL_ constants which badge it shows, with TYPE_APP taken when
 * "type" is absent.
 */
package com.norridor.android.entity.deserializer.primitive;

import android.content.Context;

import com.norridor.android.entity.SimpleAppInfo;

import java.io.Serializable;

import net.youmi.android.libs.common.json.JsonUtils;

import org.json.JSONObject;

public class ListItem_Discover_Recommend extends SimpleAppInfo<ListItem_Discover_Recommend> implements Serializable {

    public static final int LABEL_NOT_SHOWING = 0;
    public static final int LABEL_NEW         = 1;
    public static final int LABEL_RECOMMEND   = 2;
    public static final int LABEL_HOT         = 3;
    public static final int LABEL_SUBJECT     = 4;
    public static final int LABEL_ARTICLE     = 5;

    public static final int TYPE_APP         = 0;
    public static final int TYPE_SUBJECT     = 1;
    public static final int TYPE_ARTICLE     = 2;
    public static final int TYPE_VIDEO       = 3;
    public static final int TYPE_ESSAY       = 4;

    public static final int TYPE_APP_SINGLE  = 5;

    //以下是推荐独有的字段
    private String imgUrl;
    private String title;
    private String subTitle;
    /**
     * Takes the LABEL_ constants; 0, the default for a missing key, is LABEL_NOT_SHOWING.
     */
    private int label;// 0为没标签 1为 New 2为 Recommend 3 Hot
    /**
     * Unlike the other strings, defaults to null rather than empty when "url" is missing.
     */
    private String url;
    private int type; //链接栏目：0为App 1为专题
    private int id;

    public int getType() {
        return type;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getLabel() {
        return label;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public ListItem_Discover_Recommend newInstanceConstructor(JSONObject json, Context context) {
        ListItem_Discover_Recommend item = null;
        if (json == null) {
            return null;
        }
        try {
            item = this;
            // Defaults to true, so an entry without "download" is treated as downloadable.
            item.mIsDownload = JsonUtils.getBoolean(json, "download", true);
            item.mDownloadLabel = JsonUtils.getString(json, "buttonLabel", "");

            item.id = JsonUtils.getInt(json, "id", 0);

            item.mAppId = JsonUtils.getInt(json, "appId", 0);
            // Falls back to the entry id when "appId" is missing or 0; for example {"id":7} gives
            // mAppId 7, while {"id":7,"appId":12} gives 12.
            if (item.mAppId == 0) {
                item.mAppId = item.id;
            }

            item.mAppName = JsonUtils.getString(json, "name", "");

            item.mPackageName = JsonUtils.getString(json, "packageName", "");
            item.mVersionCode = JsonUtils.getInt(json, "versionCode", 0);
            item.mVersionName = JsonUtils.getString(json, "versionName", "");

            item.mAppIcon = JsonUtils.getString(json, "icon", "");
            item.mOwkUrl = JsonUtils.getString(json, "owk", "");
            item.mApkSizeStr = JsonUtils.getString(json, "apkSize", "");
            item.mApkFileSizeLong = JsonUtils.getLong(json, "apkFileSize", 0L);
            item.mApkMd5 = JsonUtils.getString(json, "apkMd5", "");

            item.type = JsonUtils.getInt(json, "type", TYPE_APP);
            item.imgUrl = JsonUtils.getString(json, "imgUrl", "");
            item.title = JsonUtils.getString(json, "title", "");
            item.subTitle = JsonUtils.getString(json, "subTitle", "");
            item.label = JsonUtils.getInt(json, "label", 0);
            item.url = JsonUtils.getString(json, "url", (String) null);
            // Runs only if every read above succeeded, since an exception jumps straight to the
            // catch and skips it.
            item.initAppInfoStatus(context);

        } catch (Throwable ignored) {
        }
        return item;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setLabel(int label) {
        this.label = label;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Expects one of the TYPE_ constants; the parser stores whatever int the record holds.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
