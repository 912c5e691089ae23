/*
 * Describes one tab: its display name, an int id, a new-content flag and an int image resource.
 * All four values are set in the constructor and can be replaced later through setters. The
 * ESSAY_TAB constants give fixed int codes for tab kinds.
 */
package com.norridor.android.entity;

public class ListItem_GameTabs {

	/**
	 * These codes are 0 to 3 and 5 to 8; no constant uses 4.
	 */
	public static final int ESSAY_TAB_ALL = 0;
	public static final int ESSAY_TAB_HOT = 1;
	public static final int ESSAY_TAB_NEWEST = 2;
	public static final int ESSAY_TAB_NEWS = 3;
	public static final int ESSAY_TAB_SELF_PIC = 5;
	public static final int ESSAY_TAB_STRATEGY = 6;
	public static final int ESSAY_TAB_QUESTION_HELP = 7;
	public static final int ESSAY_TAB_COMMUNITY_ACTIVITY = 8;

	// Tab Name
	private String mName;

	// Tab Real Id
	private int mRealId;

	// Has New Content Flag
	private boolean mHasNewContent;

	// Tab Img
	private int mImgResourceId;

	/**
	 * Arguments are stored in order: name, real id, new-content flag, then image resource id.
	 */
	public ListItem_GameTabs(String name, int realId, boolean hasNewContent,
			int imgResId) {
		mName = name;
		mRealId = realId;
		mHasNewContent = hasNewContent;
		mImgResourceId = imgResId;
	}

	public int getImgResourceId() {
		return mImgResourceId;
	}

	public String getName() {
		return mName;
	}

	public int getRealId() {
		return mRealId;
	}

	public boolean isHasNewContent() {
		return mHasNewContent;
	}

	public void setHasNewContent(boolean hasNewContent) {
		mHasNewContent = hasNewContent;
	}

	public void setImgResourceId(int imgResourceId) {
		mImgResourceId = imgResourceId;
	}

	public void setName(String name) {
		mName = name;
	}

	public void setRealId(int realId) {
		mRealId = realId;
	}
}
