/*
 * Background thread that polls for user messages. While running, it posts an empty message to the
 * service handler once the poll interval has passed since the last poll, checking once a minute;
 * while waiting, it blocks on its own monitor. wakeUp switches it to running and polls at once.
 * pause lets it fall back to waiting on its next pass. The interval can be tuned between 3 and 30
 * minutes.
 */
package com.norridor.android.svcs;

import com.norridor.android.AppInstance;

/**
 * 跟踪检测用户消息状态报告，动态更新后台执行时间
 */
class MessagePollThread extends Thread {

    private UserMsgService.UserMsgHandler handler;

    private static final int RUNNING = 1;

    private static final int WAITING = 2;

    /**
     * Starts as WAITING, so nothing is polled until wakeUp is called while the app is in the
     * foreground.
     */
    private int state;

    // 最近一次请求用户消息的时间戳
    private long lastPollTime;

    // 请求消息的时间间隔，默认检测服务每隔30分钟请求一次
    private long pollInterval;


    public MessagePollThread(UserMsgService.UserMsgHandler handler) {
        this.handler = handler;

        state = WAITING;
        pollInterval = 30 * 60 * 1000;
    }

    @Override
    public void run() {
        while (true) {
            // Every exception, including an interrupt during sleep or wait, is swallowed and the
            // loop goes round again, so the thread never exits.
            try {
                switch (state) {
                    case RUNNING:
                        if (System.currentTimeMillis() - lastPollTime >= pollInterval) {
                            pollNow();
                        } else {
                            // 每隔1分钟检查是否需要请求消息
                            sleep(1 * 60 * 1000);
                        }
                        break;
                    case WAITING:
                        synchronized (this) {
                            wait();
                        }
                        break;
                }
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    private void pollNow() {
        // 向service的handler发送消息，开始请求
        handler.sendEmptyMessage(0);
        updateLastPollTime();
    }


    public void increaseInterval() {
        // Adds 5 minutes, capped at 30: 20 minutes becomes 25, and 28 would become 33 but is held
        // at 30.
        long nextInterval = pollInterval + 5 * 60 * 1000;
        pollInterval = (nextInterval < 30 * 60 * 1000) ? nextInterval : 30 * 60 * 1000;
    }


    public void decreaseInterval() {
        // Halves, with a floor of 3 minutes: 30 minutes goes to 15, then 7.5, then 3.75, then 3
        // instead of 1.875.
        long nextInterval = pollInterval / 2;
        pollInterval = (nextInterval >= 3 * 60 * 1000) ? nextInterval : 3 * 60 * 1000;
    }


    /**
     * 唤醒检测线程
     */
    synchronized public void wakeUp() {
        if (state != RUNNING && AppInstance.getInstance().isForeground()) {
            state = RUNNING;
            pollNow();
            notify();
        }
    }


    /**
     * 暂停检测
     */
    public void pause() {
        if (state != WAITING) {
            state = WAITING;
        }
    }


    // 更新最近一次拉去的时间戳
    public void updateLastPollTime() {
        lastPollTime = System.currentTimeMillis();
    }
}
