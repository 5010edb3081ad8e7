package com.ralvivia.android.model;

/**
 * A stored signature and picture of one order: key is the order id, mimeType the signature name,
 * data the signature image and picture the picture image.
 */
public class Attachment {

    protected String key;
    protected String mimeType;
    protected byte[] data;
    protected byte[] picture;

    public Attachment() {
    }

    public Attachment(String key, String mimeType, byte[] data, byte[] picture) {
        this.key = key;
        this.mimeType = mimeType;
        this.data = data;
        this.picture = picture;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getPicture() {
        return picture;
    }

    public void setPicture(byte[] picture) {
        this.picture = picture;
    }
}
