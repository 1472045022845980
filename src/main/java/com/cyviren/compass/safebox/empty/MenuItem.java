/*
 * Value object holding three ints: an id plus icon and title values. Two items count as equal only
 * when all three match.
 */
package com.cyviren.compass.safebox.empty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MenuItem {

    private final int id;

    private final int iconRes;

    private final int titleRes;

    public MenuItem(int id, int iconRes, int titleRes) {
        this.id = id;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
    }

    public final int getIconRes() {
        return this.iconRes;
    }

    public final int getId() {
        return this.id;
    }

    public final int getTitleRes() {
        return this.titleRes;
    }

    /**
     * Checks the cheap identity case first, then the type, then compares id, iconRes and titleRes
     * in turn, stopping at the first difference.
     */
    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof MenuItem)) {
            return false;
        } else {
            MenuItem item = (MenuItem)other;
            if (this.id != item.id) {
                return false;
            } else if (this.iconRes != item.iconRes) {
                return false;
            } else {
                return this.titleRes == item.titleRes;
            }
        }
    }

    @Override
    public int hashCode() {
        // Combines the fields with the usual 31 multiplier so equal items hash alike, e.g. id=1,
        // iconRes=2, titleRes=3 gives (31+2)*31+3 = 1026.
        return (this.id * 31 + this.iconRes) * 31 + this.titleRes;
    }

    @Override
    @NotNull
    public String toString() {
        return "EmptyBean(id=" + this.id + ", iconRes=" + this.iconRes + ", titleRes=" + this.titleRes + ")";
    }

}
