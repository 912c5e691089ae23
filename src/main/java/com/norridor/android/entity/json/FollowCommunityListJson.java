/*
 * Binds "d" as a plain JSON array of IndexAppItem, not CommonListData.
 */
package com.norridor.android.entity.json;

import com.norridor.android.entity.primitive.IndexAppItem;

import java.util.List;

public class FollowCommunityListJson extends JsonBaseImpl<List<IndexAppItem>> {
}
