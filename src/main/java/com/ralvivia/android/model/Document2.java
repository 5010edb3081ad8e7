package com.ralvivia.android.model;

/**
 * One message: title holds the SUBJECT text and content the MESSAGE text.
 */
public class Document2 extends BaseModel {

    protected String title;
    protected String content;

    public Document2() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
