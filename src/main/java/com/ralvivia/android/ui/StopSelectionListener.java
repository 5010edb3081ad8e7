/*
 * Callback contract for item selections: receives the selected item index and a checked state.
 */
package com.ralvivia.android.ui;

/**
 * Listener interface for item selections.
 */
public interface StopSelectionListener {
    /**
     * Selects the stop at index and asks for the route map to it.
     *
     * @param index Item index.
     */
    void onMapRequested(int index);

    void setChecked(boolean checked);
}
