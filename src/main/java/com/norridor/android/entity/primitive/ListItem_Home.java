/*
 * A home-page section as Gson maps it from JSON: an id, a name, and the app entries found under
 * the "list" key.
 */
package com.norridor.android.entity.primitive;

import com.google.gson.annotations.SerializedName;
import com.norridor.android.entity.deserializer.primitive.ListItem_App;

import java.io.Serializable;
import java.util.List;

/**
 * 主页
 * 
 */
public class ListItem_Home implements Serializable {

	@SerializedName("id")
	private int mId;
	@SerializedName("name")
	private String mName;
	/**
	 * Null when the JSON has no list key.
	 */
	@SerializedName("list")
	private List<ListItem_App> mList;

	public int getId() {
		return mId;
	}

	public List<ListItem_App> getList() {
		return mList;
	}

	public String getName() {
		return mName;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public void setList(List<ListItem_App> list) {
		this.mList = list;
	}

	public void setName(String name) {
		this.mName = name;
	}
}
