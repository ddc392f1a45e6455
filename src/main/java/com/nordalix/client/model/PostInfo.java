package com.nordalix.client.model;

import java.util.ArrayList;

/**
 * 社区帖子
 */
public class PostInfo {

	private String id; // 帖子ID
	private String aid; // 关联的活动ID
	/**
	 * The lists branch on "travel_note", "traffic" and "activity".
	 */
	private String category; // 帖子类别
	private String categoryCname; // 类别中文名
	private String title; // 标题
	private String uid; // 发帖人ID
	private String userName; // 发帖人昵称
	private String createDate; // 发帖时间
	private boolean display; // 是否显示
	private boolean isPublic; // 是否公开
	private int commentTotal; // 评论数
	private int goodTotal; // 赞数
	private int imageTotal; // 图片数
	/**
	 * Holds the first image only: [0] its small URL, [1] its normal URL. null when the post has no
	 * image.
	 */
	private String[] images; // 标题图片
	/**
	 * Pixel sizes of the two images in images; 0 when the server gave no size.
	 */
	private int smallImgWidth; // 小图宽
	private int smallImgHeight; // 小图高
	private int bigImgWidth; // 大图宽
	private int bigImgHeight; // 大图高
	private String location; // 发帖地点
	/**
	 * "wei,jin" text, split on the comma by the map link.
	 */
	private String postion; // 发帖坐标
	private String promotionID; // 关联的促销ID
	/**
	 * null when the post came without comments.
	 */
	private ArrayList<PostComment> postComments; // 最新评论

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setCategoryCname(String categoryCname) {
		this.categoryCname = categoryCname;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public boolean isDisplay() {
		return display;
	}

	public void setDisplay(boolean display) {
		this.display = display;
	}

	public void setIsPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}

	public int getCommentTotal() {
		return commentTotal;
	}

	public void setCommentTotal(int commentTotal) {
		this.commentTotal = commentTotal;
	}

	public int getGoodTotal() {
		return goodTotal;
	}

	public void setGoodTotal(int goodTotal) {
		this.goodTotal = goodTotal;
	}

	public int getImageTotal() {
		return imageTotal;
	}

	public void setImageTotal(int imageTotal) {
		this.imageTotal = imageTotal;
	}

	public String[] getImages() {
		return images;
	}

	public void setImages(String[] images) {
		this.images = images;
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

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getPostion() {
		return postion;
	}

	public void setPostion(String postion) {
		this.postion = postion;
	}

	public void setPromotionID(String promotionID) {
		this.promotionID = promotionID;
	}

	public ArrayList<PostComment> getPostComments() {
		return postComments;
	}

	public void setPostComments(ArrayList<PostComment> postComments) {
		this.postComments = postComments;
	}
}
