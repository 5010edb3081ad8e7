/*
 * Collects a Book of totals, a list of Options, a revision number and a list of LineItems, and
 * sortLines reorders the lines in place by ascending priority. Options keep insertion order, and
 * revision starts at 0 by Java default because the constructor leaves it unset.
 */
package com.ralvivia.android.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class OrderSummary extends BaseModel {

    protected Book totals;
    protected ArrayList<Option> options;
    protected int revision;
    protected ArrayList<LineItem> lines;

    public OrderSummary() {
        totals = new Book();
        options = new ArrayList<Option>();
        lines = new ArrayList<LineItem>();
    }

    public void setTotals(Book totals) {
        this.totals = totals;
    }

    public void addLine(LineItem line) {
        lines.add(line);
    }

    public void addOption(Option option) {
        options.add(option);
    }

    public ArrayList<LineItem> getLines() {
        return lines;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    public ArrayList<Option> getOptions() {
        return options;
    }

    public Book getTotals() {
        return totals;
    }

    // Orders line items by ascending priority
    private Comparator<LineItem> lineComparator = new Comparator() {
        @Override
        public int compare(Object obj1, Object obj2) {
            return compareLineItems((LineItem) obj1, (LineItem) obj2);
        }

        // Uses comparisons rather than subtraction, so extreme priorities cannot overflow into the
        // wrong sign; equal priorities return 0 and leave the pair in place.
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
     * Sorts the same list getLines returns; the sort is stable, so lines with priorities 5, 3, 5
     * become 3, 5, 5 and the two 5s keep their order.
     */
    public void sortLines() {
        Collections.sort(this.lines, this.lineComparator);
    }

    public int getRevision() {
        return revision;
    }
}
