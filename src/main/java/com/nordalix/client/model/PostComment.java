package com.nordalix.client.model;

/**
 * 帖子评论
 */
public class PostComment {

	private String commentID; // 评论ID
	private String uid; // 评论人ID
	private String uname; // 评论人昵称
	/**
	 * HTML text; the lists pass it through Html.fromHtml.
	 */
	private String content; // 评论内容
	/**
	 * "yyyy-MM-dd HH:mm:ss", the pattern the lists give DateUtil.dateDiff.
	 */
	private String commentDate; // 评论时间
	private String atWho; // 回复的对象

	public String getCommentID() {
		return commentID;
	}

	public void setCommentID(String commentID) {
		this.commentID = commentID;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCommentDate() {
		return commentDate;
	}

	public void setCommentDate(String commentDate) {
		this.commentDate = commentDate;
	}

	public void setAtWho(String atWho) {
		this.atWho = atWho;
	}
}
