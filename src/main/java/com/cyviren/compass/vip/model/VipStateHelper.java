/*
 * Sorts a VipInfo into VALID, EXPIRE or NEVER_BUY. The current-VIP check runs first, so an active
 * member is never reported as expired.
 */
package com.cyviren.compass.vip.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VipStateHelper {

    @NotNull
    public static VipState getVipState(@Nullable VipInfo vipInfo) {
        if (vipInfo == null) {
            return VipState.NEVER_BUY;
        }
        if (vipInfo.isVip()) {
            return VipState.VALID;  // 当前有效会员
        }
        // A non-VIP whose expire time is zero or negative, for example -1, falls through to
        // NEVER_BUY.
        if (vipInfo.getExpireTimeSeconds() > 0) {
            return VipState.EXPIRE;  // 过期会员（有过期时间且非当前会员）
        }
        return VipState.NEVER_BUY;  // 从未购买
    }

    /**
     * 快捷判断是否为有效会员
     */
    public static boolean isVipValid(@Nullable VipInfo vipInfo) {
        return getVipState(vipInfo) == VipState.VALID;
    }
}
