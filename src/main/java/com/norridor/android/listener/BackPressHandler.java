package com.norridor.android.listener;

/**
 * 由宿主Activity在返回键时调用
 */
public interface BackPressHandler {

    /**
     * @return true when the fragment used the back key itself
     */
    boolean onBackPressed();
}
