/*
 * Returns a LauncherBadge on every device; the vivo check chooses between two identical branches.
 */
package com.cyviren.compass.redpoint.badge;

import com.cyviren.compass.util.ManufacturerKt;

import org.jetbrains.annotations.NotNull;

/**
 * 角标实现工厂：按厂商选择实现，目前各分支都使用桌面广播实现。
 */
public final class BadgeFactory {
    @NotNull
    public static IBadge create() {
        return ManufacturerKt.isVivo() ? new LauncherBadge() : new LauncherBadge();
    }
}
