/*
 * A Serializable holder of a game user's openId and a timestamp, so it can be put into an Intent
 * or Bundle as it is.
 */
package net.jallarel.quavavel.android.api;

import java.io.Serializable;

/**
 * 游戏用户身份（openId 及时间戳）
 */
public class GameUserInfo implements Serializable {

    private String openId;

    /**
     * 时间戳（秒）
     */
    private long timestamp_s;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public long getTimestamp_s() {
        return timestamp_s;
    }

    public void setTimestamp_s(long timestamp_s) {
        this.timestamp_s = timestamp_s;
    }
}
