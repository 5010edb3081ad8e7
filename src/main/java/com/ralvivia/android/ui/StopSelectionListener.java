/*
 * Callback contract for item selections: receives the selected item index and a checked state.
 */
package com.ralvivia.android.ui;

/**
 * Listener interface for item selections.
 */
public interface StopSelectionListener {
    /**
     * Sets the selected index for a selection event.
     *
     * @param index Item index.
     */
    void setSelectedIndex(int index);

    void setChecked(boolean checked);
}
