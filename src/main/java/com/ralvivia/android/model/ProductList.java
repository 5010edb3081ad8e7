/*
 * Keeps an ordered list of Product entries; addProduct appends without checks and getProducts
 * returns the live list, not a copy.
 */
package com.ralvivia.android.model;

import java.util.ArrayList;

public class ProductList extends BaseModel {

    protected ArrayList<Product> products;

    public ProductList() {
        products = new ArrayList<Product>();
    }

    public void addProduct(Product product) {
        products.add(product);
    }

    public ArrayList<Product> getProducts() {
        return products;
    }
}
