package com.ralvivia.android.model;

/**
 * One delivery stop's detail, field by STOP attribute: title orderNumber, subtitle latitude,
 * author longitude, publisher recipientName, isbn recipientAddress, year recipientCity, genre
 * recipientState, language recipientZip, cover recipientPhone, url timeDetails, description
 * specialInstructions, tags company, notes deliveryPriority, rating deliveryStatus.
 */
public class Book {

    protected String title;
    protected String subtitle;
    protected String author;
    protected String publisher;
    protected String isbn;
    protected String year;
    protected String genre;
    protected String language;
    protected String cover;
    protected String url;
    protected String description;
    protected String tags;
    protected String notes;
    protected int rating;

    public Book() {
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

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }
}
