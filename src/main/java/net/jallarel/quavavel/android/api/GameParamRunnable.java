/*
 * Delivers the shared static GameParamInfo.result to this instance's listener when run, logging
 * anything the listener throws instead of propagating it.
 */
package net.jallarel.quavavel.android.api;

import net.jallarel.quavavel.android.diag.Logger;

class GameParamRunnable implements Runnable {
    final GameParamInfo info;

    GameParamRunnable(GameParamInfo info) {
        this.info = info;
    }

    @Override
    public void run() {
        try {
            this.info.listener.onResult(GameParamInfo.result);
        } catch (Throwable th) {
            Logger.e(th);
        }
    }
}
