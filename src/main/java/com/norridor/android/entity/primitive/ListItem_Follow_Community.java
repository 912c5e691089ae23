/*
 * Carries the id, icon and name of a followed community, filled by Gson from the server and passed
 * between screens as a Parcelable.
 */
package com.norridor.android.entity.primitive;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A community (an app's forum) that the user follows. Parcelable, to go in fragment arguments.
 */
public class ListItem_Follow_Community implements Parcelable {

    @SerializedName("appId")
    private int mAppId;
    @SerializedName("icon")
    private String mIcon;
    @SerializedName("name")
    private String mName;

    public int getAppId() {
        return mAppId;
    }

    public String getIcon() {
        return mIcon;
    }

    public String getName() {
        return mName;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags.
        return 0;
    }

    /**
     * Writes the int, then icon, then name; createFromParcel must read in exactly this order or
     * the strings swap.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mAppId);
        dest.writeString(mIcon);
        dest.writeString(mName);
    }

    public static final Parcelable.Creator<ListItem_Follow_Community> CREATOR = new Parcelable.Creator<ListItem_Follow_Community>() {
        @Override
        public ListItem_Follow_Community createFromParcel(Parcel source) {
            // Sets the private fields directly since the class has no setters; the reads mirror
            // writeToParcel's order.
            ListItem_Follow_Community item = new ListItem_Follow_Community();
            item.mAppId = source.readInt();
            item.mIcon = source.readString();
            item.mName = source.readString();
            return item;
        }

        @Override
        public ListItem_Follow_Community[] newArray(int size) {
            return new ListItem_Follow_Community[size];
        }
    };
}
