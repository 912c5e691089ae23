/*
 * Fixes CommonListJson's element type so Gson builds OrderHistoryData items.
 */
package com.norridor.android.entity.json;

import com.norridor.android.entity.data.OrderHistoryData;

public class JsonOrderHistory extends CommonListJson<OrderHistoryData> {
}
