package com.ralvivia.android.model;

/**
 * One message: url holds the SUBJECT text and contentType the MESSAGE text.
 */
public class Document2 extends BaseModel {

    protected String url;
    protected String contentType;

    public Document2() {
    }

    public String getTitle() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
