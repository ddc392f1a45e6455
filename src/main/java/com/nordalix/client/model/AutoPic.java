/*
 * A picture of a car model with an int id, a title, and two URL strings, one for the source image
 * and one for a small version. All values are stored as given.
 */
package com.nordalix.client.model;

/**
 * 车型图片
 */
public class AutoPic {

    private int id;
    private String title;
    private String srcPicUrl;
    private String smallPicUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSrcPicUrl() {
        return srcPicUrl;
    }

    public void setSrcPicUrl(String srcPicUrl) {
        this.srcPicUrl = srcPicUrl;
    }

    public String getSmallPicUrl() {
        return smallPicUrl;
    }

    public void setSmallPicUrl(String smallPicUrl) {
        this.smallPicUrl = smallPicUrl;
    }
}
