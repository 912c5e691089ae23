/*
 * Bundles an app's version code, name, version name and package name. The constructor sets all
 * four, and Gson writes or reads them under the keys "versionCode", "name", "versionName" and
 * "package".
 */
package com.norridor.android.entity.data;

import com.google.gson.annotations.SerializedName;

public class DataPostAppInfo {
    @SerializedName("versionCode")
    private int mVersionCode;
    @SerializedName("name")
    private String mName;
    @SerializedName("versionName")
    private String mVersionName;
    /**
     * The field cannot be named package because that is a Java keyword. The annotation still maps
     * it to the JSON key "package".
     */
    @SerializedName("package")
    private String mPackage;

    /**
     * The two String arguments name and versionName sit next to each other and are easy to swap.
     * Each value is stored as given, and nulls are accepted.
     */
    public DataPostAppInfo(int versionCode, String name, String versionName, String packageName) {
        mVersionCode = versionCode;
        mName = name;
        mVersionName = versionName;
        mPackage = packageName;
    }

    public String getName() {
        return mName;
    }

    public String getPackage() {
        return mPackage;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setPackage(String aPackage) {
        mPackage = aPackage;
    }

    public void setVersionCode(int versionCode) {
        mVersionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        mVersionName = versionName;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and the int is not, for example
        // mVersionCode=3, mName='Demo'.
        return "DataPostAppInfo{" +
                "mVersionCode=" + mVersionCode +
                ", mName='" + mName + '\'' +
                ", mVersionName='" + mVersionName + '\'' +
                ", mPackage='" + mPackage + '\'' +
                '}';
    }
}
