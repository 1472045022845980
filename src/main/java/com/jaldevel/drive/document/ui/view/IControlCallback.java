/*
 * Callbacks for entering and leaving play, single taps, and page changes with a cache page.
 */
package com.jaldevel.drive.document.ui.view;

public interface IControlCallback {
    void onEnterPlay();
    void onExitPlay();
    void onSingleClick();
    void onPageChanged(int currentPage,int cachePage);
}
