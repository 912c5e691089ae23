/*
 * Typed callback that the follow and unfollow tasks call with onError code and message.
 */
package com.norridor.android.task.callback;

public interface ResultCallback<T> {
    void onSuccess(T result);

    void onError(int errCode, String message);
}
