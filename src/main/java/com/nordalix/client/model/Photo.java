/*
 * State for one photo being prepared or uploaded: where it lives on the device, descriptive text,
 * location strings, flags for cover, upload result and visibility, and the View that shows it.
 * Fields are set one by one through setters; nothing ties photoUri to photoPath, so both must be
 * set if both are read.
 */
package com.nordalix.client.model;

import android.net.Uri;
import android.view.View;

public class Photo {
	private String photoFileName;// 文件名称
	private Uri photoUri = null;// URI 地址
	private String photoPath;// 文件路径
	private String photoCreateDate;// 创建时间
	private String photoDesc;// 照片描述
	/**
	 * A new photo starts as not the cover, not uploaded and public; these defaults hold until the
	 * setters change them.
	 */
	private boolean isCover = false; // 是否为封面照片
	private String postion;// 照片拍摄地点的经纬度
	private String address;// 照片拍摄的大概位置
	private boolean isUploadSuccess = false;// 是否上传成功
	private boolean isPublic = true;// 是否公开此图片
	/**
	 * Holds a reference to the Android View showing this photo; the view is neither created nor
	 * released here.
	 */
	private View photoView;
	
	public String getPhotoFileName() {
		return photoFileName;
	}

	public void setPhotoFileName(String photoFileName) {
		this.photoFileName = photoFileName;
	}

	public Uri getPhotoUri() {
		return photoUri;
	}

	public void setPhotoUri(Uri photoUri) {
		this.photoUri = photoUri;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public String getPhotoCreateDate() {
		return photoCreateDate;
	}

	public void setPhotoCreateDate(String photoCreateDate) {
		this.photoCreateDate = photoCreateDate;
	}

	public String getPhotoDesc() {
		return photoDesc;
	}

	public void setPhotoDesc(String photoDesc) {
		this.photoDesc = photoDesc;
	}

	public boolean isCover() {
		return isCover;
	}

	public void setCover(boolean isCover) {
		this.isCover = isCover;
	}

	public String getPostion() {
		return postion;
	}

	public void setPostion(String postion) {
		this.postion = postion;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public boolean isUploadSuccess() {
		return isUploadSuccess;
	}

	public void setUploadSuccess(boolean isUploadSuccess) {
		this.isUploadSuccess = isUploadSuccess;
	}

	public boolean isPublic() {
		return isPublic;
	}

	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}

	public View getPhotoView() {
		return photoView;
	}

	public void setPhotoView(View photoView) {
		this.photoView = photoView;
	}

	
}
