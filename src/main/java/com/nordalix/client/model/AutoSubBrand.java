/*
 * Groups the series that belong to one sub-brand, holding an int id, a name and a list of
 * AutoSeries. The getter returns the list by reference, so once it is set, callers can add series
 * to it in place.
 */
package com.nordalix.client.model;

import java.util.ArrayList;

/**
 * 子品牌及其车系
 */
public class AutoSubBrand {

    private int id;
    private String name;
    /**
     * Null until set.
     */
    private ArrayList<AutoSeries> autoSeries;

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

    public ArrayList<AutoSeries> getAutoSeries() {
        return autoSeries;
    }

    public void setAutoSeries(ArrayList<AutoSeries> autoSeries) {
        this.autoSeries = autoSeries;
    }
}
