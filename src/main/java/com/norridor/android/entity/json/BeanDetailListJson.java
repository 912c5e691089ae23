/*
 * Fixes CommonListJson's element type so Gson builds ListItem_BeanDetail items.
 */
package com.norridor.android.entity.json;

import com.norridor.android.entity.primitive.ListItem_BeanDetail;

public class BeanDetailListJson extends CommonListJson<ListItem_BeanDetail> {
}
