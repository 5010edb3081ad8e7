/*
 * Mutable holder for one account's name, email, phone and postal fields plus a list of Note
 * objects; every string starts as "" and the note list starts empty, and of these fields only name
 * has a getter.
 */
package com.ralvivia.android.model;

import java.util.ArrayList;

public class Account {

    private String name;
    private String email;
    private String phone;
    private String city;
    private String state;
    private String address;
    private String zip;
    protected ArrayList<Note> notes;

    public Account() {
        this.name = "";
        this.email = "";
        this.phone = "";
        this.city = "";
        this.state = "";
        this.address = "";
        this.zip = "";
        notes = new ArrayList<Note>();
    }

    public String getName() {
        return name;
    }

    /**
     * Appends without checking for null or duplicates, so the same Note can be stored twice and
     * the order of calls is kept.
     */
    public void addNote(Note note) {
        notes.add(note);
    }

    public void setName(String name){
        this.name = name;
    }

    public void setEmail(String email){
        this.email = email;
    }

    public void setPhone(String phone){
        this.phone = phone;
    }

    public void setAddress(String address){
        this.address = address;
    }

    public void setZip(String zip){
        this.zip = zip;
    }

    public void setCity(String city){
        this.city = city;
    }

    public void setState(String state){
        this.state = state;
    }
}
