/*
 * Describes one app a share can be sent to, with its icon, activity info, package name and label
 * held in mutable fields. Every field starts null, and the setters accept null, as the Nullable
 * marks state. Callers must check each getter's result before using it.
 */
package com.cyviren.compass.sharelink.model;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;

import org.jetbrains.annotations.Nullable;

public final class ShareTarget {
    @Nullable
    private Drawable icon;
    @Nullable
    private ActivityInfo activityInfo;
    @Nullable
    private String packageName;
    @Nullable
    private String label;

    @Nullable
    public final Drawable getIcon() {
        return this.icon;
    }

    public final void setIcon(@Nullable Drawable icon) {
        this.icon = icon;
    }

    @Nullable
    public final ActivityInfo getActivityInfo() {
        return this.activityInfo;
    }

    public final void setActivityInfo(@Nullable ActivityInfo activityInfo) {
        this.activityInfo = activityInfo;
    }

    @Nullable
    public final String getPackageName() {
        return this.packageName;
    }

    public final void setPackageName(@Nullable String packageName) {
        this.packageName = packageName;
    }

    @Nullable
    public final String getLabel() {
        return this.label;
    }

    public final void setLabel(@Nullable String label) {
        this.label = label;
    }
}
