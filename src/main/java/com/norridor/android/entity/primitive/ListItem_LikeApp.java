package com.norridor.android.entity.primitive;

import com.norridor.android.entity.SimpleAppInfo;

/**
 * An app of the discover page's "guess you like" list; it carries the common app fields only.
 */
public class ListItem_LikeApp extends SimpleAppInfo<ListItem_LikeApp> {
}
