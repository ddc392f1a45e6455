/*
 * Plain data holder for one activity comment: its time, the commenting user's ID and name, the
 * text, a comment count, and the int fields attitude, display, quality and speed. It is filled
 * through setters.
 */
package com.nordalix.client.model;

import java.util.Date;

/**
 * 活动评论
 */
public class ActiveComment {

    /**
     * Null when the server date could not be parsed.
     */
    private Date at;
    /**
     * attitude, display, quality, speed and car can be set but have no getter in this class.
     */
    private int attitude;
    private String by; // 评论用户ID
    private String name;
    private String car;
    private int display;
    private int quality;
    private int sumComment;
    private int speed;
    private String text;

    public Date getAt() {
        return at;
    }

    public void setAt(Date at) {
        this.at = at;
    }

    public void setAttitude(int attitude) {
        this.attitude = attitude;
    }

    public String getBy() {
        return by;
    }

    public void setBy(String by) {
        this.by = by;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCar(String car) {
        this.car = car;
    }

    public void setDisplay(int display) {
        this.display = display;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int getSumComment() {
        return sumComment;
    }

    public void setSumComment(int sumComment) {
        this.sumComment = sumComment;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
