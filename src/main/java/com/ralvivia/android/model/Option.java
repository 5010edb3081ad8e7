/*
 * Pairs an integer index with a string value, starting at 0 and ""; OrderSummary keeps a list of
 * these in insertion order.
 */
package com.ralvivia.android.model;

public class Option {

    protected int index;
    protected String value;

    public Option() {
        index = 0;
        value = "";
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
