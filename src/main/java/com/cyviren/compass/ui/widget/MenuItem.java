package com.cyviren.compass.ui.widget;

import android.graphics.drawable.Drawable;

/**
 * One row of a {@link PopupMenu}: the id handed to the click listener, its text and icon, an
 * optional trailing icon and whether a "new" badge shows on it.
 */
public class MenuItem {

    public final int id;

    public final String text;

    public final Drawable icon;

    public Drawable afterIcon;

    public boolean showBadge;

    public MenuItem(int id, String text, Drawable icon) {
        this.id = id;
        this.text = text;
        this.icon = icon;
    }
}
