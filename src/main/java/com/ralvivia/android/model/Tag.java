/*
 * Holds a level, label and color code that the constructor never assigns, so level starts at 0 and
 * both strings at null; label and colorCode have setters but no getters.
 */
package com.ralvivia.android.model;

public class Tag {

    protected int level;
    protected String label;
    protected String colorCode;

    public Tag() {
        super();
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }
}
