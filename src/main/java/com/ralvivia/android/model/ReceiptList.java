/*
 * Keeps an ordered list of Metadata entries; addReceipt appends without checks and getReceipts
 * returns the live list, not a copy.
 */
package com.ralvivia.android.model;

import java.util.ArrayList;

public class ReceiptList extends BaseModel {

    protected ArrayList<Metadata> receipts;

    public ReceiptList() {
        receipts = new ArrayList<Metadata>();
    }

    public void addReceipt(Metadata receipt) {
        receipts.add(receipt);
    }

    public ArrayList<Metadata> getReceipts() {
        return receipts;
    }
}
