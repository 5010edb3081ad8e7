/*
 * Keeps an ordered list of Question entries; addRemark appends without checks and getRemarks
 * returns the live list, not a copy.
 */
package com.ralvivia.android.model;

import java.util.ArrayList;

public class RemarkList extends BaseModel {

    protected ArrayList<Question> remarks;

    public RemarkList() {
        remarks = new ArrayList<Question>();
    }

    public void addRemark(Question remark) {
        remarks.add(remark);
    }

    public ArrayList<Question> getRemarks() {
        return remarks;
    }
}
