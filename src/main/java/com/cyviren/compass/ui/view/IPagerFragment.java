package com.cyviren.compass.ui.view;

import android.view.View;

/**
 * A page of a tabbed screen that the host activity tells when it becomes the shown page (or stops
 * being it), and to which it hands clicks on the title bar's right button.
 */
public interface IPagerFragment {

    void onFragmentChanged(boolean selected);

    void onTitleBarRightClick(View view);
}
