/*
 * Data holder pairing a favorited activity's ID with its name, read and written through plain
 * getters and setters.
 */
package com.nordalix.client.model;

/**
 * 用户收藏的活动
 */
public class ActiveFavInfo {

    private String aid; // 活动ID
    private String aname; // 活动名称

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getAname() {
        return aname;
    }

    public void setAname(String aname) {
        this.aname = aname;
    }
}
