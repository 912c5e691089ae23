package com.norridor.android.listener;

/**
 * Held by DoubleTapTextView; it calls no method on it.
 */
public interface DoubleTapListener {
}
