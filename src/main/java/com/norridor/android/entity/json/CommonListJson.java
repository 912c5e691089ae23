/*
 * Generic envelope whose payload is CommonListData; subclasses fix the element type.
 */
package com.norridor.android.entity.json;

import com.norridor.android.entity.data.CommonListData;

public class CommonListJson<T> extends JsonBaseImpl<CommonListData<T>> {
}
