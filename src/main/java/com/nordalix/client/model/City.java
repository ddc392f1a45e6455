/*
 * Stores one city: a string id, its name in ctiyName, cityPinyin, province, a callPhone string and
 * the list of CityAreaInfo areas inside it. All accessors pass values through unchanged.
 */
package com.nordalix.client.model;

import java.util.ArrayList;

/**
 * 城市
 */
public class City {

    private String id;
    private String ctiyName; // 城市名
    private String cityPinyin;
    private String province;
    private String callPhone;
    /**
     * Null until the city's areas are loaded.
     */
    private ArrayList<CityAreaInfo> areaInfos;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCtiyName() {
        return ctiyName;
    }

    public void setCtiyName(String ctiyName) {
        this.ctiyName = ctiyName;
    }

    public String getCityPinyin() {
        return cityPinyin;
    }

    public void setCityPinyin(String cityPinyin) {
        this.cityPinyin = cityPinyin;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCallPhone() {
        return callPhone;
    }

    public void setCallPhone(String callPhone) {
        this.callPhone = callPhone;
    }

    public ArrayList<CityAreaInfo> getAreaInfos() {
        return areaInfos;
    }

    /**
     * Replaces the whole list reference, so passing null puts the city back into the unloaded
     * state that callers of getAreaInfos must handle.
     */
    public void setAreaInfos(ArrayList<CityAreaInfo> areaInfos) {
        this.areaInfos = areaInfos;
    }
}
