package com.cyviren.compass.vip.scene2

import com.cyviren.compass.vip.VipInfoManager
import com.cyviren.compass.vip.strategy.i.IVideoSceneStrategy

/**
 * The video player's scene when it plays a cloud video online: speed play and the resolution
 * choice are offered (each asks for VIP when picked), the video is not a cached one, and HD
 * transcoding is restricted to VIPs.
 */
class DefaultSceneStrategy : IVideoSceneStrategy {

    override fun isVideoSupported(): Boolean = true

    override fun isVideoCached(): Boolean = false

    override fun isVideoVip(): Boolean = true

    /** True while the user has no VIP, so the player stays at the free resolution. */
    fun isRestricted(): Boolean = !VipInfoManager.isVip()
}
