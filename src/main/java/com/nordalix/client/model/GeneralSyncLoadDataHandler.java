/*
 * Groups three LinearLayout views with one untyped payload object. The views serve a data list, a
 * loading state and an empty state. The class only stores them and never shows or hides a view
 * itself.
 */
package com.nordalix.client.model;

import android.widget.LinearLayout;

/**
 * 数据加载的过程中涉及到的一些同步处理操作
 */
public class GeneralSyncLoadDataHandler {
    private LinearLayout dataListView;
    private LinearLayout dataLoadingView;
    private LinearLayout noDataView;
    /**
     * Typed as Object, so readers must cast it to the type they expect; a wrong cast fails at
     * runtime with ClassCastException.
     */
    private Object obj;

    public LinearLayout getDataListView() {
        return dataListView;
    }

    public void setDataListView(LinearLayout dataListView) {
        this.dataListView = dataListView;
    }

    public LinearLayout getDataLoadingView() {
        return dataLoadingView;
    }

    public void setDataLoadingView(LinearLayout dataLoadingView) {
        this.dataLoadingView = dataLoadingView;
    }

    public LinearLayout getNoDataView() {
        return noDataView;
    }

    public void setNoDataView(LinearLayout noDataView) {
        this.noDataView = noDataView;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }
}
