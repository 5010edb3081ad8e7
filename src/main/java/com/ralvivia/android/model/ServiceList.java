/*
 * Keeps an ordered list of Product entries as services; addService appends without checks and
 * getServices returns the live list, not a copy.
 */
package com.ralvivia.android.model;

import java.util.ArrayList;

public class ServiceList extends BaseModel {

    protected ArrayList<Product> services;

    public ServiceList() {
        services = new ArrayList<Product>();
    }

    public void addService(Product service) {
        services.add(service);
    }

    public ArrayList<Product> getServices() {
        return services;
    }
}
