/*
 * Carries the fields of one community post: its title, category, coordinate and local text, city
 * and cid, an attached Photo, the posting user's uid and uname, and a visibility flag. Plain
 * accessors store and return values unchanged, and fields without setters keep their defaults.
 */
package com.nordalix.client.model;

/**
 * 社区发帖信息
 */
public class CommnuityInfo {

    private String aid;
    private String title;
    private String category;
    private String allow_users;
    private String coordinate;
    private String local;
    /**
     * Because of this initializer, a new instance returns true from isPublic, and the class itself
     * has no method that changes the value.
     */
    private boolean isPublic = true;// 是否公开，默认公开(同 Photo)
    private String cid;
    private String city;
    private Photo photo;
    private String uid;
    private String uname;

    public String getAid() {
        return aid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getAllow_users() {
        return allow_users;
    }

    public String getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setPhoto(Photo photo) {
        this.photo = photo;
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
}
