/*
 * Thin singleton front that passes a seen post time straight to EventBus.saveReadTime, which keeps
 * one timestamp per app and type.
 */
package com.norridor.android.manager;

import android.content.Context;

/**
 * 记下看过的游戏帖子列表中最新帖子的创建时间, 供小红点检查使用
 */
public class ReadTimeReporter {

    private static ReadTimeReporter instance;

    public static synchronized ReadTimeReporter getInstance() {
        if (instance == null) {
            instance = new ReadTimeReporter();
        }
        return instance;
    }

    /**
     * @param type 2 资讯, 3 活动
     */
    public void report(Context context, int appId, int type, long maxCreateTime) {
        EventBus.getInstance().saveReadTime(context, appId, type, maxCreateTime);
    }
}
