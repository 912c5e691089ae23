/*
 * Passes the clicked item, typed by T, with its view and list position.
 */
package com.norridor.android.listener;

import android.view.View;

/**
 * 列表项点击
 */
public interface ItemClickListener<T> {

    void onItemClick2(T item, View view, int position);
}
