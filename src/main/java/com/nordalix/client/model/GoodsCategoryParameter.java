/*
 * Holds one parameter: an id, a name, an array of string values and a flag, each with a getter and
 * setter. The array is stored and returned by reference, so writing into the array returned by
 * getParameValue changes this object.
 */
package com.nordalix.client.model;

public class GoodsCategoryParameter {
    private String id;
    private String paramName;
    private String[] parameValue;
    /**
     * Defaults to false when never set.
     */
    private boolean isOrderSelect;

    public String getParamName() {
        return paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public String[] getParameValue() {
        return parameValue;
    }

    public void setParameValue(String[] parameValue) {
        this.parameValue = parameValue;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isOrderSelect() {
        return isOrderSelect;
    }

    public void setOrderSelect(boolean isOrderSelect) {
        this.isOrderSelect = isOrderSelect;
    }
}
