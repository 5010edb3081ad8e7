/*
 * Groups invoices under a code; size is stored separately by setSize and is not recomputed when
 * addInvoice grows the list, so the two can differ.
 */
package com.ralvivia.android.model;

import java.util.ArrayList;

public class Batch extends BaseModel {

    protected String code;
    protected int size;
    protected ArrayList<Invoice> invoices;

    public Batch() {
        code = "";
        size = 0;
        invoices = new ArrayList<Invoice>();
    }

    public void addInvoice(Invoice invoice) {
        invoices.add(invoice);
    }

    public void setCode(String code) {
        this.code = code;
    }

    public ArrayList<Invoice> getInvoices() {
        return invoices;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
