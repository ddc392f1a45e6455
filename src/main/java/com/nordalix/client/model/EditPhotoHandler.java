/*
 * Mutable holder for a photo's edit settings: a list position, a description and two flags, each
 * with a getter and setter. Because of the flag initializers, an object whose setters were never
 * called describes a public, non-cover photo at index 0 with a null description.
 */
package com.nordalix.client.model;

/**
 * 照片编辑时的一些基础数据处理描述
 */
public class EditPhotoHandler {
    /**
     * 照片在列表中的索引
     */
    private int index;
    /**
     * 照片描述
     */
    private String photoDesc;
    /**
     * 是否是封面
     */
    private boolean isCover = false;
    /**
     * 是否公开
     */
    private boolean isPublic = true;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getPhotoDesc() {
        return photoDesc;
    }

    public void setPhotoDesc(String photoDesc) {
        this.photoDesc = photoDesc;
    }

    public boolean isCover() {
        return isCover;
    }

    public void setCover(boolean isCover) {
        this.isCover = isCover;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }
}
