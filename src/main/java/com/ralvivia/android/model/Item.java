package com.ralvivia.android.model;

/**
 * The local sync state of one order or stop: code is its id, name the sync status, count the
 * delivery status.
 */
public class Item {

    protected String code;
    protected String name;
    protected int count;
    protected String description;

    public Item() {
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatusCode() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
