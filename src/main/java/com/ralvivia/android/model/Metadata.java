package com.ralvivia.android.model;

/**
 * One delivery zone, each field named after its ZoneItem attribute.
 */
public class Metadata {

    protected String name;
    protected String priority;
    protected int notDelivered;
    protected int notDesigned;
    protected int designed;
    protected int saved;
    protected int onTruck;
    protected int delivered;

    public Metadata() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public int getNotDelivered() {
        return notDelivered;
    }

    public void setNotDelivered(int notDelivered) {
        this.notDelivered = notDelivered;
    }

    public int getNotDesigned() {
        return notDesigned;
    }

    public void setNotDesigned(int notDesigned) {
        this.notDesigned = notDesigned;
    }

    public int getDesigned() {
        return designed;
    }

    public void setDesigned(int designed) {
        this.designed = designed;
    }

    public int getSaved() {
        return saved;
    }

    public void setSaved(int saved) {
        this.saved = saved;
    }

    public int getOnTruck() {
        return onTruck;
    }

    public void setOnTruck(int onTruck) {
        this.onTruck = onTruck;
    }

    public int getDelivered() {
        return delivered;
    }

    public void setDelivered(int delivered) {
        this.delivered = delivered;
    }
}
