/*
 * Immutable outcome of a real-name verification: a result code and a message, set once by the
 * constructor and read through getters.
 */
package net.jallarel.quavavel.android.model.result;

/**
 * 实名认证结果：code 为 0 表示成功
 */
public class RealNameResult {

    private final int code;

    private final String message;

    public RealNameResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
