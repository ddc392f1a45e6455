/*
 * Groups a category label with its list of car pictures. The list reference is stored and returned
 * as is, and both fields are null until set.
 */
package com.nordalix.client.model;

import java.util.ArrayList;

/**
 * AutoAblum车辆图片相薄
 */
public class AutoAblum {
    /**
     * 类型--如外观
     */
    private String category;
    /**
     * 图片列表
     */
    private ArrayList<AutoPic> pics;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public ArrayList<AutoPic> getPics() {
        return pics;
    }

    public void setPics(ArrayList<AutoPic> pics) {
        this.pics = pics;
    }
}
