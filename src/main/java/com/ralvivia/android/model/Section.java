package com.ralvivia.android.model;

/**
 * The unauthorized orders list, kept as an InvoiceList.
 */
public class Section extends InvoiceList {
}
