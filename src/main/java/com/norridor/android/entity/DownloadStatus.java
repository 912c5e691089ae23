package com.norridor.android.entity;

public enum DownloadStatus {

    PENDING, DOWNLOADING, PAUSED, FAILED, FINISHED, DISABLE;

    /**
     * Maps an int to the status with that ordinal, so 2 gives PAUSED and 6 gives null.
     */
    public static DownloadStatus value2Name(int val) {
        for (DownloadStatus st : values()) {
            if (st.ordinal() == val) {
                return st;
            }
        }
        return null;
    }
}
