/*
 * Orders AuditRecord objects newest first by createdAt, placing null records before non-null ones.
 * The raw compare casts both arguments, so objects of other types throw ClassCastException.
 */
package com.ralvivia.android.util;

import com.ralvivia.android.model.AuditRecord;

import java.util.Comparator;

/**
 * Sorts records by creation date, newest first
 */
public class ItemComparator implements Comparator {

  public int compareItems(AuditRecord aa, AuditRecord bb) {
    int flag = 0;
    if (aa == null) {
      if (bb == null) {
        flag = 0;
      } else {
        flag = -1;
      }
    } else if (bb == null) {
      flag = 1;
    } else {
      flag = 2;
    }
    return (flag < 2 ? flag : bb.getCreatedAt().compareTo(aa.getCreatedAt()));
  }

  @Override
  public int compare(Object aa, Object bb) {
    return compareItems((AuditRecord) aa, (AuditRecord) bb);
  }

}
