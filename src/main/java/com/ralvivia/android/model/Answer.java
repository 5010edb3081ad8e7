package com.ralvivia.android.model;

/**
 * One route summary of a driver: order is the route id, text the route name, hint the order
 * count and image the delivered count.
 */
public class Answer {

    protected int order;
    protected String text;
    protected String hint;
    protected String image;
    protected boolean selected;

    public Answer() {
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
