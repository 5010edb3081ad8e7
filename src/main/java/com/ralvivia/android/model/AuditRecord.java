/*
 * Holds one audit entry: a version number, a name, a creation time, and source and comment text
 * that only the constructor sets.
 */
package com.ralvivia.android.model;

import java.util.Date;

public class AuditRecord {

    protected int version;
    protected String name;
    protected Date createdAt;
    protected String source;
    protected String comment;

    public AuditRecord() {

        version = 0;
        name = "";
        // createdAt records the moment of construction, not of any later event, until setCreatedAt
        // replaces it.
        createdAt = new Date();
        source = "";
        comment = "";
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getName() {
        return name;
    }

    public Date getCreatedAt() {
        return createdAt;
    }
}
