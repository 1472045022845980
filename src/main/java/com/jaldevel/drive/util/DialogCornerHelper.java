package com.jaldevel.drive.util;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Window;

/**
 * Rounds the corners of a dialog's window: its background becomes a white shape with the given
 * radii, in pixels. Does nothing to a dialog that has no window.
 */
public class DialogCornerHelper {

    public static void setRoundedCorners(Dialog dialog, float topLeft, float topRight, float bottomRight,
            float bottomLeft) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight,
                bottomRight, bottomRight, bottomLeft, bottomLeft});
        window.setBackgroundDrawable(background);
    }
}
