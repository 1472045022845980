/*
 * Darkens views and dialog content in night mode by setting a translucent black foreground over
 * them, reading the night-mode flag from ConfigManager2 on every call. The plain-view variant can
 * also clear the overlay when forced. The dialog and rounded variants draw a rounded rectangle so
 * the mask follows the corners, and they act only on API levels above M.
 */
package com.cyviren.compass.util;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;

import com.valnetec.drive.R;
import com.jaldevel.drive.kernel.architecture.config.ConfigManager2;

import org.jetbrains.annotations.Nullable;

public final class NightModeUtils {

    public static final void applyNightModeForeground(@Nullable View view, boolean force) {
        if (view == null) {
            return;
        }
        // force only matters outside night mode, where it makes the call replace any overlay with
        // a fully transparent drawable.
        boolean isNightMode = ConfigManager2.getInstance().getBoolean("is_open_night_mode");
        // 非夜间模式且未强制设置时不处理
        if (!isNightMode && !force) {
            return;
        }
        // 夜间模式加半透明黑色遮罩，否则清除遮罩
        ColorDrawable foregroundDrawable = isNightMode ? new ColorDrawable(0x99000000) : new ColorDrawable(0x00000000);
        // FrameLayout has offered setForeground on every API level, so it skips the version check;
        // other views are updated only above API 23.
        if (view instanceof FrameLayout) {
            ((FrameLayout)view).setForeground(foregroundDrawable);
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                view.setForeground(foregroundDrawable);
            }
        }
    }

    /**
     * Default-argument bridge: each set bit of defaultMask (2, 4, 8, 16) zeroes the matching
     * radius, and marker is ignored. For example, mask 24 (8|16) keeps both top radii and zeroes
     * both bottom ones.
     */
    public static void applyNightModeDialogForeground$default(Dialog dialog, float tlRadius, float trRadius, float blRadius, float brRadius, int defaultMask, Object marker) {
        float topLeft = (defaultMask & 2) != 0 ? 0.0f : tlRadius;
        float topRight = (defaultMask & 4) != 0 ? 0.0f : trRadius;
        float bottomLeft = (defaultMask & 8) != 0 ? 0.0f : blRadius;
        float bottomRight = (defaultMask & 0x10) != 0 ? 0.0f : brRadius;
        applyNightModeDialogForeground(dialog, topLeft, topRight, bottomLeft, bottomRight);
    }

    /** Rounds the top corners only. */
    public static void applyNightModeDialogForeground(@Nullable Dialog dialog, float tlRadius, float trRadius) {
        applyNightModeDialogForeground(dialog, tlRadius, trRadius, 0f, 0f);
    }

    public static final void applyNightModeDialogForeground(@Nullable Dialog dialog, float tlRadius, float trRadius, float blRadius, float brRadius) {
        boolean isNightMode = ConfigManager2.getInstance().getBoolean("is_open_night_mode");
        // The mask goes on the dialog's dialogContentView child; a null dialog or a layout without
        // that id returns early.
        View view = dialog != null ? dialog.findViewById(R.id.dialogContentView) : null;
        if (view == null) {
            return;
        }
        // Unlike applyNightModeForeground, nothing clears an existing overlay when night mode is
        // off.
        if (!isNightMode) {
            return;
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            final int transparentGrey = 0x99000000;

            GradientDrawable backgroudDrawable = new GradientDrawable();
            backgroudDrawable.setShape(GradientDrawable.RECTANGLE);
            backgroudDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            backgroudDrawable.setColor(transparentGrey);
            // setCornerRadii takes four x/y pairs clockwise from top-left, so bottom-right comes
            // before bottom-left.
            backgroudDrawable.setCornerRadii(new float[]{
                    tlRadius, tlRadius,
                    trRadius, trRadius,
                    brRadius, brRadius,
                    blRadius, blRadius
            });
            view.setForeground(backgroudDrawable);
        }
    }

    /**
     * Puts the same rounded mask directly on a given view; a null view or day mode returns without
     * touching it.
     */
    public static final void applyNightModeRoundedForeground(@Nullable View view, float tlRadius, float trRadius, float blRadius, float brRadius) {
        if (view == null) {
            return;
        }
        boolean isNightMode = ConfigManager2.getInstance().getBoolean("is_open_night_mode");
        if (!isNightMode) {
            return;
        }
        // At API 23 or below nothing is drawn.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            final int transparentGrey = 0x99000000;

            GradientDrawable backgroudDrawable = new GradientDrawable();
            backgroudDrawable.setShape(GradientDrawable.RECTANGLE);
            backgroudDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            backgroudDrawable.setColor(transparentGrey);
            backgroudDrawable.setCornerRadii(new float[]{
                    tlRadius, tlRadius, // 左上
                    trRadius, trRadius, // 右上
                    brRadius, brRadius, // 右下
                    blRadius, blRadius  // 左下
            });
            view.setForeground(backgroudDrawable);
        }
    }
}
