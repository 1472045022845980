/*
 * Callback that switches a list's empty-view state on or off.
 */
package com.cyviren.compass.ui.transfer;

public interface IRefreshBar {
    void onSetListViewEmpty(boolean isEmptyEnable);
}
