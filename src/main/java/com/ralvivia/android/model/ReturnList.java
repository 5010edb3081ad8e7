/*
 * Keeps an ordered list of Product entries as returns; addReturn appends without checks and
 * getReturns returns the live list, not a copy.
 */
package com.ralvivia.android.model;

import java.util.ArrayList;

public class ReturnList extends BaseModel {

    protected ArrayList<Product> returns;

    public ReturnList() {
        returns = new ArrayList<Product>();
    }

    public void addReturn(Product product) {
        returns.add(product);
    }

    public ArrayList<Product> getReturns() {
        return returns;
    }
}
