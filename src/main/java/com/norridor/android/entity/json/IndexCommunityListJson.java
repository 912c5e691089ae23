/*
 * Binds "d" as a plain JSON array of IndexCommunityItem, not CommonListData.
 */
package com.norridor.android.entity.json;

import com.norridor.android.entity.primitive.IndexCommunityItem;

import java.util.List;

public class IndexCommunityListJson extends JsonBaseImpl<List<IndexCommunityItem>> {
}
