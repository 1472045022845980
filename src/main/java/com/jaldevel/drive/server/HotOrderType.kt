/*
 * Maps each hot-list ordering to its lowercase string key.
 */
package com.jaldevel.drive.server

enum class HotOrderType(val hotOrderType: String) {
    PLAYS_PV("plays_pv"), // 按播放的数量

    TRANSFER_PV("transfer_pv"), // 按转存的数量

    SHARE_PV("share_pv"); // 按分享的数量

    companion object
}
