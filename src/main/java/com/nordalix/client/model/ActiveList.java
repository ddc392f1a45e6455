/*
 * Pairs a list of activities with a total count. total is set separately and need not equal the
 * list's size.
 */
package com.nordalix.client.model;

import java.util.ArrayList;

public class ActiveList {
    private ArrayList<ActiveInfo> activeInfos;

    private int total;

    public ArrayList<ActiveInfo> getActiveInfos() {
        return activeInfos;
    }

    public void setActiveInfos(ArrayList<ActiveInfo> activeInfos) {
        this.activeInfos = activeInfos;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
