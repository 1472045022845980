/*
 * Callbacks for the bar's back tap and right-side taps.
 */
package com.cyviren.compass.ui.widget.titlebar;

import android.view.View;

public interface ICommonTitleBarClickListener {
    void onBackButtonClicked();

    void onRightButtonClicked(View rightButtonView);
}
