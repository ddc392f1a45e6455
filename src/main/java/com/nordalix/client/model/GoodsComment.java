/*
 * Holds one review of a goods item, with the writer's userID and userName, an int score, the
 * review text in desc and commentDate as text. All values pass through the accessors unchanged.
 */
package com.nordalix.client.model;

/**
 * 商品评论
 */
public class GoodsComment {

    private String userID;
    private String userName;
    /**
     * There is no range check, so negative or large values are kept as given, and the field reads
     * 0 before setScore is called.
     */
    private int score;
    private String desc;
    private String commentDate;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCommentDate() {
        return commentDate;
    }

    public void setCommentDate(String commentDate) {
        this.commentDate = commentDate;
    }
}
