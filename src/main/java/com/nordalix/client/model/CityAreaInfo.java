/*
 * Pairs an area's string id with its areaName, and City keeps a list of these for one city.
 */
package com.nordalix.client.model;

/**
 * 城市区域
 */
public class CityAreaInfo {

    private String id;
    private String areaName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }
}
