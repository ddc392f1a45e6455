/*
 * A name/value parameter node that can nest, since childParam holds more nodes of the same type
 * and forms a tree whose depth the class does not limit.
 */
package com.nordalix.client.model;

import java.util.ArrayList;

/**
 * 车型参数; a top-level parameter holds its entries in childParam.
 */
public class AutoParam {

    private String name;
    private String value;
    /**
     * The getter returns this same list, so edits made through it change this node's children
     * directly.
     */
    private ArrayList<AutoParam> childParam;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public ArrayList<AutoParam> getChildParam() {
        return childParam;
    }

    public void setChildParam(ArrayList<AutoParam> childParam) {
        this.childParam = childParam;
    }
}
