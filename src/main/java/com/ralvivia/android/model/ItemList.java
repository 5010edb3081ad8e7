package com.ralvivia.android.model;

import java.util.ArrayList;

/**
 * Starts empty and keeps insertion order; getMessages returns the live list.
 */
public class ItemList extends BaseModel {

    protected ArrayList<AuditRecord> items;

    public ItemList() {
        items = new ArrayList<AuditRecord>();
    }

    public void addItem(AuditRecord item) {
        items.add(item);
    }

    public ArrayList<AuditRecord> getMessages() {
        return items;
    }
}
