/*
 * One goods picture at three sizes, big, mid and small, each a string, plus an int index that can
 * be set. The three sizes are set independently, and none is derived from another.
 */
package com.nordalix.client.model;

/**
 * 商品图片
 */
public class GoodsPic {

    private int index;
    private String big;
    private String mid;
    private String small;

    public void setIndex(int index) {
        this.index = index;
    }

    public String getBig() {
        return big;
    }

    public void setBig(String big) {
        this.big = big;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getSmall() {
        return small;
    }

    public void setSmall(String small) {
        this.small = small;
    }
}
