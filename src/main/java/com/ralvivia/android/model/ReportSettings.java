/*
 * Holds page and layout settings for a report: eight int measures or counts and eight text pieces
 * such as header, footer and logo. Ints start at 0 and strings at "", and no setter checks range,
 * so a width of -5 or copies of 0 are stored as given.
 */
package com.ralvivia.android.model;

public class ReportSettings extends BaseModel {

    /**
     * The eight string fields have setters but no getters, so from outside this class they can be
     * written but not read back.
     */
    protected String title2;
    protected int width;
    protected String header;
    protected int margin;
    protected String footer;
    protected int height;
    protected String prefix;
    protected int depth;
    protected String suffix;
    protected int columns;
    protected String subtitle;
    protected int rows;
    protected String logo;
    protected int copies;
    protected String caption;
    protected int spacing;

    public ReportSettings() {

        // Every numeric field starts at 0, so a report that never sets width or height has zero
        // size as far as this object records.
        width = 0;
        height = 0;
        depth = 0;
        margin = 0;
        spacing = 0;
        columns = 0;
        rows = 0;
        copies = 0;
        title2 = "";
        subtitle = "";
        caption = "";
        header = "";
        footer = "";
        logo = "";
        prefix = "";
        suffix = "";
    }

    public void setTitle2(String title2) {
        this.title2 = title2;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public int getWidth() {
        return width;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getMargin() {
        return margin; 
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public int getHeight() {
        return height;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setHeight(int height) {
        this.height = height; 
    }

    public int getDepth() {
        return depth;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle; 
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public int getColumns() {
        return columns;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * Any int is stored, including 0 and negatives; columns and rows are independent, and nothing
     * here multiplies or cross-checks them.
     */
    public void setColumns(int columns) {
        this.columns = columns;
    }

    public int getRows() {
        return rows;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public int getCopies() {
        return copies;
    }

    public void setCopies(int copies) {
        this.copies = copies;
    }

    public int getSpacing() {
        return spacing;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }
}
