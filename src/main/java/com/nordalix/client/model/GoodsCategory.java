/*
 * A goods category with a string id, name and path, all stored as given. Because path is a single
 * string, any splitting into levels is left to callers.
 */
package com.nordalix.client.model;

/**
 * 商品分类
 */
public class GoodsCategory {

    private String id;
    private String name;
    private String path;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
