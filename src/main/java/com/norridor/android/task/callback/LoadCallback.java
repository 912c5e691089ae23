/*
 * Typed success callback whose error method takes the message before the code.
 */
package com.norridor.android.task.callback;

public interface LoadCallback<T> {
    void onSuccess(T result);

    void onError(String message, int errCode);
}
