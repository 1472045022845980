package com.cyviren.compass.ui.widget.dialog;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One row of the action sheet that a MoreActionDialogBuilder collects and EditMoreDialog shows.
 */
public class EditMoreItem {
    public final CharSequence title;
    public final int titleRes;
    public final int iconRes;
    public final Drawable icon;
    public final View.OnClickListener mClickListener;
    public final boolean enabled;
    public final boolean selected;
    public final boolean isButton;

    EditMoreItem(CharSequence title, int titleRes, int iconRes, Drawable icon, View.OnClickListener clickListener,
                 boolean enabled, boolean selected, boolean isButton) {
        this.title = title;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.icon = icon;
        this.mClickListener = clickListener;
        this.enabled = enabled;
        this.selected = selected;
        this.isButton = isButton;
    }
}
