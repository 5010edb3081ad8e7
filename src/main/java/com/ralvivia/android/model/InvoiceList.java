/*
 * Keeps an ordered list of Product entries as invoices; addInvoice appends without checks and
 * getInvoices returns the live list, not a copy.
 */
package com.ralvivia.android.model;

import java.util.ArrayList;

public class InvoiceList extends BaseModel {

    protected ArrayList<Product> invoices;

    public InvoiceList() {
        invoices = new ArrayList<Product>();
    }

    public void addInvoice(Product invoice) {
        invoices.add(invoice);
    }

    public ArrayList<Product> getInvoices() {
        return invoices;
    }
}
