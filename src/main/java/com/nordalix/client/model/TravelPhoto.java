/*
 * Plain data holder for one travel photo: its id, title, location, shooting time, image paths,
 * visibility, interaction counts, cover flag and the pixel sizes of a small and a large image. It
 * has no logic of its own. Every field is read and written through its own getter and setter, and
 * each field keeps the Java default (null, 0 or false) until it is set.
 */
package com.nordalix.client.model;

/**
 * 旅途中的照片对象
 * 
 */
public class TravelPhoto {

	// 主键
	private String id;
	// 标题
	private String title;
	// 位置
	private String[] coordinate;
	// 拍摄时间
	private String patDate;
	// 照片
	private String[] imgs;
	// 是否公开，不公开时别人看不到
	private boolean isPublic;
	// 点赞次数
	private int goodTotal;
	// 分享次数
	private int shareTotal;
	// 评论次数
	private int commentTotal;
	// 是否为封面图片
	private boolean isCover;

	// 小图宽.
	private int smallImgWidth;

	// 小图高.
	private int smallImgHeight;

	// 大图宽.
	private int bigImgWidth;

	// 大图高.
	private int bigImgHeight;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns the stored array itself, not a copy, so a caller that changes its elements changes
	 * this object too.
	 */
	public String[] getCoordinate() {
		return coordinate;
	}

	public void setCoordinate(String[] coordinate) {
		this.coordinate = coordinate;
	}

	public String getPatDate() {
		return patDate;
	}

	public void setPatDate(String patDate) {
		this.patDate = patDate;
	}

	public String[] getImgs() {
		return imgs;
	}

	/**
	 * Stores the caller's array reference as given, with no length or null check, so an empty or
	 * null array is kept unchanged.
	 */
	public void setImgs(String[] imgs) {
		this.imgs = imgs;
	}

	public boolean isPublic() {
		return isPublic;
	}

	/**
	 * Named setPublic rather than setIsPublic, which pairs it with isPublic() under JavaBean
	 * boolean naming; tools that map by property name see the property as "public".
	 */
	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}

	public int getGoodTotal() {
		return goodTotal;
	}

	public void setGoodTotal(int goodTotal) {
		this.goodTotal = goodTotal;
	}

	public int getShareTotal() {
		return shareTotal;
	}

	public void setShareTotal(int shareTotal) {
		this.shareTotal = shareTotal;
	}

	public int getCommentTotal() {
		return commentTotal;
	}

	public void setCommentTotal(int commentTotal) {
		this.commentTotal = commentTotal;
	}

	public boolean isCover() {
		return isCover;
	}

	public void setCover(boolean isCover) {
		this.isCover = isCover;
	}

	public int getSmallImgWidth() {
		return smallImgWidth;
	}

	public void setSmallImgWidth(int smallImgWidth) {
		this.smallImgWidth = smallImgWidth;
	}

	public int getSmallImgHeight() {
		return smallImgHeight;
	}

	public void setSmallImgHeight(int smallImgHeight) {
		this.smallImgHeight = smallImgHeight;
	}

	public int getBigImgWidth() {
		return bigImgWidth;
	}

	public void setBigImgWidth(int bigImgWidth) {
		this.bigImgWidth = bigImgWidth;
	}

	public int getBigImgHeight() {
		return bigImgHeight;
	}

	public void setBigImgHeight(int bigImgHeight) {
		this.bigImgHeight = bigImgHeight;
	}

}
