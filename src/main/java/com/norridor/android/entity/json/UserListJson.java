/*
 * Binds "d" as a plain JSON array of ListItem_Follow_User, not CommonListData.
 */
package com.norridor.android.entity.json;

import com.norridor.android.entity.primitive.ListItem_Follow_User;

import java.util.List;

public class UserListJson extends JsonBaseImpl<List<ListItem_Follow_User>> {
}
