package com.cyviren.compass.vip.model

/** Where a user stands with VIP: never bought, a current VIP, or a VIP that has run out. */
enum class VipState {
    NEVER_BUY,
    VALID,
    EXPIRE
}
