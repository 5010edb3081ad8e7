/*
 * Keeps an ordered list of Product entries as orders; getOrders returns the live list, so changes
 * to it show in later calls.
 */
package com.ralvivia.android.model;

import java.util.ArrayList;

public class OrderList extends BaseModel {

    protected ArrayList<Product> orders;

    public OrderList() {
        orders = new ArrayList<Product>();
    }

    public void addOrder(Product order) {
        orders.add(order);
    }

    public ArrayList<Product> getOrders() {
        return orders;
    }
}
