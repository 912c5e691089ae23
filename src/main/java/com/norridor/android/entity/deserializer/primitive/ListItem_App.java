/*
 * Represents one app entry in a list: author, download count, tips, score, popularity, likes and
 * type on top of the shared app info, with id, name and icon exposed through IAppItemGetter. It is
 * filled from JSON by newInstanceConstructor or through the Gson keys. It moves between Android
 * components as a Parcelable. writeToParcel and the private Parcel constructor used by CREATOR
 * must write and read the same fields in the same order and with the same types.
 */
package com.norridor.android.entity.deserializer.primitive;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.norridor.android.entity.AppStatus;
import com.norridor.android.entity.DownloadStatus;
import com.norridor.android.entity.IAppItemGetter;
import com.norridor.android.entity.InstallStatus;
import com.norridor.android.entity.SimpleAppInfo;

import java.io.File;
import java.io.Serializable;

import net.youmi.android.libs.common.json.JsonUtils;

import org.json.JSONObject;

public class ListItem_App extends SimpleAppInfo<ListItem_App>
        implements Parcelable, IAppItemGetter, Serializable {

    @SerializedName("author")
    private String author;
    @SerializedName("downCount")
    private int downCount;
    @SerializedName("tips")
    private String tips;
    @SerializedName("avgscore")
    private int avgScore;
    @SerializedName("hot")
    private int hot;
    @SerializedName("likeAmount")
    private int likeAmount;
    @SerializedName("type")
    private String type;

    public int getDownCount() {
        return downCount;
    }

    public String getTips() {
        return tips;
    }

    public int getAvgScore() {
        return avgScore;
    }

    public int getHot() {
        return hot;
    }

    public int getLikeAmount() {
        return likeAmount;
    }

    public String getType() {
        return type;
    }

    public String getAuthor() {
        return author;
    }

    /**
     * Exposes the inherited app id, name and icon for IAppItemGetter, without copying them.
     */
    @Override
    public int getAppItemId() {
        return mAppId;
    }

    @Override
    public String getAppItemName() {
        return mAppName;
    }

    @Override
    public String getAppItemIcon() {
        return mAppIcon;
    }

    /**
     * Returns null on null input. All reads run in one try block: a failure stops at that field,
     * is swallowed and skips initAppInfoStatus, and the partly filled object is still returned.
     */
    @Override
    public ListItem_App newInstanceConstructor(JSONObject jObj, Context context) {
        if (jObj == null)
            return null;

        try {
            // Download defaults to enabled when the key is missing.
            mIsDownload = JsonUtils.getBoolean(jObj, "download", true);
            mDownloadLabel = JsonUtils.getString(jObj, "buttonLabel", "");

            mAppId = JsonUtils.getInt(jObj, "appId", 0);
            mAppName = JsonUtils.getString(jObj, "name", "");
            mPackageName = JsonUtils.getString(jObj, "packageName", "");
            mVersionCode = JsonUtils.getInt(jObj, "versionCode", (int) 0);
            mVersionName = JsonUtils.getString(jObj, "versionName", "");
            mAppIcon = JsonUtils.getString(jObj, "icon", "");

            author = JsonUtils.getString(jObj, "author", "");
            mOwkUrl = JsonUtils.getString(jObj, "owk", "");
            mApkSizeStr = JsonUtils.getString(jObj, "apkSize", "");
            mApkFileSizeLong = JsonUtils.getLong(jObj, "apkFileSize", (long) 0);
            mApkMd5 = JsonUtils.getString(jObj, "apkMd5", "");

            downCount = JsonUtils.getInt(jObj, "downCount", 0);
            tips = JsonUtils.getString(jObj, "tips", "");
            avgScore = JsonUtils.getInt(jObj, "avgscore", 0);
            hot = JsonUtils.getInt(jObj, "hot", 0);
            likeAmount = JsonUtils.getInt(jObj, "likeAmount", 0);
            type = JsonUtils.getString(jObj, "type", "");

            initAppInfoStatus(context);
        } catch (Throwable e) {
        }

        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Own fields go first, then the inherited identity, package, file and status fields. The
        // reader mirrors this sequence exactly, so adding or moving a write without the matching
        // read shifts every later value.
        dest.writeString(author);
        dest.writeInt(downCount);
        dest.writeString(tips);
        dest.writeInt(avgScore);
        dest.writeInt(hot);
        dest.writeInt(likeAmount);
        dest.writeString(type);

        dest.writeInt(mAppId);
        dest.writeString(mAppName);
        dest.writeString(mAppIcon);
        dest.writeString(mPackageName);
        dest.writeInt(mVersionCode);
        dest.writeString(mVersionName);

        dest.writeString(mApkSizeStr);
        dest.writeLong(mApkFileSizeLong);
        dest.writeString(mOwkUrl);
        dest.writeString(mApkMd5);

        // Enum statuses travel as ordinals, with -1 for null, so the reader can index values() and
        // map -1 back to null. Both sides must use the same enum declaration order.
        dest.writeInt(mDownloadStatus == null ? -1 : mDownloadStatus
                .ordinal());
        dest.writeInt(mInstallStatus == null ? -1 : mInstallStatus
                .ordinal());
        dest.writeInt(mAppStatus == null ? -1 : mAppStatus.ordinal());
        // The destination File goes through Java serialization, and its path string is written
        // separately.
        dest.writeSerializable(mDestFile);
        dest.writeString(mDestFilePath);
        dest.writeInt(mCompleteProgress);

        // The boolean is carried as one byte, 1 or 0, and read back as true when non-zero.
        dest.writeByte((byte) (mIsDownload ? 1 : 0));
        dest.writeString(mDownloadLabel);
    }

    /**
     * Used by Android to rebuild instances from a Parcel and to allocate typed arrays.
     */
    public static final Parcelable.Creator<ListItem_App> CREATOR = new Parcelable.Creator<ListItem_App>() {
        @Override
        public ListItem_App createFromParcel(final Parcel source) {
            return new ListItem_App(source);
        }

        @Override
        public ListItem_App[] newArray(final int size) {
            return new ListItem_App[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel wrote them. For example, the eighth value
     * read is mAppId, because seven own fields come before it.
     */
    private ListItem_App(final Parcel in) {
        author = in.readString();
        downCount = in.readInt();
        tips = in.readString();
        avgScore = in.readInt();
        hot = in.readInt();
        likeAmount = in.readInt();
        type = in.readString();

        mAppId = in.readInt();
        mAppName = in.readString();
        mAppIcon = in.readString();
        mPackageName = in.readString();
        mVersionCode = in.readInt();
        mVersionName = in.readString();

        mApkSizeStr = in.readString();
        mApkFileSizeLong = in.readLong();
        mOwkUrl = in.readString();
        mApkMd5 = in.readString();

        // -1 restores a null status; an ordinal outside the enum's range would throw here.
        int index = in.readInt();
        mDownloadStatus = index == -1 ? null : DownloadStatus.values()[index];
        index = in.readInt();
        mInstallStatus = index == -1 ? null : InstallStatus.values()[index];
        index = in.readInt();
        mAppStatus = index == -1 ? null : AppStatus.values()[index];
        mDestFile = (File) in.readSerializable();
        mDestFilePath = in.readString();
        mCompleteProgress = in.readInt();

        mIsDownload = in.readByte() != 0;
        mDownloadLabel = in.readString();
    }

    /**
     * Creates an empty item; its fields keep their defaults until a setter or
     * newInstanceConstructor fills them.
     */
    public ListItem_App() {
        super();
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setDownCount(int downCount) {
        this.downCount = downCount;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setAvgScore(int avgScore) {
        this.avgScore = avgScore;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }

    public void setLikeAmount(int likeAmount) {
        this.likeAmount = likeAmount;
    }

    public void setType(String type) {
        this.type = type;
    }

}
