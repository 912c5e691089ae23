/*
 * Callback with one method for a Boolean outcome and one for a typed value.
 */
package com.norridor.android.task.callback;

public interface BooleanOrValueCallback<T> {
    void onBoolean(Boolean aBoolean);

    void onValue(T value);
}
