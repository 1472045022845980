package com.cyviren.compass.ui.widget;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A PopupWindow whose drop-down keeps below its anchor on Android 7.0 (API 24), where a window as
 * high as the screen is otherwise drawn over the anchor from the top of the screen: there its
 * height is cut to the space left under the anchor.
 */
public class PopupWindow24Wrapper extends PopupWindow {

    public PopupWindow24Wrapper(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N && anchor != null) {
            Rect visible = new Rect();
            anchor.getGlobalVisibleRect(visible);
            int height = anchor.getResources().getDisplayMetrics().heightPixels - visible.bottom;
            setHeight(height);
        }
        super.showAsDropDown(anchor, xoff, yoff);
    }
}
