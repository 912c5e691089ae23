package com.norridor.android.entity.data;

import com.norridor.android.entity.SimpleAppInfo;

import java.util.List;

public class DownMgrData {
    private List<SimpleAppInfo> mAppList;
    /**
     * The three end indexes are stored as given. Nothing here ties them to the list size or to
     * each other, so a caller that splits mAppList with them must keep each one between 0 and the
     * list size.
     */
    private int mEndIndexOfDownloaded;
    private int mEndIndexOfDownloading;
    private int mEndIndexOfPaused;

    public List<SimpleAppInfo> getAppList() {
        return mAppList;
    }

    public int getEndIndexOfDownloaded() {
        return mEndIndexOfDownloaded;
    }

    public int getEndIndexOfDownloading() {
        return mEndIndexOfDownloading;
    }

    public int getEndIndexOfPaused() {
        return mEndIndexOfPaused;
    }

    public void setAppList(List<SimpleAppInfo> appList) {
        mAppList = appList;
    }

    public void setEndIndexOfDownloaded(int endIndexOfDownloaded) {
        mEndIndexOfDownloaded = endIndexOfDownloaded;
    }

    public void setEndIndexOfDownloading(int endIndexOfDownloading) {
        mEndIndexOfDownloading = endIndexOfDownloading;
    }

    public void setEndIndexOfPaused(int endIndexOfPaused) {
        mEndIndexOfPaused = endIndexOfPaused;
    }
}
