/*
 * Pairs one download task record with a checked flag, for a list where the user picks apps to
 * clear.
 */
package com.norridor.android.entity;

import com.norridor.android.entity.deserializer.primitive.AppDownloadTaskVo;

/**
 * 清理应用管理界面需要的数据模型
 * 
 */
public class PackageClearModel {

	// 是否选中
	private boolean mIsChecked;
	// 信息
	private AppDownloadTaskVo mInfo;

	public AppDownloadTaskVo getInfo() {
		return mInfo;
	}

	public boolean isChecked() {
		return mIsChecked;
	}

	public void setChecked(boolean isChecked) {
		mIsChecked = isChecked;
	}

	public void setInfo(AppDownloadTaskVo info) {
		mInfo = info;
	}

}
