/*
 * Models one insurance item with its option strings and the way they are chosen. optionSelectType
 * selects between a single choice kept in selectedItemOptions and several choices kept in tempMap,
 * and defaultSelected is stored alongside them.
 */
package com.nordalix.client.model;

import java.util.HashMap;

/**
 * 险种
 */
public class InsuranceItem {

    private String id;
    private String itemName;
    /**
     * Any other int is stored too, and the field reads 0 before setOptionSelectType is called,
     * which matches neither 1 nor 2.
     */
    private int optionSelectType; // 1 单选, 2 多选
    private boolean defaultSelected;
    private String[] itemOptions;
    private String selectedItemOptions; // 单选时所选子项
    /**
     * 多选时所选子项. Callers add and remove options through the getter, so it starts empty.
     */
    private HashMap<String, String> tempMap = new HashMap<String, String>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getOptionSelectType() {
        return optionSelectType;
    }

    public void setOptionSelectType(int optionSelectType) {
        this.optionSelectType = optionSelectType;
    }

    public boolean isDefaultSelected() {
        return defaultSelected;
    }

    public void setDefaultSelected(boolean defaultSelected) {
        this.defaultSelected = defaultSelected;
    }

    public String[] getItemOptions() {
        return itemOptions;
    }

    public void setItemOptions(String[] itemOptions) {
        this.itemOptions = itemOptions;
    }

    public String getSelectedItemOptions() {
        return selectedItemOptions;
    }

    public void setSelectedItemOptions(String selectedItemOptions) {
        this.selectedItemOptions = selectedItemOptions;
    }

    /**
     * Returns the map itself, not a copy, so put and remove on it edit this item's selections.
     * There is no setter, so the same map instance lasts as long as the item.
     */
    public HashMap<String, String> getTempMap() {
        return tempMap;
    }
}
