/*
 * Models one day cell of a sign-in calendar: its day number, a sign status and whether it is
 * today.
 */
package com.norridor.android.entity;

public class CalendarItem {
    public enum SignStatus {
        BLANK, SIGN, UNSIGN, UNREACH
    }

    private int mDayNum;
    private SignStatus mStatus;
    private boolean mToday;

    public CalendarItem(int dayNum, SignStatus status) {
        mDayNum = dayNum;
        mStatus = status;
        // New cells always start as not today, so callers must call setToday to mark one.
        mToday = false;
    }

    public int getDayNum() {
        return mDayNum;
    }

    public SignStatus getStatus() {
        return mStatus;
    }

    public boolean isToday() {
        return mToday;
    }

    public void setDayNum(int dayNum) {
        mDayNum = dayNum;
    }

    public void setStatus(SignStatus status) {
        mStatus = status;
    }

    public void setToday(boolean today) {
        mToday = today;
    }
}
