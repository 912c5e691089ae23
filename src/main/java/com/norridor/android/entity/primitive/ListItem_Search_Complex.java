/*
 * One named group of search results: a raw List plus an int type. Because the list is untyped,
 * mType, one of the four TYPE_ codes, is what tells what kind of element it holds.
 */
package com.norridor.android.entity.primitive;

import java.io.Serializable;
import java.util.List;

/**
 * 每个ListItem_Search_Complex中的list是一个确定类型的项目
 */
public class ListItem_Search_Complex implements Serializable {

	/**
	 * Nothing here checks that mType matches the elements actually stored in mList.
	 */
	public static final int TYPE_APP = 1;
	public static final int TYPE_GIFT = 2;
	public static final int TYPE_COMMUNITY = 3;
    public static final int TYPE_ESSAY = 4;
	private String mName;
	private List mList;
	private int mType;

	public List getList() {
		return mList;
	}

	public String getName() {
		return mName;
	}

	public int getType() {
		return mType;
	}

	public void setList(List list) {
		this.mList = list;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public void setType(int type) {
		this.mType = type;
	}

}
