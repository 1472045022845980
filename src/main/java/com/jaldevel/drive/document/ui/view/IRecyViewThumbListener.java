/*
 * A single callback that receives the page chosen from a list.
 */
package com.jaldevel.drive.document.ui.view;

public interface IRecyViewThumbListener {
    void onPageSelected(int page);
}
