/*
 * Carries the outcome of one photo upload: the raw JSON reply, the photo's file name and location,
 * its index and the related CommnuityInfo. It only stores these values; the JSON text is not
 * parsed here.
 */
package com.nordalix.client.model;

public class PhotoUploadResultHandler {
	private String resultJSON;// 结果返回详细值
	private String photoFileName;// 照片文件存放全名
	private String photoURI;// 照片存放路径
	/**
	 * Primitive int, so it reads 0 when never set.
	 */
	private int index; 
	private CommnuityInfo commnuityInfo;
	public String getResultJSON() {
		return resultJSON;
	}
	public void setResultJSON(String resultJSON) {
		this.resultJSON = resultJSON;
	}
	public String getPhotoFileName() {
		return photoFileName;
	}
	public void setPhotoFileName(String photoFileName) {
		this.photoFileName = photoFileName;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public CommnuityInfo getCommnuityInfo() {
		return commnuityInfo;
	}
	public void setCommnuityInfo(CommnuityInfo commnuityInfo) {
		this.commnuityInfo = commnuityInfo;
	}
	public String getPhotoURI() {
		return photoURI;
	}
	public void setPhotoURI(String photoURI) {
		this.photoURI = photoURI;
	}
	
}
