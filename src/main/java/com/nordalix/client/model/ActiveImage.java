/*
 * Holds three image strings for one activity, one each for the list, grid and detail displays,
 * with plain getters and setters; each field is null until set.
 */
package com.nordalix.client.model;

/**
 * 活动图片Model
 */
public class ActiveImage {

    private String listViewImage;
    private String gridViewImage;
    private String detailViewImage;

    public String getListViewImage() {
        return listViewImage;
    }

    public void setListViewImage(String listViewImage) {
        this.listViewImage = listViewImage;
    }

    public String getGridViewImage() {
        return gridViewImage;
    }

    public void setGridViewImage(String gridViewImage) {
        this.gridViewImage = gridViewImage;
    }

    public String getDetailViewImage() {
        return detailViewImage;
    }

    public void setDetailViewImage(String detailViewImage) {
        this.detailViewImage = detailViewImage;
    }
}
