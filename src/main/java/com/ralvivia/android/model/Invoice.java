/*
 * Holds one invoice's quantity, identifiers, parties, dates and free-text fields, each exposed by
 * a plain setter and getter. Strings start as "", quantity as 0 and both dates as null, so only
 * getIssuedAt and getDueDate can return null on a fresh instance.
 */
package com.ralvivia.android.model;

import java.util.Date;

public class Invoice extends BaseModel {

    protected int quantity;
    protected String serialNumber;
    protected String vendor;
    protected String origin;
    protected String destination;
    protected String customer;
    protected String category;
    protected String groupCode;
    protected String unit;
    protected Date issuedAt;
    protected String description;
    protected String notes;
    protected String memo;
    protected Date dueDate;
    protected String reviewer;
    protected String approver;
    /**
     * status2 is written by setStatus and read by getStatus2; there is no getStatus, so the two
     * differently named methods must be used as a pair.
     */
    protected String status2;
    protected String tag;

    public Invoice() {
        quantity = 0;
        serialNumber = "";
        vendor = "";
        origin = "";
        destination = "";
        customer = "";
        category = "";
        groupCode = "";
        unit = "";
        // issuedAt and dueDate stay null until set, so callers formatting them must check for null
        // first.
        issuedAt = null;
        description = "";
        notes = "";
        memo = "";
        dueDate = null;
        reviewer = "";
        approver = "";
        status2 = "";
        tag = "";
    }

    /**
     * Stores the Date reference as passed, so later changes made through the caller's Date object
     * show up in getIssuedAt.
     */
    public void setIssuedAt(Date issuedAt) {
        this.issuedAt = issuedAt;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    /**
     * Any int is stored, including zero or negatives; nothing ties quantity to any other field.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getVendor() {
        return vendor;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getOrigin() {
        return origin;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDestination() {
        return destination;
    }

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    public String getCustomer() {
        return customer;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getCategory() {
        return category;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGroupCode() {
        return groupCode;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getUnit() {
        return unit;
    }

    public void setMemo(String memo) {
        this.memo = memo; 
    }

    public Date getIssuedAt() {
        return issuedAt;
    }

    public void setReviewer(String reviewer) {
        this.reviewer = reviewer; 
    }

    public String getDescription() {
        return description; 
    }

    public void setApprover(String approver) {
        this.approver = approver;  
    }

    public String getNotes() {
        return notes;
    }

    /**
     * Stores into status2, the field getStatus2 returns, so setStatus("open") followed by
     * getStatus2() yields "open".
     */
    public void setStatus(String status) {
        this.status2 = status; 
    }

    public String getMemo() {
        return memo;
    }

    public void setTag(String tag) {
        this.tag = tag; 
    }

    public Date getDueDate() {
        return dueDate;
    }

    public String getReviewer() {
        return reviewer;
    }

    public String getApprover() {
        return approver; 
    }

    public String getStatus2() {
        return status2; 
    }

    public String getTag() {
        return tag; 
    }
}
