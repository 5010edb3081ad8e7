/*
 * Holds one delivery stop: its stop number, recipient, order number, coordinates as strings, a
 * delivery status code, active and verified flags, and a token; Shipment orders its parcels
 * through getStopNumber.
 */
package com.ralvivia.android.model;

/**
 * Shipment sorts parcels by stopNumber, and stopNumber defaults to 0, so parcels never given a stop
 * number sort first among non-negative stop numbers.
 */
public class Parcel {

    /**
     * No range is enforced on deliveryStatus; any int is stored as given and returned unchanged.
     */
    private int deliveryStatus;
    protected int stopNumber;
    /**
     * Latitude and longitude are kept as strings, not numbers, and start as ""; nothing here
     * parses or range-checks them, so a value like "abc" is stored unchanged.
     */
    protected String longitude;
    protected String recipientName;
    protected String orderNumber;
    protected String latitude;
    /**
     * active and verified both start false and change only through their setters.
     */
    protected boolean active;
    private boolean verified;
    /**
     * token starts as "" and is stored and returned unchanged.
     */
    private String token;

    public Parcel() {
        this.deliveryStatus = 0;
        this.stopNumber = 0;
        this.longitude = "";
        this.recipientName = "";
        this.orderNumber = "";
        this.latitude = "";
        this.active = false;
        this.verified = false;
        this.token = "";
    }

    public int getDeliveryStatus() {
        return deliveryStatus;
    }

    public void setDeliveryStatus(int deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setActive(boolean active){
        this.active = active;
    }

    public int getStopNumber() {
        return stopNumber;
    }

    /**
     * Any int is accepted, and negative stop numbers sort before 0.
     */
    public void setStopNumber(int stopNumber){
        this.stopNumber = stopNumber;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public void setVerified(boolean verified){
        this.verified = verified;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setOrderNumber(String orderNumber){
        this.orderNumber = orderNumber;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setToken(String token){
        this.token = token;
    }

    public String getLatitude() {
        return latitude;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isVerified() {
        return verified;
    }

    public String getToken() {
        return token;
    }
}
