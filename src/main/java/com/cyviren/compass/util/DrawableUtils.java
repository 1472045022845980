package com.cyviren.compass.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import androidx.core.content.ContextCompat;

/**
 * Drawables for title-bar buttons.
 */
public final class DrawableUtils {

    private DrawableUtils() {
    }

    /**
     * The drawable of resId as it is, and faded to alpha (0..1) while pressed or disabled.
     */
    public static Drawable createAlphaDrawable(Context context, int resId, float alpha) {
        Drawable normal = ContextCompat.getDrawable(context, resId);
        if (normal == null) {
            return null;
        }
        Drawable faded = normal.getConstantState() != null
                ? normal.getConstantState().newDrawable(context.getResources()).mutate()
                : ContextCompat.getDrawable(context, resId).mutate();
        faded.setAlpha(Math.round(alpha * 255));
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, faded);
        drawable.addState(new int[]{-android.R.attr.state_enabled}, faded);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }
}
