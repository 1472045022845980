/*
 * Callback contract for drag selection, reporting range changes and single-item changes.
 */
package com.cyviren.compass.cloudimage.ui.timeline.listener;

public interface IDragSelectListener {
    void onSelectionRangeChanged(int start, int end);

    void onItemSelectionChanged(int index, boolean selected);
}
