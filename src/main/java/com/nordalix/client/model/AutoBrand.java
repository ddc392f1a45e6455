/*
 * A mutable bean for one car brand that holds an int id, name and ename strings, a logo string and
 * one recommended dealer as a DealerInfo reference. Each accessor passes its value straight
 * through, so recommendDealerInfo reads null and id reads 0 until they are set.
 */
package com.nordalix.client.model;

/**
 * 汽车品牌
 */
public class AutoBrand {

    private int id;
    private String name;
    private String ename;
    private String logo;
    private DealerInfo recommendDealerInfo; // 推荐4S店

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEname() {
        return ename;
    }

    public void setEname(String ename) {
        this.ename = ename;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public DealerInfo getRecommendDealerInfo() {
        return recommendDealerInfo;
    }

    public void setRecommendDealerInfo(DealerInfo recommendDealerInfo) {
        this.recommendDealerInfo = recommendDealerInfo;
    }
}
