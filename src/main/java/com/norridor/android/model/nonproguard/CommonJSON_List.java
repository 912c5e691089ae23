/*
 * Parses a JSON object into a status code, an edit time and a list whose elements are built by
 * reflection from a class the caller passes in. Both constructors end in the JSONObject one, and
 * any failure there leaves the default values in place.
 */
package com.norridor.android.model.nonproguard;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import net.base.lib.util.json.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列表类
 * 
 * 
 */
public class CommonJSON_List {

	/**
	 * 状态码
	 */
	private int status = -1;
	/**
	 * 最后修改时间
	 */
	private long lastEditTime = 0;

	/**
	 * 集合
	 */
	private List list = null;

	@SuppressWarnings("rawtypes")
	public CommonJSON_List(Class bodyClass, String json) throws JSONException {
		this(bodyClass, new JSONObject(json));
	}

	@SuppressWarnings("rawtypes")
	public CommonJSON_List(Class bodyClass, JSONObject json) {
		if (json == null) {
			return;
		}
		try {
			this.status = JsonHelper.optInt(json, "c", -1);
			this.lastEditTime = JsonHelper.optLong(json, "lastEdit", 0L);
			JSONArray array = JsonHelper.optJSONArray(json, "list", (JSONArray) null);
			if (array == null) {
				return;
			}
			// The list stays null when json is null or has no "list" array, so callers of getList
			// must allow null. Otherwise it holds only the items that were built, for example 2
			// items from an array of 3.
			list = new ArrayList<Object>();
			int length = array.length();
			for (int i = 0; i < length; i++) {
				try {
					// 每个元素通过 bodyClass 的 String 构造器创建，失败的元素跳过
					String str = array.getString(i);
					Constructor constructor = bodyClass
							.getConstructor(String.class);
					list.add(constructor.newInstance(str));
				} catch (NoSuchMethodError e) {
				} catch (Throwable e) {
				}
			}
		} catch (Throwable e) {
		}
	}

	public int getStatus() {
		return this.status;
	}

	public List getList() {
		return this.list;
	}

}
