/*
 * Holds one note's text and author, both starting as "" and, with no getters, readable only inside
 * this class.
 */
package com.ralvivia.android.model;

public class Note {

    private String text;
    private String author;

    public Note() {
        this.text = "";
        this.author = "";
    }

    public void setText(String text){
        this.text = text;
    }

    public void setAuthor(String author){
        this.author = author;
    }
}
