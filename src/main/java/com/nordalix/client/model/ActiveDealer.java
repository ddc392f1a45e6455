/*
 * Data holder linking an activity ID to a participating dealer's ID and name; the activity ID can
 * be set but has no getter.
 */
package com.nordalix.client.model;

/**
 * 活动参与商家
 */
public class ActiveDealer {

    private String aid; // 活动ID
    private String did; // 商家ID
    private String dname; // 商家名称

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getDname() {
        return dname;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }
}
