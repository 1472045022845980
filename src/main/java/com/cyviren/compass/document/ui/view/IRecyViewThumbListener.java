/*
 * Passes a chosen page index on; bookmark rows call it when tapped.
 */
package com.cyviren.compass.document.ui.view;

public interface IRecyViewThumbListener {

    void onPageSelected(int pageIndex);
}
