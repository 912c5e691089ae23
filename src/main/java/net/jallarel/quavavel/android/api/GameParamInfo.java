/*
 * A lazily created, process-wide singleton with a mutable test-mode flag, off by default. The
 * static result and the listener field are package-visible, so classes in this package can read
 * and set them directly.
 */
package net.jallarel.quavavel.android.api;

import android.content.Context;

/**
 * 游戏/SDK 参数（是否测试模式），结果经 GameParamRunnable 交给监听器
 */
public class GameParamInfo {

    /**
     * 参数结果监听器
     */
    public interface ResultListener {
        void onResult(int result);
    }

    private static GameParamInfo instance;

    /**
     * Because it is static, one value is shared process-wide, unlike listener, which belongs to
     * the instance.
     */
    static int result;

    ResultListener listener;

    private boolean testMode = false;

    public static synchronized GameParamInfo getInstance(Context context) {
        if (instance == null) {
            instance = new GameParamInfo();
        }
        return instance;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }
}
