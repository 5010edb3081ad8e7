package com.ralvivia.android.model;

/**
 * One delivery zone, field by ZoneItem attribute: title name, subtitle priority, width
 * notDelivered, height notDesigned, x designed, y saved, count onTruck, total delivered.
 */
public class Metadata {

    protected String title;
    protected String subtitle;
    protected int width;
    protected int height;
    protected int x;
    protected int y;
    protected int count;
    protected int total;

    public Metadata() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
