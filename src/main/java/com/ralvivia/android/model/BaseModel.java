package com.ralvivia.android.model;

/**
 * Reply fields every parsed response carries: RESPONSECODE (0 means success), RESPONSETEXT and
 * the CATEGORY text.
 */
public class BaseModel {

    protected int responseCode;
    protected String responseText;
    protected String categoryName;

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getMessage() {
        return responseText;
    }

    public void setResponseText(String responseText) {
        this.responseText = responseText;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
