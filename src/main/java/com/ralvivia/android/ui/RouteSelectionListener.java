package com.ralvivia.android.ui;

import com.ralvivia.android.model.Answer;
import com.ralvivia.android.widget.RouteSummaryPanel;

/**
 * Listener interface for route item selections.
 */
public interface RouteSelectionListener {
    /**
     * Notifies when a route item is selected.
     *
     * @param answer Route item.
     * @param summaryPanel Panel passed along with the item.
     */
    void onRouteSelected(Answer answer, RouteSummaryPanel summaryPanel);
}
