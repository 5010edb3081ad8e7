/*
 * Pairs one Shipment with an ordered list of LineItems, both created empty in the constructor;
 * sortItems reorders the list in place by ascending priority.
 */
package com.ralvivia.android.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Catalog extends BaseModel {

    protected Shipment shipment;
    protected ArrayList<LineItem> items;

    public Catalog() {
        shipment = new Shipment();
        items = new ArrayList<LineItem>();
    }

    public void addItem(LineItem item) {
        items.add(item);
    }

    public void setShipment(Shipment shipment) {
        this.shipment = shipment;
    }

    public ArrayList<LineItem> getItems() {
        return items;
    }

    public Shipment getShipment() {
        return shipment;
    }

    // Orders line items by ascending priority
    private Comparator<LineItem> itemComparator = new Comparator() {
        @Override
        public int compare(Object obj1, Object obj2) {
            return compareLineItems((LineItem) obj1, (LineItem) obj2);
        }

        // Compares with == and < rather than subtracting, so priorities such as Integer.MIN_VALUE
        // and 1 still get the right sign; the sort reads only the sign of -10, 0 or 10.
        private int compareLineItems(LineItem lineItem1, LineItem lineItem2) {
            int result = 0;
            int lineItem1Priority = lineItem1.getPriority();
            int lineItem2Priority = lineItem2.getPriority();

            if (lineItem1Priority == lineItem2Priority) {
                result = 0;
            } else if (lineItem1Priority < lineItem2Priority) {
                result = -10;
            } else if (lineItem1Priority > lineItem2Priority) {
                result = 10;
            }
            return result;
        }
    };

    /**
     * Sorts the same list getItems returns; the sort is stable, so priorities 2, 1, 2 become 1, 2,
     * 2 with the two 2s in their earlier order.
     */
    public void sortItems() {
        Collections.sort(this.items, this.itemComparator);
    }
}
