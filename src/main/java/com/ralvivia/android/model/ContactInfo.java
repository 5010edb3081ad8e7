/*
 * Plain bean of eighteen contact fields covering names, postal address, phones, web, company and
 * grouping text, each read and written by its own getter and setter with no checks or conversion.
 */
package com.ralvivia.android.model;

public class ContactInfo {
    /**
     * The class declares no constructor, so every field starts as null rather than "", and a
     * getter called before its setter returns null.
     */
    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    private String address;
    private String city;
    private String state;
    private String zip;
    private String country;
    private String company;
    private String title;
    private String website;
    private String notes;
    private String fax;
    private String mobile;
    private String department;
    private String region;
    private String label;

    /**
     * Getters return the stored reference directly; none substitutes "" or any other default for a
     * field that was never set.
     */
    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }

    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }

    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }

    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }

    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }

    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }

    public String getState() { return state; }
    public void setState(String state) { this.state = state; }

    public String getZip() { return zip; }
    public void setZip(String zip) { this.zip = zip; }

    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }

    public String getCompany() { return company; }
    public void setCompany(String company) { this.company = company; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getWebsite() { return website; }
    public void setWebsite(String website) { this.website = website; }

    /**
     * notes is one free-text string here, unlike Account, which keeps a list of Note objects.
     */
    public String getNotes() { return notes; }
    public void setNotes(String notes) { this.notes = notes; }

    public String getFax() { return fax; }
    public void setFax(String fax) { this.fax = fax; }

    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }

    public String getDepartment() { return department; }
    public void setDepartment(String department) { this.department = department; }

    public String getRegion() { return region; }
    public void setRegion(String region) { this.region = region; }

    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
}
