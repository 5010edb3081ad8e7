package com.ralvivia.android.model;

import java.util.ArrayList;

/**
 * The undelivered orders list: the orders as segments and the undelivered reasons as layers.
 */
public class Document extends BaseModel {

    protected ArrayList<Product> segments;
    protected ArrayList<Payment> layers;
    protected boolean refreshRequired;

    public Document() {
        segments = new ArrayList<Product>();
    }

    public void addSegment(Product segment) {
        segments.add(segment);
    }

    public ArrayList<Product> getSegments() {
        return segments;
    }

    public void setSegments(ArrayList<Product> segments) {
        this.segments = segments;
    }

    public ArrayList<Payment> getReasons() {
        return layers;
    }

    public void setLayers(ArrayList<Payment> layers) {
        this.layers = layers;
    }

    public void setRefreshRequired(boolean refreshRequired) {
        this.refreshRequired = refreshRequired;
    }
}
