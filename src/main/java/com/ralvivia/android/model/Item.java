package com.ralvivia.android.model;

/**
 * The local sync state of one order or stop: code is its id, then its sync status, delivery
 * status and description.
 */
public class Item {

    protected String code;
    protected String syncStatus;
    protected int deliveryStatus;
    protected String description;

    public Item() {
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(String syncStatus) {
        this.syncStatus = syncStatus;
    }

    public int getDeliveryStatus() {
        return deliveryStatus;
    }

    public void setDeliveryStatus(int deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
