/*
 * Both defaults return false, meaning nothing was done, so a screen overrides only what it
 * supports.
 */
package com.norridor.android.listener;

/**
 * 回到顶部，以及把返回键交给子fragment
 */
public interface BackHandler {

    /**
     * @return true when there was something to scroll
     */
    default boolean scrollToTop() {
        return false;
    }

    /**
     * Hands the back key on to the top child; true when a child used it.
     */
    default boolean dispatchBackPressed() {
        return false;
    }
}
