/*
 * Groups the photos of one folder under that folder's name.
 */
package com.norridor.android.entity;

import java.util.ArrayList;

/**
 * 手机中照片信息文件夹信息
 * 
 * 
 */
public class PhotoFolderInfo {

	// 文件夹名称
	private String folderName;
	// 照片信息
	private ArrayList<PhotoInfo> photoInfos;

	/**
	 * Stores the list reference as given, so later changes to that list show here.
	 */
	public PhotoFolderInfo(String folderName, ArrayList<PhotoInfo> photoInfos) {
		this.folderName = folderName;
		this.photoInfos = photoInfos;
	}

	public String getFolderName() {
		return folderName;
	}

	/**
	 * Uses raw ArrayList, so elements come back typed as Object.
	 */
	public ArrayList getPhotoInfos() {
		return photoInfos;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public void setPhotoInfos(ArrayList photoInfos) {
		this.photoInfos = photoInfos;
	}

}
