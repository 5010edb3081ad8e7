/*
 * Holds a line's id, description, priority and status; Catalog and OrderSummary sort their lists
 * by priority in ascending order, so a lower value comes first.
 */
package com.ralvivia.android.model;

public class LineItem {

    protected String description;
    protected int id;
    protected int priority;
    protected int status;

    public LineItem() {
        id = 0;
        description = "";
        // priority defaults to 0, so items never given one sort ahead of any positive priority and
        // after negative ones.
        priority = 0;
        status = 0;
    }

    public int getId() {
        return id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
