/*
 * Exposes an icon string, an int id and a name for an item.
 */
package com.norridor.android.entity;

public interface IAppItemGetter {
    String getAppItemIcon();

    int getAppItemId();

    String getAppItemName();
}
