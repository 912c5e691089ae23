/*
 * Describes one photo: id, file path, folder name, size and last modified time. Two PhotoInfo
 * objects are equal when their file paths are equal, whatever the other fields hold.
 */
package com.norridor.android.entity;

import java.io.Serializable;

/**
 * 手机中照片信息
 * 
 * 
 */
public class PhotoInfo implements Serializable {

	private int photoId;
	// 原始文件路径
	private String originalFilePath;
	// 所属文件夹名
	private String folderName;
	// 原图宽度
	private int width;
	// 原图高度
	private int height;
	// 照片上次被修改的时间
	private long lastModified;

	public int getPhotoId() {
		return photoId;
	}

	public void setPhotoId(int photoId) {
		this.photoId = photoId;
	}

	public String getOriginalFilePath() {
		return originalFilePath;
	}

	public void setOriginalFilePath(String originalFilePath) {
		this.originalFilePath = originalFilePath;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	@Override
	public boolean equals(Object o) {
		// Equality needs a non-null path on this object and a PhotoInfo argument; with a null path
		// this object equals nothing, itself included.
		if (originalFilePath != null && o instanceof PhotoInfo) {
			PhotoInfo photoInfo = (PhotoInfo) o;
			return originalFilePath.equals(photoInfo.getOriginalFilePath());
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Matches equals: equal paths give equal hashes, and a null path hashes to 0.
		return originalFilePath != null ? originalFilePath.hashCode() : 0;
	}
}
