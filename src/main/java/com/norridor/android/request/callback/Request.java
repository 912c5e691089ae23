/*
 * Single-method contract that BaseApiRequest and ContextApiRequest implement to start a request.
 */
package com.norridor.android.request.callback;

public interface Request {
    /**
     * 执行请求
     */
    void execute();
}
