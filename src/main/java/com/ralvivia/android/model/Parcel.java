package com.ralvivia.android.model;

/**
 * Shipment sorts parcels by age, and age defaults to 0, so parcels never given an age sort first
 * among non-negative ages.
 */
public class Parcel {

    private int loyaltyPoints;
    protected int age;
    protected String name;
    protected String email;
    protected String nickname;
    protected String zone;
    protected boolean active;
    private boolean verified;
    private String token;

    public Parcel() {
        this.loyaltyPoints = 0;
        this.age = 0;
        this.name = "";
        this.email = "";
        this.nickname = "";
        this.zone = "";
        this.active = false;
        this.verified = false;
        this.token = "";
    }

    public int getLoyaltyPoints() {
        return loyaltyPoints;
    }

    public void setLoyaltyPoints(int loyaltyPoints) {
        this.loyaltyPoints = loyaltyPoints;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setActive(boolean active){
        this.active = active;
    }

    public int getAge() {
        return age;
    }

    /**
     * Any int is accepted, and negative ages sort before 0.
     */
    public void setAge(int age){
        this.age = age;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setVerified(boolean verified){
        this.verified = verified;
    }

    public String getName() {
        return name;
    }

    public void setNickname(String nickname){
        this.nickname = nickname;
    }

    public String getEmail() {
        return email;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * Stored and returned as given, with no checks.
     */
    public void setToken(String token){
        this.token = token;
    }

    public String getZone() {
        return zone;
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
